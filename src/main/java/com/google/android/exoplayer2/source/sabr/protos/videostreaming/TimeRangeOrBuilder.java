package com.google.android.exoplayer2.source.sabr.protos.videostreaming;

public interface TimeRangeOrBuilder extends
    // @@protoc_insertion_point(interface_extends:videostreaming.TimeRange)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>optional int64 start_ticks = 1;</code>
   * @return Whether the startTicks field is set.
   */
  boolean hasStartTicks();
  /**
   * <code>optional int64 start_ticks = 1;</code>
   * @return The startTicks.
   */
  long getStartTicks();

  /**
   * <code>optional int64 duration_ticks = 2;</code>
   * @return Whether the durationTicks field is set.
   */
  boolean hasDurationTicks();
  /**
   * <code>optional int64 duration_ticks = 2;</code>
   * @return The durationTicks.
   */
  long getDurationTicks();

  /**
   * <code>optional int32 timescale = 3;</code>
   * @return Whether the timescale field is set.
   */
  boolean hasTimescale();
  /**
   * <code>optional int32 timescale = 3;</code>
   * @return The timescale.
   */
  int getTimescale();
}
