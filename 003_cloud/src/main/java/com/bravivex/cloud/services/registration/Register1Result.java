package com.bravivex.cloud.services.registration;

/**
 * The result of the first step of the registration process i.e. providing a user's email.
 */
public interface Register1Result extends RegisterResult {
}
