/*
 * Validator that converts the field value to text with toString and requires the whole string to
 * match a regular expression; null values pass.
 */
package com.lorrirel.forms.validators;

import com.lorrirel.forms.Field;
import com.lorrirel.forms.validation.FieldValidator;
import com.lorrirel.forms.validation.ValidationError;

import java.util.List;

/**
 * This validator tests whether a field value matches a regular expression
 * pattern.
 */
public class Pattern implements FieldValidator<Object> {

    private final String mPattern;
    private final String mError;

    public Pattern(String pattern, String error) {
        mPattern = pattern;
        // A null message falls back to one naming the pattern.
        mError = error != null ? error : "Does not match pattern: " + pattern;
    }

    public Pattern(String pattern) {
        this(pattern, null);
    }
    
    @Override
    public boolean validate(Field<?, ?> field, List<ValidationError> errors) {
        Object value = field.getValue();
        String stringValue = value != null ? value.toString() : null;
        if (stringValue == null) {
            return true; // not applicable
        }
        // String.matches compiles the pattern on each call and needs the entire string to match,
        // so "ab" fails against "a"; invalid regex syntax throws PatternSyntaxException here.
        if (stringValue.matches(mPattern)) {
            return true;
        }
        errors.add(ValidationError.with(this, field, mError));
        return false;
    }
    
}
