package com.bravivex.cloud.services.registration;

/**
 * The result of registration using the auto-generated verification token.
 */
public interface Register3Result extends RegisterResult {}
