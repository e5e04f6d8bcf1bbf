/*
 * Static factory for the built-in validators: required, notEmpty and email return shared
 * instances, while pattern and the comparison validators create a new object per call because each
 * holds its own regex or bound.
 */
package com.lorrirel.forms.validators;

public class Validators {

    public static Required required() {
        return Required.DEFAULT_INSTANCE;
    }
    
    public static NotEmpty notEmpty() {
        return NotEmpty.DEFAULT_INSTANCE;
    }
    
    public static Pattern pattern(String pattern) {
        return new Pattern(pattern);
    }
    
    public static Email email() {
        return Email.DEFAULT_INSTANCE;
    }

    /**
     * Example: lessThan(10) passes 9 and fails 10, while max(10) passes both.
     */
    public static <V extends Comparable<V>> LessThan<V> lessThan(V other) {
        return new LessThan<>(other);
    }

    public static <V extends Comparable<V>> Max<V> max(V other) {
        return new Max<>(other);
    }
    
    public static <V extends Comparable<V>> Min<V> min(V other) {
        return new Min<>(other);
    }
    
    public static <V extends Comparable<V>> GreaterThan<V> greaterThan(V other) {
        return new GreaterThan<>(other);
    }
    
    
}
