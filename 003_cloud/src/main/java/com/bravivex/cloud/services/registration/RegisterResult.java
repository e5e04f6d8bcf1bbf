package com.bravivex.cloud.services.registration;

/**
 * The result of any step of the registration process.
 */
public interface RegisterResult {
}
