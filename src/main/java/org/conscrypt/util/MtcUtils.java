/*
 * Helpers for checking a Merkle Tree Certificate against its issuing CA. findIssuingCaTrustAnchor
 * locates a CA certificate that carries the CA extension. extractCaId reads the CA's identifier
 * from its single-attribute Subject, while extractCaSigAlg and validateSerialInCaRange parse the
 * CA extension through readCaExtensionSequence. findCaSignature selects the CA's entry from a
 * proof's cosigner list, and verifySignedTreeRoot rebuilds the cosigned subtree message and checks
 * it with the CA key. DerUtils does the DER parsing, and both its SerializationExceptions and
 * proof-format errors surface as CertificateException.
 */
package org.conscrypt.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.conscrypt.ConscryptCertStore;

/**
 * Utilities for Merkle Tree Certificates (MTCs).
 */
public final class MtcUtils {
    /**
     * Keeps the low 48 bits of a value, the same width as MTC_INDEX_BITS and readUint48.
     */
    public static final long MTC_INDEX_MASK = 0x0000FFFFFFFFFFFFL;

    public static final short ENTRY_TYPE_TBS_CERT = 1;

    public static final byte MTC_LEAF_PREFIX = 0x00;

    public static final int MTC_INDEX_BITS = 48;

    /**
     * A CA's allowed serial range must lie between 2^48 and 2^64-1, which is the largest unsigned
     * 64-bit value.
     */
    private static final BigInteger MIN_MTC_SERIAL = BigInteger.ONE.shiftLeft(MTC_INDEX_BITS);

    private static final BigInteger MAX_MTC_SERIAL =
            BigInteger.ONE.shiftLeft(Long.SIZE).subtract(BigInteger.ONE);

    private static final String MTC_PROOF_SIG_ALG_OID = "1.3.6.1.4.1.44363.47.0";
    private static final String ML_DSA_44_OID = "2.16.840.1.101.3.4.3.17";
    private static final String ML_DSA_65_OID = "2.16.840.1.101.3.4.3.18";
    private static final String ML_DSA_87_OID = "2.16.840.1.101.3.4.3.19";
    private static final String MTC_CA_ID_OID = "1.3.6.1.4.1.44363.47.3";
    private static final String MTC_CA_EXT_SHA256_OID = "1.3.6.1.4.1.44363.47.4";
    private static final String MTC_TAI_PREFIX = "oid/1.3.6.1.4.1.";

    /**
     * The label ends with a newline and a zero byte and opens every cosigned message built by
     * constructCosignedMessage.
     */
    private static final byte[] MTC_SUBTREE_V1_LABEL = {
            's', 'u', 'b', 't', 'r', 'e', 'e', '/', 'v', '1', '\n', 0x00};

    private MtcUtils() {}

    /**
     * True only when the signature algorithm OID matches and the algorithm carries no parameters.
     */
    public static boolean hasMtcSignatureAlgorithm(X509Certificate certificate) {
        if (certificate == null) {
            return false;
        }
        return MTC_PROOF_SIG_ALG_OID.equals(certificate.getSigAlgOID())
                && certificate.getSigAlgParams() == null;
    }

    /**
     * Only checks that the extension is present; its criticality and content are checked later by
     * readCaExtensionSequence.
     */
    public static boolean isMtcCaCertificate(X509Certificate certificate) {
        if (certificate == null) {
            return false;
        }

        return certificate.getExtensionValue(MTC_CA_EXT_SHA256_OID) != null;
    }

    /**
     * The Subject must be exactly one RDN holding one attribute, whose type is MTC_CA_ID_OID and
     * whose value is a RELATIVE-OID. Trailing data is rejected at every level, and the
     * RELATIVE-OID content bytes are returned undecoded.
     */
    public static byte[] extractCaId(TrustAnchor anchor) throws CertificateException {
        X509Certificate cert = anchor != null ? anchor.getTrustedCert() : null;
        if (!isMtcCaCertificate(cert)) {
            throw new CertificateException("Trust anchor is not a valid MTC CA certificate");
        }

        X500Principal principal = cert.getSubjectX500Principal();
        if (principal == null) {
            throw new CertificateException("No subject principal found for MTC trust anchor");
        }

        try {
            ByteBuffer derSubjectBuf = ByteBuffer.wrap(principal.getEncoded());
            ByteBuffer subjectSeq = DerUtils.readSequence(derSubjectBuf);
            if (derSubjectBuf.hasRemaining()) {
                throw new CertificateException("Trailing data outside Subject RDNSequence");
            }

            ByteBuffer rdnSet = DerUtils.readSet(subjectSeq);
            if (subjectSeq.hasRemaining()) {
                throw new CertificateException(
                        "MTC CA Subject must contain a single RelativeDistinguishedName");
            }

            ByteBuffer ataSeq = DerUtils.readSequence(rdnSet);
            if (rdnSet.hasRemaining()) {
                throw new CertificateException(
                        "MTC CA Subject RDN must contain a single AttributeTypeAndValue");
            }

            String oid = DerUtils.readOid(ataSeq);
            if (!MTC_CA_ID_OID.equals(oid)) {
                throw new CertificateException("Unexpected MTC CA Subject attribute OID: " + oid);
            }

            byte[] idBytes = DerUtils.readRelativeOidBytes(ataSeq);
            if (ataSeq.hasRemaining()) {
                throw new CertificateException(
                        "Trailing data in MTC CA Subject AttributeTypeAndValue");
            }

            return idBytes;
        } catch (SerializationException e) {
            throw new CertificateException("Failed to parse MTC CA Subject DN", e);
        }
    }

    /**
     * The extension is read as a SEQUENCE followed by two INTEGERs, minSerial and maxSerial. For
     * example, with the range [2^48, 2^48+1000], serial 2^48+5 passes and 2^48-1 fails. The bounds
     * themselves must lie within the MTC limits and must not be reversed.
     */
    public static void validateSerialInCaRange(TrustAnchor anchor,
            BigInteger serial) throws CertificateException {
        try {
            ByteBuffer extSeq = readCaExtensionSequence(anchor);

            // Skips the algorithm identifier SEQUENCE, which extractCaSigAlg parses.
            DerUtils.skipSequence(extSeq);

            BigInteger minSerial = DerUtils.readBigInteger(extSeq);
            BigInteger maxSerial = DerUtils.readBigInteger(extSeq);

            if (extSeq.hasRemaining()) {
                throw new CertificateException("Trailing data in mtcCertificationAuthority"
                        + " extension");
            }

            if (minSerial.compareTo(MIN_MTC_SERIAL) < 0
                    || maxSerial.compareTo(MAX_MTC_SERIAL) > 0
                    || minSerial.compareTo(maxSerial) > 0) {
                throw new CertificateException("Invalid [minSerial, maxSerial] bounds in MTC CA");
            }

            if (serial.compareTo(minSerial) < 0 || serial.compareTo(maxSerial) > 0) {
                throw new CertificateException("MTC certificate serial " + serial
                        + " is outside CA allowed range [" + minSerial + ", " + maxSerial + "]");
            }
        } catch (SerializationException e) {
            throw new CertificateException(
                    "Failed to parse mtcCertificationAuthority extension", e);
        }
    }

    /**
     * Reads only the leading algorithm identifier of the extension and accepts the three ML-DSA
     * OIDs with no parameters. The OID string returned is later passed to verifySignatureWithKey
     * as the algorithm name.
     */
    public static String extractCaSigAlg(TrustAnchor anchor) throws CertificateException {
        try {
            ByteBuffer extSeq = readCaExtensionSequence(anchor);

            ByteBuffer sigAlgSeq = DerUtils.readSequence(extSeq);

            String sigAlgOid = DerUtils.readOid(sigAlgSeq);
            if (!isMlDsaOid(sigAlgOid)) {
                throw new CertificateException(
                        "Unsupported MTC CA signature algorithm OID: " + sigAlgOid);
            }

            if (sigAlgSeq.hasRemaining()) {
                throw new CertificateException(
                        "Unexpected parameters in MTC CA sigAlg AlgorithmIdentifier");
            }

            return sigAlgOid;
        } catch (SerializationException e) {
            throw new CertificateException(
                    "Failed to parse mtcCertificationAuthority extension", e);
        }
    }

    private static boolean isMlDsaOid(String oid) {
        switch (oid) {
            case ML_DSA_44_OID:
            case ML_DSA_65_OID:
            case ML_DSA_87_OID:
                return true;
        }
        return false;
    }

    /**
     * Requires the extension to be marked critical. getExtensionValue returns the extension value
     * wrapped in an OCTET STRING, so it is unwrapped once, and what is inside must be exactly one
     * SEQUENCE, whose content slice is returned.
     */
    private static ByteBuffer readCaExtensionSequence(TrustAnchor anchor)
            throws CertificateException, SerializationException {
        X509Certificate cert = anchor != null ? anchor.getTrustedCert() : null;

        if (cert == null) {
            throw new CertificateException("No X509Certificate found in MTC trust anchor");
        }

        Set<String> criticalOids = cert.getCriticalExtensionOIDs();
        if (criticalOids == null || !criticalOids.contains(MTC_CA_EXT_SHA256_OID)) {
            throw new CertificateException("MTC CA certificate is missing critical "
                    + "mtcCertificationAuthority extension");
        }

        byte[] wrappedBytes = cert.getExtensionValue(MTC_CA_EXT_SHA256_OID);
        if (wrappedBytes == null) {
            throw new CertificateException(
                    "MTC CA certificate is missing mtcCertificationAuthority extension value");
        }

        byte[] extensionValueBytes = DerUtils.readOctetString(wrappedBytes);

        ByteBuffer mtcExtBuf = ByteBuffer.wrap(extensionValueBytes);
        ByteBuffer extSeq = DerUtils.readSequence(mtcExtBuf);
        if (mtcExtBuf.hasRemaining()) {
            throw new CertificateException("Trailing data outside mtcCertificationAuthority "
                    + "SEQUENCE");
        }

        return extSeq;
    }

    /**
     * Writes the prefix bytes, a zero byte, and then hashSize in base-128. For example, a hashSize
     * of 32 adds the single byte 0x20. The capacity of length+4 is only an initial size, and a
     * negative hashSize throws IllegalArgumentException.
     */
    public static byte[] getLogId(byte[] headerPrefixBytes, int hashSize) {
        ByteArrayOutputStream baos =
                new ByteArrayOutputStream(headerPrefixBytes.length + 4);
        baos.write(headerPrefixBytes, 0, headerPrefixBytes.length);
        baos.write(0x00);
        appendBase128(baos, hashSize);
        return baos.toByteArray();
    }

    /**
     * Fills temp with 7-bit groups starting from the least significant, and only that first group
     * lacks the continuation bit. Writing them in reverse puts it last. For example, 300 becomes
     * temp[0]=0x2C and temp[1]=0x82, which are written as 82 2C.
     */
    private static void appendBase128(
            ByteArrayOutputStream baos, long value) {

        if (value < 0) {
            throw new IllegalArgumentException("Base128 value must be non-negative: " + value);
        }

        byte[] temp = new byte[10];
        long v = value;
        int len = 0;

        temp[len++] = (byte) (v & 0x7F);
        v >>>= 7;

        while (v > 0) {
            temp[len++] = (byte) ((v & 0x7F) | 0x80);
            v >>>= 7;
        }

        for (int i = len - 1; i >= 0; i--) {
            baos.write(temp[i]);
        }
    }

    /**
     * The message is built as: the label, a length byte and the "oid/1.3.6.1.4.1."-prefixed dotted
     * trust anchor ID, eight zero bytes, a length byte and the prefixed log ID, then start and end
     * as big-endian longs, then zeroLeafHash. msgLen counts exactly these parts, so the array is
     * returned fully filled.
     */
    private static byte[] constructCosignedMessage(byte[] trustAnchorId,
            byte[] logId, long start, long end, byte[] zeroLeafHash)
            throws CertificateException {
        String trustAnchorIdOidStr;
        String logIdOidStr;
        try {
            trustAnchorIdOidStr = DerUtils.formatRelativeOid(trustAnchorId);
            logIdOidStr = DerUtils.formatRelativeOid(logId);
        } catch (SerializationException e) {
            throw new CertificateException("Invalid Trust Anchor or Log ID bytes", e);
        }

        byte[] taiBytes = (MTC_TAI_PREFIX + trustAnchorIdOidStr).getBytes(StandardCharsets.UTF_8);
        byte[] logBytes = (MTC_TAI_PREFIX + logIdOidStr).getBytes(StandardCharsets.UTF_8);

        // The 9 covers the eight zero bytes written by putLong(0L) and the log ID's one-byte
        // length.
        int msgLen = MTC_SUBTREE_V1_LABEL.length + 1 + taiBytes.length + 9 + logBytes.length
                + Long.BYTES + Long.BYTES + zeroLeafHash.length;

        ByteBuffer buf = ByteBuffer.allocate(msgLen);

        buf.put(MTC_SUBTREE_V1_LABEL);
        buf.put((byte) taiBytes.length);
        buf.put(taiBytes);
        buf.putLong(0L);
        buf.put((byte) logBytes.length);
        buf.put(logBytes);
        buf.putLong(start);
        buf.putLong(end);
        buf.put(zeroLeafHash);

        return buf.array();
    }

    /**
     * The proof is a run of entries, each made of a nonzero one-byte ID length, the ID, a two-byte
     * signature length, and the signature. IDs must strictly increase. The whole proof is scanned
     * even after a match, so a format error anywhere is rejected, and the method returns null when
     * no ID equals caId.
     */
    public static byte[] findCaSignature(byte[] proof,
            byte[] caId) throws CertificateException {
        if (caId == null || caId.length == 0) {
            throw new CertificateException("Empty CA Trust Anchor ID");
        }

        ByteBuffer buf = ByteBuffer.wrap(proof);

        byte[] caSignature = null;
        byte[] previousCosignerId = null;
        while (buf.hasRemaining()) {
            int idLen = readUint8(buf);
            if (idLen == 0) {
                throw new CertificateException("Malformed MTC proof: empty cosigner_id");
            }

            byte[] cosignerId = readBytes(buf, idLen);
            if (previousCosignerId != null
                    && compareCosignerIds(previousCosignerId, cosignerId) >= 0) {
                throw new CertificateException("Malformed MTC proof: cosigner_id values are "
                        + "duplicate or out of order");
            }
            previousCosignerId = cosignerId;

            int sigLen = readUint16(buf);
            byte[] sig = readBytes(buf, sigLen);

            if (Arrays.equals(cosignerId, caId)) {
                caSignature = sig;
            }
        }

        return caSignature;
    }

    /**
     * A shorter ID sorts first, and IDs of equal length compare as unsigned bytes. For example,
     * {0x02} comes before {0x01, 0x00}, and {0x7F} comes before {0x80}.
     */
    private static int compareCosignerIds(byte[] first, byte[] second) {
        if (first.length != second.length) {
            return Integer.compare(first.length, second.length);
        }
        for (int i = 0; i < first.length; i++) {
            int result = Integer.compare(Byte.toUnsignedInt(first[i]),
                    Byte.toUnsignedInt(second[i]));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Any failure is reported as the same CertificateException, including an unknown algorithm, a
     * rejected key, or a signature that does not match.
     */
    public static void verifySignedTreeRoot(PublicKey caPublicKey,
            String sigAlgOid, byte[] trustAnchorId, byte[] logId,
            long start, long end, byte[] zeroLeafHash, byte[] caSignature)
            throws CertificateException {
        byte[] signedMessage = constructCosignedMessage(trustAnchorId, logId, start, end,
                zeroLeafHash);

        try {
            verifySignatureWithKey(caPublicKey, sigAlgOid, signedMessage, caSignature);
        } catch (Exception e) {
            throw new CertificateException("MTC CA signed tree root verification failed", e);
        }
    }

    private static int readUint8(ByteBuffer buf) throws CertificateException {
        if (buf.remaining() < Byte.BYTES) {
            throw new CertificateException("Malformed MTC proof: unexpected end of data");
        }
        return Byte.toUnsignedInt(buf.get());
    }

    public static int readUint16(ByteBuffer buf) throws CertificateException {
        if (buf.remaining() < Short.BYTES) {
            throw new CertificateException("Malformed MTC proof: unexpected end of data");
        }
        return Short.toUnsignedInt(buf.getShort());
    }

    /**
     * Reads an unsigned 4-byte value and then an unsigned 2-byte value. For example, 00 00 00 01
     * 00 02 gives (1<<16)|2 = 65538.
     */
    public static long readUint48(ByteBuffer buf) throws CertificateException {
        if (buf.remaining() < 6) {
            throw new CertificateException("Malformed MTC proof: unexpected end of data");
        }

        long val = Integer.toUnsignedLong(buf.getInt());
        return (val << Short.SIZE) | Short.toUnsignedInt(buf.getShort());
    }

    public static byte[] readBytes(ByteBuffer buf,
            int length) throws CertificateException {
        if (buf.remaining() < length) {
            throw new CertificateException("Malformed MTC proof: unexpected end of data");
        }
        byte[] result = new byte[length];
        buf.get(result);
        return result;
    }

    /**
     * A new MessageDigest is created on each call, so instances are never shared between callers.
     */
    public static MessageDigest getSha256Digest()
            throws CertificateException {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException("SHA-256 algorithm not found", e);
        }
    }

    public static byte[] sha256(byte[] data)
            throws CertificateException {
        return getSha256Digest().digest(data);
    }

    private static void verifySignatureWithKey(PublicKey key, String sigAlgOid,
            byte[] message, byte[] signature)
            throws Exception {
        // The OID string is used directly as the algorithm name, so an installed provider must
        // recognize it.
        Signature sig = Signature.getInstance(sigAlgOid);
        sig.initVerify(key);
        sig.update(message);
        if (!sig.verify(signature)) {
            throw new SignatureException("Signature verification returned false for alg "
                    + sigAlgOid);
        }
    }

    /**
     * Looks for a match in the supplied intermediates first, requiring a matching Subject and the
     * CA extension. It then falls back to the first issuer from the store that carries the
     * extension, which depends on the set's iteration order. The anchor is built without name
     * constraints, and null is returned when nothing qualifies.
     */
    public static TrustAnchor findIssuingCaTrustAnchor(X509Certificate leaf,
            X509Certificate[] inputIntermediates, ConscryptCertStore store) {

        X500Principal issuer = leaf.getIssuerX500Principal();
        if (issuer == null) {
            return null;
        }

        if (inputIntermediates != null && inputIntermediates.length > 0) {
            for (X509Certificate intermediate : inputIntermediates) {
                if (issuer.equals(intermediate.getSubjectX500Principal())
                        && isMtcCaCertificate(intermediate)) {
                    return new TrustAnchor(intermediate, null);
                }
            }
        }

        if (store != null) {
            Set<X509Certificate> issuers = store.findAllIssuers(leaf);
            if (issuers != null) {
                for (X509Certificate potentialAnchor : issuers) {
                    if (isMtcCaCertificate(potentialAnchor)) {
                        return new TrustAnchor(potentialAnchor, null);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Accepts [start, end) within 2^48 leaves only when start is a multiple of k. For example,
     * start 8 and end 13 give size 5, and 64 minus the leading zeros of 4 is 3, so k=8 and 8&7=0
     * is valid. Start 4 with size 5 fails because 4&7=4, while sizes 0 and 1 give k=1 and always
     * pass.
     */
    public static boolean isValidSubtree(long start, long end) {
        final long maxLeaves = 0x1_0000_0000_0000L;

        if (start < 0 || start > end || end > maxLeaves) {
            return false;
        }

        long size = end - start;

        // start must be aligned to the smallest power of two not less than the subtree size
        long k = (size <= 1) ? 1 : (1L << (64 - Long.numberOfLeadingZeros(size - 1)));
        return (start & (k - 1)) == 0;
    }
}
