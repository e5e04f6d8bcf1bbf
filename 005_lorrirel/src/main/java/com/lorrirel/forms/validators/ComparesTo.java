/*
 * Base for validators that check a field value against a fixed bound by the sign of compareTo;
 * subclasses supply the bound, the expected sign and the message.
 */
package com.lorrirel.forms.validators;

import com.lorrirel.forms.Field;
import com.lorrirel.forms.Type;
import com.lorrirel.forms.validation.FieldValidator;
import com.lorrirel.forms.validation.ValidationError;

import java.util.List;

public abstract class ComparesTo<V extends Comparable<V>> implements FieldValidator<V> {

    private static final String ERROR_PREFIX = "must be greater than ";
    
    private final V mCompareValue;
    private final int mCompareResult;
    private final String mError;

    public ComparesTo(V compareValue, int compareResult, String error) {
        mCompareValue = compareValue;
        mCompareResult = compareResult;
        mError = error;
    }

    @Override
    public boolean validate(Field<? extends V, ? extends Type<? extends V>> field, List<ValidationError> errors) {
        Comparable<V> value = field.getValue();
        // Null values are not compared and count as valid.
        if (value == null) {
            return true;
        }
        int comp = value.compareTo(mCompareValue);
        // Passes when comp equals the expected result or has the same sign; e.g. with expected 1,
        // comp 7 passes but comp 0 fails, and expected 0 passes only on equality.
        if ((comp != mCompareResult) && !((comp > 0) && (mCompareResult > 0)) && !((comp < 0) && (mCompareResult < 0))) {
            errors.add(ValidationError.with(this, field, mError));
            return false;
        }
        return true;
    }

}
