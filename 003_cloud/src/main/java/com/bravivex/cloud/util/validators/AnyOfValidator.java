/*
 * Validator for AnyOf. Each configured field is a SpEL expression evaluated against the validated
 * object, and the object passes when at least one result is non-null.
 */
package com.bravivex.cloud.util.validators;

import com.lorrirel.datasync.util.CollectionUtils;

import java.util.Objects;
import java.util.stream.Stream;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.springframework.expression.spel.standard.SpelExpressionParser;

public class AnyOfValidator implements ConstraintValidator<AnyOf, Object>
{
	private static final SpelExpressionParser PARSER = new SpelExpressionParser();
	
	private String[] fields;
	private String message;

	@Override
	public void initialize(AnyOf constraintAnnotation)
	{
		this.fields = constraintAnnotation.value();
		this.message = constraintAnnotation.message().replace("%FIELDS%", CollectionUtils.join(", ", fields));
	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context)
	{
		// Expressions are parsed again on every call, so a malformed one surfaces only during
		// validation.
		long notNull = Stream.of(fields)
				.map(field -> PARSER.parseExpression(field).getValue(value))
				.filter(Objects::nonNull)
				.count();
		// With fields a and b, a null and b set to 5 gives a count of 1 and passes, while both
		// null fails.
		boolean isValid = notNull > 0;
		
		if (!isValid)
		{
			// When nothing is set, each listed field gets its own violation instead of a single
			// one for the class.
			context.disableDefaultConstraintViolation();
			for (String field : fields)
			{
				context.buildConstraintViolationWithTemplate(message)
					.addPropertyNode(field)
					.addConstraintViolation();
			}
		}

		return isValid;
	}

}
