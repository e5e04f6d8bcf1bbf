package com.bravivex.cloud.services;

import org.springframework.stereotype.Component;

/**
 * Random codes that a person types in: digits and upper-case letters, without the look-alikes
 * 0/O and 1/I.
 */
@Component
public class CodeGenerator extends RandomStringGenerator {

    public CodeGenerator() {
        super("23456789ABCDEFGHJKLMNPQRSTUVWXYZ");
    }
}
