package com.lorrirel.forms.validation;

import com.lorrirel.forms.Field;
import com.lorrirel.forms.Type;

import java.util.List;

/**
 * When the field is invalid, add at least one error to the list and return false.
 */
public interface FieldValidator<V> extends Validator {

    /**
     * Validates field value.
     * 
     * @param field Field to be validated.
     * @param errors List to add any validation errors to.
     * @return True if field is valid; False otherwise. 
     */
    boolean validate(
            Field<? extends V, ? extends Type<? extends V>> field, 
            List<ValidationError> errors
        );
    
}
