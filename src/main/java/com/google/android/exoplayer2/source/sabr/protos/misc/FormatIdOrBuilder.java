package com.google.android.exoplayer2.source.sabr.protos.misc;

public interface FormatIdOrBuilder extends
    // @@protoc_insertion_point(interface_extends:FormatId)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>optional int32 itag = 1;</code>
   * @return Whether the itag field is set.
   */
  boolean hasItag();
  /**
   * <code>optional int32 itag = 1;</code>
   * @return The itag.
   */
  int getItag();

  /**
   * <code>optional uint64 lmt = 2;</code>
   * @return Whether the lmt field is set.
   */
  boolean hasLmt();
  /**
   * <code>optional uint64 lmt = 2;</code>
   * @return The lmt.
   */
  long getLmt();

  /**
   * <code>optional string xtags = 3;</code>
   * @return Whether the xtags field is set.
   */
  boolean hasXtags();
  /**
   * <code>optional string xtags = 3;</code>
   * @return The xtags.
   */
  java.lang.String getXtags();
  /**
   * <code>optional string xtags = 3;</code>
   * @return The bytes for xtags.
   */
  com.google.protobuf.ByteString
      getXtagsBytes();
}
