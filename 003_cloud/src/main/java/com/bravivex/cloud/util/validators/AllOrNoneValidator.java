/*
 * Bean Validation check that a group of properties is either all null or all set. initialize
 * stores the property expressions and bakes the joined field list into the message. isValid
 * evaluates each expression with SpEL against the validated object and counts the non-null
 * results.
 */
package com.bravivex.cloud.util.validators;

import com.lorrirel.datasync.util.CollectionUtils;

import java.util.Objects;
import java.util.stream.Stream;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.springframework.expression.spel.standard.SpelExpressionParser;

public class AllOrNoneValidator implements ConstraintValidator<AllOrNone, Object>
{
	private static final SpelExpressionParser PARSER = new SpelExpressionParser();
	
	private String[] fields;
	private String message;

	@Override
	public void initialize(AllOrNone constraintAnnotation)
	{
		this.fields = constraintAnnotation.value();
		this.message = constraintAnnotation.message().replace("%FIELDS%", CollectionUtils.join(", ", fields));
	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context)
	{
		long notNull = Stream.of(fields)
				.map(field -> PARSER.parseExpression(field).getValue(value))
				.filter(Objects::nonNull)
				.count();
		// With three fields, a count of 0 or 3 passes, while a count of 1 or 2 fails.
		boolean isValid = (notNull == 0) || (notNull == fields.length);
		
		if (!isValid)
		{
			// The default violation is replaced by one violation per listed field, each with the
			// same message.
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
