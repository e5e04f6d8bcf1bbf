/*
 * Validator that fails, recording a fixed message, only when the field value is null; empty
 * strings or collections still pass.
 */
package com.lorrirel.forms.validators;

import com.lorrirel.forms.Field;
import com.lorrirel.forms.validation.FieldValidator;
import com.lorrirel.forms.validation.ValidationError;

import java.util.List;

/**
 * This validator validates that a field determines a non-null value.
 */
public class Required implements FieldValidator<Object> {

    /**
     * Holds no state, so one shared instance serves Validators.required.
     */
    public static final Required DEFAULT_INSTANCE = new Required();
    
    private static final String ERROR = "required (must not be null)";
    
    @Override
    public boolean validate(Field<?, ?> field, List<ValidationError> errors) {
        if (field.getValue() != null) {
            return true;
        }
        errors.add(ValidationError.with(this, field, ERROR));
        return false;
    }
    
}
