/*
 * Builds random strings by drawing each character on its own and uniformly from the alphabet a
 * subclass passes in, using the instance's one SecureRandom.
 */
package com.bravivex.cloud.services;

import java.security.SecureRandom;

/**
 * Random strings drawn from one alphabet; the subclasses name the alphabet.
 */
public abstract class RandomStringGenerator {

    private final String mAlphabet;

    private final SecureRandom mRandom = new SecureRandom();

    protected RandomStringGenerator(String alphabet) {
        // An empty alphabet makes generate throw for any positive length, since nextInt needs a
        // positive bound.
        mAlphabet = alphabet;
    }

    public String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(n) yields 0 to n-1, so every index is valid.
            sb.append(mAlphabet.charAt(mRandom.nextInt(mAlphabet.length())));
        }
        return sb.toString();
    }
}
