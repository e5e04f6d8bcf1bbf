package com.lorrirel.datasync.repository.record.payload;

/**
 * Payload quality levels, declared in ascending order: LOW &lt; MEDIUM &lt; HIGH by compareTo and
 * by ordinal.
 */
public enum Quality {
    LOW, MEDIUM, HIGH
}
