package com.google.android.exoplayer2.source.sabr.protos.misc;

import com.google.protobuf.GeneratedMessageLite;

/**
 * <pre>
 * Hand-written in protoc-lite style (no protoc here) for a .proto without a package
 * (referenced as .FormatId) and java_package ...protos.misc. The fields are the plain ones a
 * format id carries; the code that uses it reads none of them.
 * </pre>
 *
 * Protobuf type {@code FormatId}
 */
public final class FormatId extends GeneratedMessageLite<FormatId, FormatId.Builder>
    implements FormatIdOrBuilder {
  private FormatId() {
    xtags_ = "";
  }
  private int bitField0_;
  public static final int ITAG_FIELD_NUMBER = 1;
  private int itag_;
  /**
   * <code>optional int32 itag = 1;</code>
   * @return Whether the itag field is set.
   */
  @java.lang.Override
  public boolean hasItag() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional int32 itag = 1;</code>
   * @return The itag.
   */
  @java.lang.Override
  public int getItag() {
    return itag_;
  }
  /**
   * <code>optional int32 itag = 1;</code>
   * @param value The itag to set.
   */
  private void setItag(int value) {
    bitField0_ |= 0x00000001;
    itag_ = value;
  }
  /**
   * <code>optional int32 itag = 1;</code>
   */
  private void clearItag() {
    bitField0_ = (bitField0_ & ~0x00000001);
    itag_ = 0;
  }

  public static final int LMT_FIELD_NUMBER = 2;
  private long lmt_;
  /**
   * <code>optional uint64 lmt = 2;</code>
   * @return Whether the lmt field is set.
   */
  @java.lang.Override
  public boolean hasLmt() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>optional uint64 lmt = 2;</code>
   * @return The lmt.
   */
  @java.lang.Override
  public long getLmt() {
    return lmt_;
  }
  /**
   * <code>optional uint64 lmt = 2;</code>
   * @param value The lmt to set.
   */
  private void setLmt(long value) {
    bitField0_ |= 0x00000002;
    lmt_ = value;
  }
  /**
   * <code>optional uint64 lmt = 2;</code>
   */
  private void clearLmt() {
    bitField0_ = (bitField0_ & ~0x00000002);
    lmt_ = 0L;
  }

  public static final int XTAGS_FIELD_NUMBER = 3;
  private java.lang.String xtags_;
  /**
   * <code>optional string xtags = 3;</code>
   * @return Whether the xtags field is set.
   */
  @java.lang.Override
  public boolean hasXtags() {
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <code>optional string xtags = 3;</code>
   * @return The xtags.
   */
  @java.lang.Override
  public java.lang.String getXtags() {
    return xtags_;
  }
  /**
   * <code>optional string xtags = 3;</code>
   * @return The bytes for xtags.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getXtagsBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(xtags_);
  }
  /**
   * <code>optional string xtags = 3;</code>
   * @param value The xtags to set.
   */
  private void setXtags(
      java.lang.String value) {
    java.lang.Class<?> valueClass = value.getClass();
  bitField0_ |= 0x00000004;
    xtags_ = value;
  }
  /**
   * <code>optional string xtags = 3;</code>
   */
  private void clearXtags() {
    bitField0_ = (bitField0_ & ~0x00000004);
    xtags_ = getDefaultInstance().getXtags();
  }
  /**
   * <code>optional string xtags = 3;</code>
   * @param value The bytes for xtags to set.
   */
  private void setXtagsBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    xtags_ = value.toStringUtf8();
    bitField0_ |= 0x00000004;
  }

  public static FormatId parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static FormatId parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static FormatId parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static FormatId parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static FormatId parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static FormatId parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static FormatId parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static FormatId parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static FormatId parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);

  }
  public static FormatId parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);

  }
  public static FormatId parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static FormatId parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(com.google.android.exoplayer2.source.sabr.protos.misc.FormatId prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  @java.lang.Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.google.android.exoplayer2.source.sabr.protos.misc.FormatId();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // proto3; 3 fields, 1 has-bit word, numbers 1..3; types 0x1004 int32,
          // 0x1003 uint64, 0x1208 UTF-8 checked string, each with a has-bit (0x1000).
          Object[] objects = new Object[] {
            "bitField0_",
            "itag_",
            "lmt_",
            "xtags_",
          };
          String info =
              "\u0000\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u1004\u0000" +
              "\u0002\u1003\u0001\u0003\u1208\u0002";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<com.google.android.exoplayer2.source.sabr.protos.misc.FormatId> parser = PARSER;
        if (parser == null) {
          synchronized (com.google.android.exoplayer2.source.sabr.protos.misc.FormatId.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new DefaultInstanceBasedParser<com.google.android.exoplayer2.source.sabr.protos.misc.FormatId>(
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


  // @@protoc_insertion_point(class_scope:FormatId)
  private static final com.google.android.exoplayer2.source.sabr.protos.misc.FormatId DEFAULT_INSTANCE;
  static {
    FormatId defaultInstance = new FormatId();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      FormatId.class, defaultInstance);
  }

  public static com.google.android.exoplayer2.source.sabr.protos.misc.FormatId getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<com.google.android.exoplayer2.source.sabr.protos.misc.FormatId> PARSER;

  public static com.google.protobuf.Parser<com.google.android.exoplayer2.source.sabr.protos.misc.FormatId> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  /**
   * Protobuf type {@code FormatId}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        com.google.android.exoplayer2.source.sabr.protos.misc.FormatId, Builder> implements
      // @@protoc_insertion_point(builder_implements:FormatId)
      com.google.android.exoplayer2.source.sabr.protos.misc.FormatIdOrBuilder {
    // Construct using com.google.android.exoplayer2.source.sabr.protos.misc.FormatId.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>optional int32 itag = 1;</code>
     * @return Whether the itag field is set.
     */
    @java.lang.Override
    public boolean hasItag() {
      return instance.hasItag();
    }
    /**
     * <code>optional int32 itag = 1;</code>
     * @return The itag.
     */
    @java.lang.Override
    public int getItag() {
      return instance.getItag();
    }
    /**
     * <code>optional int32 itag = 1;</code>
     * @param value The itag to set.
     * @return This builder for chaining.
     */
    public Builder setItag(int value) {
      copyOnWrite();
      instance.setItag(value);
      return this;
    }
    /**
     * <code>optional int32 itag = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearItag() {
      copyOnWrite();
      instance.clearItag();
      return this;
    }

    /**
     * <code>optional uint64 lmt = 2;</code>
     * @return Whether the lmt field is set.
     */
    @java.lang.Override
    public boolean hasLmt() {
      return instance.hasLmt();
    }
    /**
     * <code>optional uint64 lmt = 2;</code>
     * @return The lmt.
     */
    @java.lang.Override
    public long getLmt() {
      return instance.getLmt();
    }
    /**
     * <code>optional uint64 lmt = 2;</code>
     * @param value The lmt to set.
     * @return This builder for chaining.
     */
    public Builder setLmt(long value) {
      copyOnWrite();
      instance.setLmt(value);
      return this;
    }
    /**
     * <code>optional uint64 lmt = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearLmt() {
      copyOnWrite();
      instance.clearLmt();
      return this;
    }

    /**
     * <code>optional string xtags = 3;</code>
     * @return Whether the xtags field is set.
     */
    @java.lang.Override
    public boolean hasXtags() {
      return instance.hasXtags();
    }
    /**
     * <code>optional string xtags = 3;</code>
     * @return The xtags.
     */
    @java.lang.Override
    public java.lang.String getXtags() {
      return instance.getXtags();
    }
    /**
     * <code>optional string xtags = 3;</code>
     * @return The bytes for xtags.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getXtagsBytes() {
      return instance.getXtagsBytes();
    }
    /**
     * <code>optional string xtags = 3;</code>
     * @param value The xtags to set.
     * @return This builder for chaining.
     */
    public Builder setXtags(
        java.lang.String value) {
      copyOnWrite();
      instance.setXtags(value);
      return this;
    }
    /**
     * <code>optional string xtags = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearXtags() {
      copyOnWrite();
      instance.clearXtags();
      return this;
    }
    /**
     * <code>optional string xtags = 3;</code>
     * @param value The bytes for xtags to set.
     * @return This builder for chaining.
     */
    public Builder setXtagsBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setXtagsBytes(value);
      return this;
    }

    // @@protoc_insertion_point(builder_scope:FormatId)
  }

}
