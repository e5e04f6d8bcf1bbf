/*
 * Serializable record of one validation failure, pairing the validator that raised it with the
 * offending element and a message; toString renders it as name, colon, message.
 */
package com.lorrirel.forms.validation;

import com.lorrirel.forms.Element;

import java.io.Serializable;

public class ValidationError implements Serializable {
    
    private final Validator mValidator;
    private final Element mElement;
    private final String mError; // error message

    public ValidationError(Validator validator, Element element, String error) {
        mValidator = validator;
        mElement = element;
        mError = error;
    }
    
    /**
     * Static shorthand the validators use to build errors.
     */
    public static ValidationError with(Validator validator, Element element, String error) {
        return new ValidationError(validator, element, error);
    }
    
    public Validator getValidator() {
        return mValidator;
    }
    
    public Element getElement() {
        return mElement;
    }

    public String getError() {
        return mError;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if the element is null, since its name is read
        // unconditionally.
        return mElement.getName() + ": " + mError;
    }
    
}
