/*
 * Form field check that accepts a value only when its string form parses as an IMO number, and
 * otherwise adds one error to the list and reports failure.
 */
package com.bravivex.form;

import com.bravivex.ship.ImoNumber;
import com.lorrirel.forms.Field;
import com.lorrirel.forms.Type;
import com.lorrirel.forms.validation.FieldValidator;
import com.lorrirel.forms.validation.ValidationError;

import java.util.List;

public class ImoNumberValidator implements FieldValidator<Object> {
    public static final ImoNumberValidator DEFAULT_INSTANCE = new ImoNumberValidator();

    @Override
    public boolean validate(Field<?, ? extends Type<?>> field, List<ValidationError> errors) {
        final Object value = field.getValue();
        // Any value type is accepted because its toString() is what gets parsed; a null value has
        // nothing to check, so it passes without error.
        final String text = value != null ? value.toString() : null;
        if (text == null) {
            return true;
        }
        try {
            ImoNumber.fromString(text);
            return true;
        } catch (Exception e) {
            errors.add(ValidationError.with(this, field, "Invalid IMO number."));
            return false;
        }
    }
}
