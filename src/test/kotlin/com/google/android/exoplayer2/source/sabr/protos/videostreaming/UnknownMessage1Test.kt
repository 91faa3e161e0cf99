/*
 * Checks the protobuf encoding of UnknownMessage1 and FormatId byte for byte, then that parsing
 * gives back equal messages.
 */
package com.google.android.exoplayer2.source.sabr.protos.videostreaming

import com.google.android.exoplayer2.source.sabr.protos.misc.FormatId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class UnknownMessage1Test {
    @Test fun roundTrips() {
        val range = TimeRange.newBuilder().setStartTicks(5).setDurationTicks(10).setTimescale(1000).build()
        val msg = UnknownMessage1.newBuilder().setFormatId(FormatId.newBuilder().setItag(140))
            .setLmt(-3).setSequenceNumber(7).setTimeRange(range).setField5(0).build()
        assertEquals("0a03088c01100518072207" + "0805100a18e807" + "2800", hex(msg.toByteArray()))
        assertEquals(msg, UnknownMessage1.parseFrom(msg.toByteArray()))

        val fmt = FormatId.newBuilder().setItag(140).setLmt(-1L).setXtags("drc").build()
        assertEquals("088c0110ffffffffffffffffff011a03647263", hex(fmt.toByteArray()))
        // A FormatId with a negative lmt and xtags must survive a round trip inside the outer
        // message.
        val back = UnknownMessage1.parseFrom(msg.toBuilder().setFormatId(fmt).build().toByteArray())
        assertEquals(fmt, back.formatId)
        // Empty input parses to a message with no formatId set.
        assertFalse(UnknownMessage1.parseFrom(ByteArray(0)).hasFormatId())
    }

    /**
     * Two lowercase hex digits per byte; Formatter prints a negative Byte unsigned, so -1 gives
     * ff.
     */
    private fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
}
