/*
 * Form value type whose declared value class is the common Number supertype.
 */
package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

/**
 * Generic numeric value
 */
public class NumberType extends Type<Number> {

    @Override
    public Class<Number> getValueClass() {
        return Number.class;
    }

}
