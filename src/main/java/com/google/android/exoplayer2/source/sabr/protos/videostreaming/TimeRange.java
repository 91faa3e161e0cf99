package com.google.android.exoplayer2.source.sabr.protos.videostreaming;

import com.google.protobuf.GeneratedMessageLite;

public final class TimeRange extends GeneratedMessageLite<TimeRange, TimeRange.Builder>
    implements TimeRangeOrBuilder {
  private TimeRange() {
  }
  private int bitField0_;
  public static final int START_TICKS_FIELD_NUMBER = 1;
  private long startTicks_;
  /**
   * <code>optional int64 start_ticks = 1;</code>
   * @return Whether the startTicks field is set.
   */
  @java.lang.Override
  public boolean hasStartTicks() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional int64 start_ticks = 1;</code>
   * @return The startTicks.
   */
  @java.lang.Override
  public long getStartTicks() {
    return startTicks_;
  }
  /**
   * <code>optional int64 start_ticks = 1;</code>
   * @param value The startTicks to set.
   */
  private void setStartTicks(long value) {
    bitField0_ |= 0x00000001;
    startTicks_ = value;
  }
  /**
   * <code>optional int64 start_ticks = 1;</code>
   */
  private void clearStartTicks() {
    bitField0_ = (bitField0_ & ~0x00000001);
    startTicks_ = 0L;
  }

  public static final int DURATION_TICKS_FIELD_NUMBER = 2;
  private long durationTicks_;
  /**
   * <code>optional int64 duration_ticks = 2;</code>
   * @return Whether the durationTicks field is set.
   */
  @java.lang.Override
  public boolean hasDurationTicks() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>optional int64 duration_ticks = 2;</code>
   * @return The durationTicks.
   */
  @java.lang.Override
  public long getDurationTicks() {
    return durationTicks_;
  }
  /**
   * <code>optional int64 duration_ticks = 2;</code>
   * @param value The durationTicks to set.
   */
  private void setDurationTicks(long value) {
    bitField0_ |= 0x00000002;
    durationTicks_ = value;
  }
  /**
   * <code>optional int64 duration_ticks = 2;</code>
   */
  private void clearDurationTicks() {
    bitField0_ = (bitField0_ & ~0x00000002);
    durationTicks_ = 0L;
  }

  public static final int TIMESCALE_FIELD_NUMBER = 3;
  private int timescale_;
  /**
   * <code>optional int32 timescale = 3;</code>
   * @return Whether the timescale field is set.
   */
  @java.lang.Override
  public boolean hasTimescale() {
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <code>optional int32 timescale = 3;</code>
   * @return The timescale.
   */
  @java.lang.Override
  public int getTimescale() {
    return timescale_;
  }
  /**
   * <code>optional int32 timescale = 3;</code>
   * @param value The timescale to set.
   */
  private void setTimescale(int value) {
    bitField0_ |= 0x00000004;
    timescale_ = value;
  }
  /**
   * <code>optional int32 timescale = 3;</code>
   */
  private void clearTimescale() {
    bitField0_ = (bitField0_ & ~0x00000004);
    timescale_ = 0;
  }

  public static TimeRange parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static TimeRange parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static TimeRange parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static TimeRange parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static TimeRange parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static TimeRange parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static TimeRange parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static TimeRange parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static TimeRange parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);

  }
  public static TimeRange parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);

  }
  public static TimeRange parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static TimeRange parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  @java.lang.Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "startTicks_",
            "durationTicks_",
            "timescale_",
          };
          String info =
              "\u0000\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u1002\u0000" +
              "\u0002\u1002\u0001\u0003\u1004\u0002";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange> parser = PARSER;
        if (parser == null) {
          synchronized (com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new DefaultInstanceBasedParser<com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange>(
                  DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  // @@protoc_insertion_point(class_scope:videostreaming.TimeRange)
  private static final com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange DEFAULT_INSTANCE;
  static {
    TimeRange defaultInstance = new TimeRange();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      TimeRange.class, defaultInstance);
  }

  public static com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange> PARSER;

  public static com.google.protobuf.Parser<com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  /**
   * <pre>
   * A time range in ticks described by a start point and duration.
   * </pre>
   *
   * Protobuf type {@code videostreaming.TimeRange}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange, Builder> implements
      // @@protoc_insertion_point(builder_implements:videostreaming.TimeRange)
      com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRangeOrBuilder {
    // Construct using com.google.android.exoplayer2.source.sabr.protos.videostreaming.TimeRange.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * Start of the time range.
     * </pre>
     *
     * <code>optional int64 start_ticks = 1;</code>
     * @return Whether the startTicks field is set.
     */
    @java.lang.Override
    public boolean hasStartTicks() {
      return instance.hasStartTicks();
    }
    /**
     * <pre>
     * Start of the time range.
     * </pre>
     *
     * <code>optional int64 start_ticks = 1;</code>
     * @return The startTicks.
     */
    @java.lang.Override
    public long getStartTicks() {
      return instance.getStartTicks();
    }
    /**
     * <pre>
     * Start of the time range.
     * </pre>
     *
     * <code>optional int64 start_ticks = 1;</code>
     * @param value The startTicks to set.
     * @return This builder for chaining.
     */
    public Builder setStartTicks(long value) {
      copyOnWrite();
      instance.setStartTicks(value);
      return this;
    }
    /**
     * <pre>
     * Start of the time range.
     * </pre>
     *
     * <code>optional int64 start_ticks = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearStartTicks() {
      copyOnWrite();
      instance.clearStartTicks();
      return this;
    }

    /**
     * <pre>
     * Duration of the time range.
     * </pre>
     *
     * <code>optional int64 duration_ticks = 2;</code>
     * @return Whether the durationTicks field is set.
     */
    @java.lang.Override
    public boolean hasDurationTicks() {
      return instance.hasDurationTicks();
    }
    /**
     * <pre>
     * Duration of the time range.
     * </pre>
     *
     * <code>optional int64 duration_ticks = 2;</code>
     * @return The durationTicks.
     */
    @java.lang.Override
    public long getDurationTicks() {
      return instance.getDurationTicks();
    }
    /**
     * <pre>
     * Duration of the time range.
     * </pre>
     *
     * <code>optional int64 duration_ticks = 2;</code>
     * @param value The durationTicks to set.
     * @return This builder for chaining.
     */
    public Builder setDurationTicks(long value) {
      copyOnWrite();
      instance.setDurationTicks(value);
      return this;
    }
    /**
     * <pre>
     * Duration of the time range.
     * </pre>
     *
     * <code>optional int64 duration_ticks = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearDurationTicks() {
      copyOnWrite();
      instance.clearDurationTicks();
      return this;
    }

    /**
     * <pre>
     * Indicates the ticks per second, which allows a client to map an event
     * ticks to its time point.
     * </pre>
     *
     * <code>optional int32 timescale = 3;</code>
     * @return Whether the timescale field is set.
     */
    @java.lang.Override
    public boolean hasTimescale() {
      return instance.hasTimescale();
    }
    /**
     * <pre>
     * Indicates the ticks per second, which allows a client to map an event
     * ticks to its time point.
     * </pre>
     *
     * <code>optional int32 timescale = 3;</code>
     * @return The timescale.
     */
    @java.lang.Override
    public int getTimescale() {
      return instance.getTimescale();
    }
    /**
     * <pre>
     * Indicates the ticks per second, which allows a client to map an event
     * ticks to its time point.
     * </pre>
     *
     * <code>optional int32 timescale = 3;</code>
     * @param value The timescale to set.
     * @return This builder for chaining.
     */
    public Builder setTimescale(int value) {
      copyOnWrite();
      instance.setTimescale(value);
      return this;
    }
    /**
     * <pre>
     * Indicates the ticks per second, which allows a client to map an event
     * ticks to its time point.
     * </pre>
     *
     * <code>optional int32 timescale = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearTimescale() {
      copyOnWrite();
      instance.clearTimescale();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:videostreaming.TimeRange)
  }

}
