package com.bravivex.cloud.services.registration;

/**
 * The result of the second step of the registration process i.e. providing a user's email and password.
 */
public interface Register2Result extends RegisterResult {
}
