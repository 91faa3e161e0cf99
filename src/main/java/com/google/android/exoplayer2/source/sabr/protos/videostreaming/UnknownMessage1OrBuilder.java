package com.google.android.exoplayer2.source.sabr.protos.videostreaming;

import com.google.android.exoplayer2.source.sabr.protos.misc.FormatId;

public interface UnknownMessage1OrBuilder extends
    // @@protoc_insertion_point(interface_extends:videostreaming.UnknownMessage1)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>optional .FormatId format_id = 1;</code>
   * @return Whether the formatId field is set.
   */
  boolean hasFormatId();
  /**
   * <code>optional .FormatId format_id = 1;</code>
   * @return The formatId.
   */
  FormatId getFormatId();

  /**
   * <code>optional sint64 lmt = 2;</code>
   * @return Whether the lmt field is set.
   */
  boolean hasLmt();
  /**
   * <code>optional sint64 lmt = 2;</code>
   * @return The lmt.
   */
  long getLmt();

  /**
   * <code>optional int32 sequence_number = 3;</code>
   * @return Whether the sequenceNumber field is set.
   */
  boolean hasSequenceNumber();
  /**
   * <code>optional int32 sequence_number = 3;</code>
   * @return The sequenceNumber.
   */
  int getSequenceNumber();

  /**
   * <code>optional .videostreaming.TimeRange time_range = 4;</code>
   * @return Whether the timeRange field is set.
   */
  boolean hasTimeRange();
  /**
   * <code>optional .videostreaming.TimeRange time_range = 4;</code>
   * @return The timeRange.
   */
  TimeRange getTimeRange();

  /**
   * <code>optional int32 field5 = 5;</code>
   * @return Whether the field5 field is set.
   */
  boolean hasField5();
  /**
   * <code>optional int32 field5 = 5;</code>
   * @return The field5.
   */
  int getField5();
}
