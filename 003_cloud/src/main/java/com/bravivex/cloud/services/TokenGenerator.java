package com.bravivex.cloud.services;

import java.security.SecureRandom;

import org.springframework.stereotype.Component;

/**
 * Random secret tokens (sessions, registration links) of letters and digits, so they fit into
 * headers and URLs as they are.
 */
@Component
public class TokenGenerator {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom mRandom = new SecureRandom();

    public String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(mRandom.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
