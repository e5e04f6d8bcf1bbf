/*
 * Value type for fields holding a Set of T picked from a list of options.
 */
package com.lorrirel.forms.types;

import java.util.List;
import java.util.Set;

public class MultiChoiceType<T> extends CollectionValueType<T, Set<T>> {

    private final List<T> mOptions;

    public MultiChoiceType(Class<T> valueClass, List<T> options) {
        // Raw Set.class needs the double cast to fit Class<Set<T>>.
        super((Class<Set<T>>)(Class<?>)Set.class, valueClass);
        mOptions = options;
    }
    
    public List<T> getOptions() {
        return mOptions;
    }
    
}
