package org.conscrypt.util;

/**
 * Stands in for conscrypt's org.conscrypt.util.SerializationException, which no served Android
 * conscrypt artifact has (conscrypt-android 2.7.0 lacks the util package). Thrown by DerUtils
 * for malformed DER input.
 */
public class SerializationException extends Exception {
    private static final long serialVersionUID = 1L;

    public SerializationException() {}

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SerializationException(Throwable cause) {
        super(cause);
    }
}
