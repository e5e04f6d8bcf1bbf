package com.bravivex.cloud.services;

/**
 * Thrown when an entity asked for by id does not exist; the API answers it with 404.
 */
public class NotFoundException extends RuntimeException {

    public NotFoundException(String message) {
        super(message);
    }
}
