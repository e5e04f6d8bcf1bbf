/*
 * Form value type for password text; unlike StringType it does not override sanitizeValue.
 */
package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

/**
 * Type for password values.
 */
public class PasswordType extends Type<String> {

    @Override
    public Class<String> getValueClass() {
        return String.class;
    }
    
}
