package com.bravivex.cloud.services;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Hashes passwords with BCrypt and checks a raw password against a stored hash.
 */
@Component
public class PasswordEncoder {

    private final BCryptPasswordEncoder mEncoder = new BCryptPasswordEncoder();

    public String encode(String rawPassword) {
        return mEncoder.encode(rawPassword);
    }

    /**
     * A missing password or hash never matches.
     */
    public boolean check(String rawPassword, String encodedPassword) {
        if (rawPassword == null || encodedPassword == null) {
            return false;
        }
        return mEncoder.matches(rawPassword, encodedPassword);
    }
}
