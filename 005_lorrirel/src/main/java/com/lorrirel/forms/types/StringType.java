/*
 * Form value type for general text that trims leading and trailing whitespace when sanitizing and
 * passes null through unchanged.
 */
package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

/**
 * Type for generic text values.
 */
public class StringType extends Type<String> {

    @Override
    public Class<String> getValueClass() {
        return String.class;
    }

    @Override
    public String sanitizeValue(String value) {
        if (value == null) {
            return null;
        }
        return value.trim();
    }
    
}
