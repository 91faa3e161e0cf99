/*
 * Tests DerUtils readers of DER INTEGER, OCTET STRING, OID and relative OID, which must refuse
 * non-minimal encodings, plus MtcUtils subtree checks, log ids and CA signature lookup.
 */
package org.conscrypt.util

import java.nio.ByteBuffer
import java.security.cert.CertificateException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class DerMtcUtilsTest {
    private fun buf(vararg b: Int) = ByteBuffer.wrap(ByteArray(b.size) { b[it].toByte() })

    /**
     * Passes only when block throws SerializationException; a normal return fails.
     */
    private fun refused(block: () -> Unit) =
        try { block(); fail("accepted") } catch (e: SerializationException) {}

    @Test fun der() {
        assertEquals(128, DerUtils.readBigInteger(buf(2, 2, 0, 0x80)).toInt())
        assertEquals(-1, DerUtils.readBigInteger(buf(2, 1, 0xFF)).toInt())
        // A leading zero is allowed only before a byte with the top bit set: 00 80 reads as 128,
        // while 00 05 is refused.
        refused { DerUtils.readBigInteger(buf(2, 2, 0, 5)) }
        // Long-form length 0x81 used for a length under 128 is not minimal.
        refused { DerUtils.readOctetString(byteArrayOf(4, 0x81.toByte(), 1, 9)) }
        val wrongTag = buf(4, 1, 0)
        refused { DerUtils.readBigInteger(wrongTag) }
        // A refused read leaves the buffer position where it was.
        assertEquals(0, wrongTag.position())
        assertEquals("1.3.6.1", DerUtils.readOid(buf(6, 3, 0x2B, 6, 1)))
        // 0x88 0x37 is 1079 in base-128, and a first value of 80 or more means arc 2: 1079 - 80 =
        // 999.
        assertEquals("2.999.3", DerUtils.readOid(buf(6, 3, 0x88, 0x37, 3)))
        // Tag 0x0D; 0x82 0xDA 0x4B gives 2*16384 + 90*128 + 75 = 44363, and 0x2F gives 47.
        assertEquals("44363.47", DerUtils.formatRelativeOid(DerUtils.readRelativeOidBytes(buf(0x0D, 4, 0x82, 0xDA, 0x4B, 0x2F))))
    }

    @Test fun mtc() {
        assertTrue(MtcUtils.isValidSubtree(4, 8))
        assertTrue(MtcUtils.isValidSubtree(3, 4))
        assertFalse(MtcUtils.isValidSubtree(2, 6))
        assertFalse(MtcUtils.isValidSubtree(0, (1L shl 48) + 1))
        // The trailing 0x81 0x48 is 200 in base-128 (1*128 + 72).
        assertArrayEquals(byteArrayOf(1, 2, 0, 0x81.toByte(), 0x48), MtcUtils.getLogId(byteArrayOf(1, 2), 200))
        // Each entry is a one-byte id length, the id, a two-byte signature length and the
        // signature; ids {5} then {5, 1}, so the swapped copy below must be refused as out of
        // order.
        val proof = byteArrayOf(1, 5, 0, 2, 0xAA.toByte(), 0xBB.toByte(), 2, 5, 1, 0, 1, 0xCC.toByte())
        assertArrayEquals(byteArrayOf(0xAA.toByte(), 0xBB.toByte()), MtcUtils.findCaSignature(proof, byteArrayOf(5)))
        assertArrayEquals(byteArrayOf(0xCC.toByte()), MtcUtils.findCaSignature(proof, byteArrayOf(5, 1)))
        assertNull(MtcUtils.findCaSignature(proof, byteArrayOf(7)))
        try {
            MtcUtils.findCaSignature(proof.copyOfRange(6, 12) + proof.copyOfRange(0, 6), byteArrayOf(5))
            fail("out of order accepted")
        } catch (e: CertificateException) {}
    }
}
