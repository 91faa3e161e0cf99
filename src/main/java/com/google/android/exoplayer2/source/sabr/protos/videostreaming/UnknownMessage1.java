package com.google.android.exoplayer2.source.sabr.protos.videostreaming;

import com.google.android.exoplayer2.source.sabr.protos.misc.FormatId;
import com.google.protobuf.GeneratedMessageLite;

public final class UnknownMessage1 extends GeneratedMessageLite<UnknownMessage1, UnknownMessage1.Builder>
    implements UnknownMessage1OrBuilder {
  private UnknownMessage1() {
  }
  private int bitField0_;
  public static final int FORMAT_ID_FIELD_NUMBER = 1;
  private FormatId formatId_;
  /**
   * <code>optional .FormatId format_id = 1;</code>
   * @return Whether the formatId field is set.
   */
  @java.lang.Override
  public boolean hasFormatId() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional .FormatId format_id = 1;</code>
   * @return The formatId.
   */
  @java.lang.Override
  public FormatId getFormatId() {
    return formatId_ == null ? FormatId.getDefaultInstance() : formatId_;
  }
  /**
   * <code>optional .FormatId format_id = 1;</code>
   */
  private void setFormatId(FormatId value) {
    value.getClass();
    formatId_ = value;
    bitField0_ |= 0x00000001;
    }
  /**
   * <code>optional .FormatId format_id = 1;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeFormatId(FormatId value) {
    value.getClass();
    if (formatId_ != null &&
        formatId_ != FormatId.getDefaultInstance()) {
      formatId_ =
        FormatId.newBuilder(formatId_).mergeFrom(value).buildPartial();
    } else {
      formatId_ = value;
    }
    bitField0_ |= 0x00000001;
  }
  /**
   * <code>optional .FormatId format_id = 1;</code>
   */
  private void clearFormatId() {  formatId_ = null;
    bitField0_ = (bitField0_ & ~0x00000001);
  }

  public static final int LMT_FIELD_NUMBER = 2;
  private long lmt_;
  /**
   * <code>optional sint64 lmt = 2;</code>
   * @return Whether the lmt field is set.
   */
  @java.lang.Override
  public boolean hasLmt() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>optional sint64 lmt = 2;</code>
   * @return The lmt.
   */
  @java.lang.Override
  public long getLmt() {
    return lmt_;
  }
  /**
   * <code>optional sint64 lmt = 2;</code>
   * @param value The lmt to set.
   */
  private void setLmt(long value) {
    bitField0_ |= 0x00000002;
    lmt_ = value;
  }
  /**
   * <code>optional sint64 lmt = 2;</code>
   */
  private void clearLmt() {
    bitField0_ = (bitField0_ & ~0x00000002);
    lmt_ = 0L;
  }

  public static final int SEQUENCE_NUMBER_FIELD_NUMBER = 3;
  private int sequenceNumber_;
  /**
   * <code>optional int32 sequence_number = 3;</code>
   * @return Whether the sequenceNumber field is set.
   */
  @java.lang.Override
  public boolean hasSequenceNumber() {
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <code>optional int32 sequence_number = 3;</code>
   * @return The sequenceNumber.
   */
  @java.lang.Override
  public int getSequenceNumber() {
    return sequenceNumber_;
  }
  /**
   * <code>optional int32 sequence_number = 3;</code>
   * @param value The sequenceNumber to set.
   */
  private void setSequenceNumber(int value) {
    bitField0_ |= 0x00000004;
    sequenceNumber_ = value;
  }
  /**
   * <code>optional int32 sequence_number = 3;</code>
   */
  private void clearSequenceNumber() {
    bitField0_ = (bitField0_ & ~0x00000004);
    sequenceNumber_ = 0;
  }

  public static final int TIME_RANGE_FIELD_NUMBER = 4;
  private TimeRange timeRange_;
  /**
   * <code>optional .videostreaming.TimeRange time_range = 4;</code>
   * @return Whether the timeRange field is set.
   */
  @java.lang.Override
  public boolean hasTimeRange() {
    return ((bitField0_ & 0x00000008) != 0);
  }
  /**
   * <code>optional .videostreaming.TimeRange time_range = 4;</code>
   * @return The timeRange.
   */
  @java.lang.Override
  public TimeRange getTimeRange() {
    return timeRange_ == null ? TimeRange.getDefaultInstance() : timeRange_;
  }
  /**
   * <code>optional .videostreaming.TimeRange time_range = 4;</code>
   */
  private void setTimeRange(TimeRange value) {
    value.getClass();
    timeRange_ = value;
    bitField0_ |= 0x00000008;
    }
  /**
   * <code>optional .videostreaming.TimeRange time_range = 4;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeTimeRange(TimeRange value) {
    value.getClass();
    if (timeRange_ != null &&
        timeRange_ != TimeRange.getDefaultInstance()) {
      timeRange_ =
        TimeRange.newBuilder(timeRange_).mergeFrom(value).buildPartial();
    } else {
      timeRange_ = value;
    }
    bitField0_ |= 0x00000008;
  }
  /**
   * <code>optional .videostreaming.TimeRange time_range = 4;</code>
   */
  private void clearTimeRange() {  timeRange_ = null;
    bitField0_ = (bitField0_ & ~0x00000008);
  }

  public static final int FIELD5_FIELD_NUMBER = 5;
  private int field5_;
  /**
   * <code>optional int32 field5 = 5;</code>
   * @return Whether the field5 field is set.
   */
  @java.lang.Override
  public boolean hasField5() {
    return ((bitField0_ & 0x00000010) != 0);
  }
  /**
   * <code>optional int32 field5 = 5;</code>
   * @return The field5.
   */
  @java.lang.Override
  public int getField5() {
    return field5_;
  }
  /**
   * <code>optional int32 field5 = 5;</code>
   * @param value The field5 to set.
   */
  private void setField5(int value) {
    bitField0_ |= 0x00000010;
    field5_ = value;
  }
  /**
   * <code>optional int32 field5 = 5;</code>
   */
  private void clearField5() {
    bitField0_ = (bitField0_ & ~0x00000010);
    field5_ = 0;
  }

  public static UnknownMessage1 parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static UnknownMessage1 parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static UnknownMessage1 parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static UnknownMessage1 parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static UnknownMessage1 parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static UnknownMessage1 parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static UnknownMessage1 parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static UnknownMessage1 parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static UnknownMessage1 parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);

  }
  public static UnknownMessage1 parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);

  }
  public static UnknownMessage1 parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static UnknownMessage1 parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1 prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  @java.lang.Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "formatId_",
            "lmt_",
            "sequenceNumber_",
            "timeRange_",
            "field5_",
          };
          String info =
              "\u0000\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u1009\u0000" +
              "\u0002\u1010\u0001\u0003\u1004\u0002\u0004\u1009\u0003\u0005\u1004\u0004";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1> parser = PARSER;
        if (parser == null) {
          synchronized (com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new DefaultInstanceBasedParser<com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1>(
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


  // @@protoc_insertion_point(class_scope:videostreaming.UnknownMessage1)
  private static final com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1 DEFAULT_INSTANCE;
  static {
    UnknownMessage1 defaultInstance = new UnknownMessage1();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      UnknownMessage1.class, defaultInstance);
  }

  public static com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1> PARSER;

  public static com.google.protobuf.Parser<com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  /**
   * Protobuf type {@code videostreaming.UnknownMessage1}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1, Builder> implements
      // @@protoc_insertion_point(builder_implements:videostreaming.UnknownMessage1)
      com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1OrBuilder {
    // Construct using com.google.android.exoplayer2.source.sabr.protos.videostreaming.UnknownMessage1.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>optional .FormatId format_id = 1;</code>
     * @return Whether the formatId field is set.
     */
    @java.lang.Override
    public boolean hasFormatId() {
      return instance.hasFormatId();
    }
    /**
     * <code>optional .FormatId format_id = 1;</code>
     * @return The formatId.
     */
    @java.lang.Override
    public FormatId getFormatId() {
      return instance.getFormatId();
    }
    /**
     * <code>optional .FormatId format_id = 1;</code>
     */
    public Builder setFormatId(FormatId value) {
      copyOnWrite();
      instance.setFormatId(value);
      return this;
      }
    /**
     * <code>optional .FormatId format_id = 1;</code>
     */
    public Builder setFormatId(
        FormatId.Builder builderForValue) {
      copyOnWrite();
      instance.setFormatId(builderForValue.build());
      return this;
    }
    /**
     * <code>optional .FormatId format_id = 1;</code>
     */
    public Builder mergeFormatId(FormatId value) {
      copyOnWrite();
      instance.mergeFormatId(value);
      return this;
    }
    /**
     * <code>optional .FormatId format_id = 1;</code>
     */
    public Builder clearFormatId() {  copyOnWrite();
      instance.clearFormatId();
      return this;
    }

    /**
     * <code>optional sint64 lmt = 2;</code>
     * @return Whether the lmt field is set.
     */
    @java.lang.Override
    public boolean hasLmt() {
      return instance.hasLmt();
    }
    /**
     * <code>optional sint64 lmt = 2;</code>
     * @return The lmt.
     */
    @java.lang.Override
    public long getLmt() {
      return instance.getLmt();
    }
    /**
     * <code>optional sint64 lmt = 2;</code>
     * @param value The lmt to set.
     * @return This builder for chaining.
     */
    public Builder setLmt(long value) {
      copyOnWrite();
      instance.setLmt(value);
      return this;
    }
    /**
     * <code>optional sint64 lmt = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearLmt() {
      copyOnWrite();
      instance.clearLmt();
      return this;
    }

    /**
     * <code>optional int32 sequence_number = 3;</code>
     * @return Whether the sequenceNumber field is set.
     */
    @java.lang.Override
    public boolean hasSequenceNumber() {
      return instance.hasSequenceNumber();
    }
    /**
     * <code>optional int32 sequence_number = 3;</code>
     * @return The sequenceNumber.
     */
    @java.lang.Override
    public int getSequenceNumber() {
      return instance.getSequenceNumber();
    }
    /**
     * <code>optional int32 sequence_number = 3;</code>
     * @param value The sequenceNumber to set.
     * @return This builder for chaining.
     */
    public Builder setSequenceNumber(int value) {
      copyOnWrite();
      instance.setSequenceNumber(value);
      return this;
    }
    /**
     * <code>optional int32 sequence_number = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearSequenceNumber() {
      copyOnWrite();
      instance.clearSequenceNumber();
      return this;
    }

    /**
     * <code>optional .videostreaming.TimeRange time_range = 4;</code>
     * @return Whether the timeRange field is set.
     */
    @java.lang.Override
    public boolean hasTimeRange() {
      return instance.hasTimeRange();
    }
    /**
     * <code>optional .videostreaming.TimeRange time_range = 4;</code>
     * @return The timeRange.
     */
    @java.lang.Override
    public TimeRange getTimeRange() {
      return instance.getTimeRange();
    }
    /**
     * <code>optional .videostreaming.TimeRange time_range = 4;</code>
     */
    public Builder setTimeRange(TimeRange value) {
      copyOnWrite();
      instance.setTimeRange(value);
      return this;
      }
    /**
     * <code>optional .videostreaming.TimeRange time_range = 4;</code>
     */
    public Builder setTimeRange(
        TimeRange.Builder builderForValue) {
      copyOnWrite();
      instance.setTimeRange(builderForValue.build());
      return this;
    }
    /**
     * <code>optional .videostreaming.TimeRange time_range = 4;</code>
     */
    public Builder mergeTimeRange(TimeRange value) {
      copyOnWrite();
      instance.mergeTimeRange(value);
      return this;
    }
    /**
     * <code>optional .videostreaming.TimeRange time_range = 4;</code>
     */
    public Builder clearTimeRange() {  copyOnWrite();
      instance.clearTimeRange();
      return this;
    }

    /**
     * <code>optional int32 field5 = 5;</code>
     * @return Whether the field5 field is set.
     */
    @java.lang.Override
    public boolean hasField5() {
      return instance.hasField5();
    }
    /**
     * <code>optional int32 field5 = 5;</code>
     * @return The field5.
     */
    @java.lang.Override
    public int getField5() {
      return instance.getField5();
    }
    /**
     * <code>optional int32 field5 = 5;</code>
     * @param value The field5 to set.
     * @return This builder for chaining.
     */
    public Builder setField5(int value) {
      copyOnWrite();
      instance.setField5(value);
      return this;
    }
    /**
     * <code>optional int32 field5 = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearField5() {
      copyOnWrite();
      instance.clearField5();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:videostreaming.UnknownMessage1)
  }

}
