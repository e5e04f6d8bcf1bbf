/*
 * Field validator that fails when a non-null value is empty, choosing how to test emptiness from
 * the field type's declared value class rather than the runtime value. The checks run in a fixed
 * order and the first matching branch wins, so a custom class implementing both IsEmptyPredicate
 * and Collection goes through the predicate branch. Null values always pass, so Required is needed
 * to reject them.
 */
package com.lorrirel.forms.validators;

import com.lorrirel.forms.Field;
import com.lorrirel.forms.validation.FieldValidator;
import com.lorrirel.forms.validation.ValidationError;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This validator tests whether a field of some kind is not empty.
 * It supports {@link String}, {@link Collection} and {@link Map}.
 * Custom classes can specialize the {@link IsEmptyPredicate} interface to support
 * this validator.
 */
public class NotEmpty implements FieldValidator<Object> {

    /**
     * Shared instance returned by Validators.notEmpty; the validator holds no state.
     */
    public static final NotEmpty DEFAULT_INSTANCE = new NotEmpty();
    
    private static final String ERROR = "must not be empty";
    
    @Override
    public boolean validate(Field<?, ?> field, List<ValidationError> errors) {
        Class<?> valueClass = field.getType().getValueClass();
        // Dispatch uses the declared value class, so a field typed as Object reaches the exception
        // even when its current value is a String.
        if (IsEmptyPredicate.class.isAssignableFrom(valueClass)) {
            return validateInternal((IsEmptyPredicate)field.getValue(), field, errors); // safe because of isAssignableFrom
        } else if (String.class.isAssignableFrom(valueClass)) {
            return validateString((String)field.getValue(), field, errors); // string requires special handling
        } else if (Collection.class.isAssignableFrom(valueClass)) {
            return validateCollection((Collection<?>)field.getValue(), field, errors); // safe because of isAssignableFrom
        } else if (Map.class.isAssignableFrom(valueClass)) {
            return validateMap((Map<?,?>)field.getValue(), field, errors); // safe because of isAssignableFrom
        } else {
            // Unsupported value classes throw here instead of adding an entry to errors.
            throw new IllegalArgumentException("Unable to validate value of class " + valueClass + " with validator " + getClass());
        }
    }

    private boolean validateInternal(IsEmptyPredicate value, Field field, List<ValidationError> errors) {
         // Only a non-null empty value fails; null is left for Required to handle.
         if ((value != null) && value.isEmpty()) {
            errors.add(ValidationError.with(this, field, ERROR));
            return false;
        }
        return true;
    }

    private boolean validateString(String value, Field field, List<ValidationError> errors) {
        if ((value != null) && value.isEmpty()) {
            errors.add(ValidationError.with(this, field, ERROR));
            return false;
        }
        return true;
    }

    private boolean validateCollection(Collection<?> value, Field field, List<ValidationError> errors) {
        if ((value != null) && value.isEmpty()) {
            errors.add(ValidationError.with(this, field, ERROR));
            return false;
        }
        return true;
    }

    private boolean validateMap(Map<?,?> value, Field field, List<ValidationError> errors) {
        if ((value != null) && value.isEmpty()) {
            errors.add(ValidationError.with(this, field, ERROR));
            return false;
        }
        return true;
    }

    
    /**
     * A custom value class must implement this for the first branch of validate to match it.
     */
    public static interface IsEmptyPredicate {
        boolean isEmpty();
    }
    
}
