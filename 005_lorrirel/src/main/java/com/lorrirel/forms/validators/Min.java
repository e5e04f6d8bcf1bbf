package com.lorrirel.forms.validators;

import com.lorrirel.forms.Field;
import com.lorrirel.forms.Type;
import com.lorrirel.forms.validation.FieldValidator;
import com.lorrirel.forms.validation.ValidationError;

import java.util.List;

/**
 * Tests whether a field value is greater than or equal to the defined value
 * passed to constructor.
 */
public class Min<V extends Comparable<V>> implements FieldValidator<V> {

    /**
     * This bound is inclusive.
     */
    private final V mCompareValue;

    public Min(V compareValue) {
        mCompareValue = compareValue;
    }
    
    @Override
    public boolean validate(Field<? extends V, ? extends Type<? extends V>> field, List<ValidationError> errors) {
        // A null value passes, and it is left for Required to reject.
        Comparable<V> value = field.getValue();
        if (value == null) {
            return true; // not applicable
        }
        int comp = value.compareTo(mCompareValue);
        // For example, with Min(10) the value 10 passes and 9 fails.
        if (comp >= 0) {
            return true;
        }
        errors.add(ValidationError.with(this, field, "Too small (min " + mCompareValue + ")"));
        return false;
    }

}
