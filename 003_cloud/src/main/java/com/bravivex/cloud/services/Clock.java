package com.bravivex.cloud.services;

import org.springframework.stereotype.Component;

/**
 * The time the services work with, in epoch milliseconds.
 */
@Component
public class Clock {

    public long time() {
        return System.currentTimeMillis();
    }
}
