/*
 * Class-level constraint annotation that requires at least one of the named properties to be
 * non-null, checked by AnyOfValidator.
 */
package com.bravivex.cloud.util.validators;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy =
{ AnyOfValidator.class })
public @interface AnyOf
{
	String[] value();
	
	// When the validator initializes, %FIELDS% is replaced by the field names joined with commas.
	String message() default "expected any of the fields to be not null: %FIELDS%";
	
	Class<?>[] groups() default
	{};

	Class<? extends AnyOf>[] payload() default
	{};
	
}
