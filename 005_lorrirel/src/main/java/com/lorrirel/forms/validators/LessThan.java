/*
 * Fails unless the field value compares strictly below the given bound.
 */
package com.lorrirel.forms.validators;

public class LessThan<V extends Comparable<V>> extends ComparesTo<V> {

    public LessThan(V compareValue) {
        super(compareValue, -1, "too large (expected less than " + compareValue + ")");
    }
    
}
