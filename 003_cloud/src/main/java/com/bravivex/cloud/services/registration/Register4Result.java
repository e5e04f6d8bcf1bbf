package com.bravivex.cloud.services.registration;

/**
 * The result of registration using an email address and verification code.
 */
public interface Register4Result extends RegisterResult {
}
