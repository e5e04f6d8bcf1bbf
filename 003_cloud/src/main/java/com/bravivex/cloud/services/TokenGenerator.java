package com.bravivex.cloud.services;

import org.springframework.stereotype.Component;

/**
 * Random secret tokens (sessions, registration links) of letters and digits, so they fit into
 * headers and URLs as they are.
 */
@Component
public class TokenGenerator extends RandomStringGenerator {

    public TokenGenerator() {
        super("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
    }
}
