package com.lorrirel.forms;

import com.lorrirel.forms.validation.FieldValidator;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Abstract class for field data types.
 *
 * @param <V> Java type class
 */
public abstract class Type<V> implements Serializable {
    public abstract Class<V> getValueClass();

    public List<FieldValidator<? super V>> getValidators() {
        return Collections.emptyList();
    }

    /**
     * Optionally change the value to ensure that it is compliant with the type definition
     * or for conversion. The sanitizeValue method should be idempotent.
     *
     * @param value new value to be stored in field
     * @return sanitized value or the same value if no sanitization is needed
     */
    public V sanitizeValue(V value) {
        // The default keeps the value unchanged, which is trivially idempotent.
        return value;
    }

    public boolean acceptsValue(Object value) {
        // Every type accepts null. Otherwise an instance check is used, so subclasses of the value
        // class pass.
        return value == null || getValueClass().isInstance(value);
    }
}
