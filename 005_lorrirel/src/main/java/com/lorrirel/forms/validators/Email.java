package com.lorrirel.forms.validators;

/**
 * This validator tests whether a field value looks like an email address: a local part, one '@'
 * and a domain with at least one dot, without whitespace.
 */
public class Email extends Pattern {

    /**
     * The validator keeps no state, so one shared instance serves every field.
     */
    public static final Email DEFAULT_INSTANCE = new Email();

    private static final String PATTERN = "[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+";

    private static final String ERROR = "not a valid email address";

    public Email() {
        super(PATTERN, ERROR);
    }
}
