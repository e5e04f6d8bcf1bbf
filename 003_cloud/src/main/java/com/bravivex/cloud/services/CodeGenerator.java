package com.bravivex.cloud.services;

import java.security.SecureRandom;

import org.springframework.stereotype.Component;

/**
 * Random codes that a person types in: digits and upper-case letters, without the look-alikes
 * 0/O and 1/I.
 */
@Component
public class CodeGenerator {

    private static final String ALPHABET = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    private final SecureRandom mRandom = new SecureRandom();

    public String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(mRandom.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
