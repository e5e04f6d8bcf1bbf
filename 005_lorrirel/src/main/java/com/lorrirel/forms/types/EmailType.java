/*
 * Form value type for email text: it declares String values, attaches a single email validator,
 * and in sanitizeValue trims leading and trailing whitespace while passing null through.
 */
package com.lorrirel.forms.types;

import com.google.common.collect.ImmutableList;
import com.lorrirel.forms.Type;
import com.lorrirel.forms.validation.FieldValidator;
import com.lorrirel.forms.validators.Validators;

import java.util.List;

/**
 * Type for email addresses.
 */
public class EmailType extends Type<String> {
    
    /**
     * One immutable list shared by all instances, so getValidators returns the same object on each
     * call.
     */
    private static final List<FieldValidator<? super String>>
            VALIDATORS = ImmutableList.of(Validators.email());

    @Override
    public Class<String> getValueClass() {
        return String.class;
    }

    @Override
    public List<FieldValidator<? super String>> getValidators() {
        return VALIDATORS;
    }
    
    @Override
    public String sanitizeValue(String value) {
        if (value == null) {
            return null;
        }
        return value.trim();
    }
    
}
