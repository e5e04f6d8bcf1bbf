/*
 * Form value type whose fields hold Integer values, declared through getValueClass.
 */
package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

/**
 * Type for integer values
 */
public class IntegerType extends Type<Integer> {
    
    @Override
    public Class<Integer> getValueClass() {
        return Integer.class;
    }

}
