/*
 * Parses DER-encoded ASN.1 elements from a ByteBuffer and moves the buffer's position past each
 * element it consumes. Every typed reader goes through readContent or readElement. These read a
 * single-byte tag with readTag, check it against the expected tag, and decode a definite length
 * with readLength. They then expose either the content as a slice or the whole encoding as a copy,
 * and on a tag or length error they put the position back before rethrowing. The typed readers
 * then check the content itself: minimal INTEGER encoding, well-formed base-128 subidentifiers,
 * and no trailing data after a standalone OCTET STRING.
 */
package org.conscrypt.util;

import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * DER (Distinguished Encoding Rules) utilities for parsing ASN.1 DER structures such as
 * SEQUENCE, SET, INTEGER, OCTET STRING, OID and RELATIVE-OID. Handles the tag/length prefix
 * logic for these specific structures.
 */
public final class DerUtils {
    /**
     * 0xA0 is the context-specific, constructed tag [0]; the tag constants hold the whole
     * identifier byte, including the class and constructed bits.
     */
    public static final int TAG_CONTEXT_EXPLICIT_0 = 0xA0;
    private static final int TAG_INTEGER = 0x02;
    private static final int TAG_OID = 0x06;
    private static final int TAG_RELATIVE_OID = 0x0D;
    private static final int TAG_OCTET_STRING = 0x04;
    private static final int TAG_SEQUENCE = 0x30;
    private static final int TAG_SET = 0x31;

    private DerUtils() {}

    public static byte[] readSequenceElement(ByteBuffer buf) throws SerializationException {
        return readElement(buf, TAG_SEQUENCE);
    }

    public static void skipSequence(ByteBuffer buf) throws SerializationException {
        skipElement(buf, TAG_SEQUENCE);
    }

    public static ByteBuffer readSequence(ByteBuffer buf) throws SerializationException {
        return readContent(buf, TAG_SEQUENCE);
    }

    public static ByteBuffer readSet(ByteBuffer buf) throws SerializationException {
        return readContent(buf, TAG_SET);
    }

    public static void skipInteger(ByteBuffer buf) throws SerializationException {
        skipElement(buf, TAG_INTEGER);
    }

    /**
     * Peeks at the next byte with an absolute get, so the position does not move when the buffer
     * is empty or the tag differs; both cases return null. Only one byte is compared, so
     * expectedTag must fit in one byte.
     */
    public static byte[] readOptionalElement(
            ByteBuffer buf, int expectedTag) throws SerializationException {
        if (!buf.hasRemaining()) {
            return null;
        }
        if (Byte.toUnsignedInt(buf.get(buf.position())) == expectedTag) {
            return readElement(buf, expectedTag);
        }
        return null;
    }

    /**
     * Returns a copy of the tag, length and content bytes. For the input 30 03 02 01 05, the
     * header is 2 bytes and len is 3, so all 5 bytes are returned and the position ends just after
     * them.
     */
    public static byte[] readElement(ByteBuffer buf,
            int expectedTag) throws SerializationException {
        int startPosition = buf.position();
        try {
            int tag = readTag(buf);
            if (tag != expectedTag) {
                throw new SerializationException(
                        "Wrong DER tag, expected " + expectedTag + ", got " + tag);
            }
            int len = readLength(buf);

            // headerLength counts the tag and length bytes just read. The code rewinds to
            // startPosition and copies totalLength bytes, so the header is read again and the
            // result holds the complete encoding.
            int headerLength = buf.position() - startPosition;
            int totalLength = headerLength + len;

            byte[] result = new byte[totalLength];
            ((Buffer) buf).position(startPosition);
            // This cannot run short, because readLength has already checked that len bytes remain
            // after the header.
            buf.get(result);
            return result;
        } catch (SerializationException e) {
            ((Buffer) buf).position(startPosition);
            throw e;
        }
    }

    public static void skipElement(ByteBuffer buf,
            int expectedTag) throws SerializationException {
        readContent(buf, expectedTag);
    }

    /**
     * The returned slice shares the underlying bytes. It starts at the content and is limited to
     * len bytes, while buf itself is moved past the whole element, so the caller can parse the
     * slice on its own.
     */
    public static ByteBuffer readContent(ByteBuffer buf,
            int expectedTag) throws SerializationException {
        int startPosition = buf.position();
        try {
            int tag = readTag(buf);
            if (tag != expectedTag) {
                throw new SerializationException(
                        "Wrong DER tag, expected " + expectedTag + ", got " + tag);
            }
            int len = readLength(buf);
            // The slice begins at the current position, which is just after the length bytes, so
            // limit(len) confines it to this element's content.
            ByteBuffer slice = buf.slice();
            ((Buffer) slice).limit(len);
            ((Buffer) buf).position(buf.position() + len);

            return slice;
        } catch (SerializationException e) {
            ((Buffer) buf).position(startPosition);
            throw e;
        }
    }

    /**
     * Rejects empty content and a redundant leading 0x00 or 0xFF. For example, 00 7F is refused
     * because 7F alone is already positive, but 00 80 is kept because 80 alone would be -128.
     * These errors are thrown after the element has been consumed, so the position is not
     * restored.
     */
    public static BigInteger readBigInteger(ByteBuffer buf) throws SerializationException {
        ByteBuffer content = readContent(buf, TAG_INTEGER);
        if (!content.hasRemaining()) {
            throw new SerializationException("Empty DER INTEGER");
        }

        byte[] bytes = remainingBytesToArray(content);

        if (bytes.length > 1) {
            if ((bytes[0] == 0 && (bytes[1] & 0x80) == 0)
                || (bytes[0] == (byte) 0xFF && (bytes[1] & 0x80) != 0)) {
                throw new SerializationException("Non-minimal DER INTEGER encoding");
            }
        }

        // BigInteger reads the bytes as big-endian two's complement, so content FF gives -1.
        return new BigInteger(bytes);
    }

    /**
     * The first subidentifier packs the first two arcs as 40*X+Y, with X capped at 2. For example,
     * 39 gives "0.39", 86 gives "2.6", and 200 gives "2.120". Empty content fails with the
     * truncated-component error.
     */
    public static String readOid(ByteBuffer buf) throws SerializationException {
        ByteBuffer content = readContent(buf, TAG_OID);

        long subIdentifier = readBase128SubIdentifier(content);

        long firstIdentifier = Math.min(2, subIdentifier / 40);
        long secondIdentifier = subIdentifier - 40 * firstIdentifier;

        StringBuilder sb = new StringBuilder();
        sb.append(firstIdentifier).append('.').append(secondIdentifier);

        while (content.hasRemaining()) {
            sb.append('.');
            sb.append(readBase128SubIdentifier(content));
        }
        return sb.toString();
    }

    /**
     * Each subidentifier is parsed only to validate it; the loop body runs at least once, so empty
     * content is rejected. Rewinding the slice goes back to the start of its content, and the raw
     * content bytes are returned rather than a dotted string.
     */
    public static byte[] readRelativeOidBytes(ByteBuffer buf)
            throws SerializationException {
        ByteBuffer content = readContent(buf, TAG_RELATIVE_OID);

        while (true) {
            readBase128SubIdentifier(content);
            if (!content.hasRemaining()) {
                break;
            }
        }

        ((Buffer) content).rewind();
        return remainingBytesToArray(content);
    }

    /**
     * Unlike readOid, no first-arc split is done. For example, the bytes 81 00 05 give 1<<7|0 =
     * 128 and then 5, so the result is "128.5".
     */
    public static String formatRelativeOid(byte[] bytes) throws SerializationException {
        if (bytes == null || bytes.length == 0) {
            throw new SerializationException("Empty RELATIVE-OID bytes");
        }

        ByteBuffer content = ByteBuffer.wrap(bytes);
        StringBuilder sb = new StringBuilder();

        while (content.hasRemaining()) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(readBase128SubIdentifier(content));
        }
        return sb.toString();
    }

    /**
     * Reads 7 bits per byte, big-endian, where a set high bit means more bytes follow. A first
     * byte of 0x80 would add only a leading zero group, so it is refused as non-minimal.
     */
    private static long readBase128SubIdentifier(ByteBuffer buf)
            throws SerializationException {
        long subIdentifier = 0;
        boolean first = true;

        while (buf.hasRemaining()) {
            int nextByte = Byte.toUnsignedInt(buf.get());

            if (first && nextByte == 0x80) {
                throw new SerializationException("Non-minimal base-128 OID component");
            }

            // Checked before shifting. If bits 56 to 62 are clear, the value is below 2^56, so
            // shifting by 7 stays below 2^63 and the long stays non-negative.
            if ((subIdentifier & 0x7F00_0000_0000_0000L) != 0) {
                throw new SerializationException("OID component exceeds 63 bits");
            }

            subIdentifier = (subIdentifier << 7) | (nextByte & 0x7F);

            if ((nextByte & 0x80) == 0) {
                return subIdentifier;
            }
            first = false;
        }

        // This is reached when the buffer is empty on entry or ends while the continuation bit is
        // still set.
        throw new SerializationException("Truncated base-128 OID component");
    }

    public static byte[] readOctetString(ByteBuffer buf) throws SerializationException {
        ByteBuffer content = readContent(buf, TAG_OCTET_STRING);
        return remainingBytesToArray(content);
    }

    private static byte[] remainingBytesToArray(ByteBuffer buf) {
        byte[] out = new byte[buf.remaining()];
        buf.get(out);
        return out;
    }

    /**
     * The input must be exactly one OCTET STRING with nothing after it.
     */
    public static byte[] readOctetString(byte[] input) throws SerializationException {
        if (input == null) {
            throw new SerializationException("Input is null");
        }
        ByteBuffer buf = ByteBuffer.wrap(input);
        byte[] value = readOctetString(buf);
        if (buf.hasRemaining()) {
            throw new SerializationException("Trailing data after DER OCTET STRING");
        }
        return value;
    }

    /**
     * Only single-byte tags are accepted. If the low five bits are all ones, this marks the
     * multi-byte high-tag-number form, which is rejected.
     */
    private static int readTag(ByteBuffer buf) throws SerializationException {
        if (!buf.hasRemaining()) {
            throw new SerializationException("Unexpected end of DER encoding");
        }

        int tag = Byte.toUnsignedInt(buf.get());
        if ((tag & 0x1F) == 0x1F) {
            throw new SerializationException("High tag number form not supported");
        }
        return tag;
    }

    /**
     * A first length byte below 0x80 is the length itself. Otherwise its low 7 bits give the
     * number of length bytes that follow.
     */
    private static int readLength(ByteBuffer buf) throws SerializationException {
        if (!buf.hasRemaining()) {
            throw new SerializationException("Unexpected end of DER encoding");
        }

        int b = Byte.toUnsignedInt(buf.get());
        if (b < 0x80) {
            return readShortFormLength(buf, b);
        } else {
            return readLongFormLength(buf, b);
        }
    }

    private static int readShortFormLength(ByteBuffer buf,
            int length) throws SerializationException {
        if (buf.remaining() < length) {
            throw new SerializationException("DER element length exceeds data bounds");
        }
        return length;
    }

    /**
     * A count of 0 (0x80, the indefinite form) and counts above 4 are refused. The length must
     * also be minimal: 81 7F fails because values under 128 need the short form, 82 00 FF fails
     * because 255 fits in one byte, and 82 01 00 gives 256.
     */
    private static int readLongFormLength(ByteBuffer buf,
            int lengthByte) throws SerializationException {
        int lengthBytes = lengthByte & 0x7F;
        if (lengthBytes == 0 || lengthBytes > 4 || buf.remaining() < lengthBytes) {
            throw new SerializationException("Invalid DER length encoding");
        }

        int result = 0;
        for (int i = 0; i < lengthBytes; ++i) {
            result = (result << 8) | Byte.toUnsignedInt(buf.get());
        }

        if (result < 0x80 || result < (1 << ((lengthBytes - 1) * 8))) {
            throw new SerializationException("Non-minimal DER length encoding");
        }

        if (result < 0 || buf.remaining() < result) {
            throw new SerializationException("DER element length exceeds data bounds");
        }
        return result;
    }
}
