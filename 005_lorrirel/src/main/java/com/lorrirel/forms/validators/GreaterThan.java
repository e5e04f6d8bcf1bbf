/*
 * Fails unless the field value compares strictly above the given bound.
 */
package com.lorrirel.forms.validators;

public class GreaterThan<V extends Comparable<V>> extends ComparesTo<V> {

    public GreaterThan(V compareValue) {
        super(compareValue, 1, "too small (expected greater than " + compareValue + ")");
    }
    
}
