package com.bravivex.cloud.util.validators;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Type-level constraint: the named properties must be either all null or all non-null. Each name
 * is evaluated as a SpEL expression.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy =
{ AllOrNoneValidator.class })
public @interface AllOrNone
{
    String[] value();

    // %FIELDS% is replaced with the comma-joined names.
    String message() default "expected all or none of the fields to be not null: %FIELDS%";

    Class<?>[] groups() default
    {};

    Class<? extends Payload>[] payload() default
    {};

}
