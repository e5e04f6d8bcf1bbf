/*
 * Checked exception used by the signing code to report failures, usually wrapping the provider's
 * cause.
 */
package com.bravivex.utils.security.signing;

public class SigningException extends Exception {
    public SigningException(String message) {
        this(message, null);
    }

    public SigningException(String message, Throwable cause) {
        super(message, cause);
    }
}
