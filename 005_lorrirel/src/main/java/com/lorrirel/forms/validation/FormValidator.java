package com.lorrirel.forms.validation;

import com.lorrirel.forms.Form;

import java.util.List;

/**
 * This works like FieldValidator, but the whole form is checked at once.
 */
public interface FormValidator extends Validator {
    
    /**
     * Validates given form.
     * 
     * @param form Form to validate.
     * @param errors List to add any validation errors to.
     * @return True if form is valid; False otherwise.
     */
    boolean validate(
            Form form,
            List<ValidationError> errors
        );
    
}
