/*
 * Value type for fields that take one value of class T from a list of options; both are fixed at
 * construction.
 */
package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

import java.util.List;

/**
 * Type for restricted value fields.
 * 
 * @param <T> Value type
 */
public class SingleChoiceType<T> extends Type<T> {

    private final Class<T> mValueClass;
    private final List<T> mOptions;

    /**
     * The caller passes the value class because generic T is erased at runtime.
     */
    public SingleChoiceType(Class<T> valueClass, List<T> options) {
        mValueClass = valueClass;
        mOptions = options;
    }

    public List<T> getOptions() {
        return mOptions;
    }
    
    @Override
    public Class<T> getValueClass() {
        return mValueClass;
    }
    
}
