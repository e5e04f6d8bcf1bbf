/*
 * Builds a nested form with the FormUtils factories and checks validation, setting and reading
 * values by dotted path, and the Email validator. Each set call returns a Form that the later
 * steps use, chaining f into g and g into h.
 */
package com.lorrirel.forms;

import static com.lorrirel.forms.FormUtils.elements;
import static com.lorrirel.forms.FormUtils.field;
import static com.lorrirel.forms.FormUtils.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrirel.forms.types.EmailType;
import com.lorrirel.forms.types.IntegerType;
import com.lorrirel.forms.types.StringType;
import com.lorrirel.forms.validators.Email;
import com.lorrirel.forms.validators.Validators;

import java.util.Collections;

import org.junit.Test;

public class FormsTest {

    @Test
    public void buildValidateAndSetValuesByPath() {
        // The age field starts at 20, which passes min(18), and an empty email is valid. So only
        // the required name makes f invalid.
        Form f = form("user", elements(
                field("name", new StringType()).addValidator(Validators.required()),
                form("contact", elements(
                        field("email", new EmailType()),
                        field("age", new IntegerType(), 20).addValidator(Validators.min(18))))));
        assertFalse(f.isValid()); // name is required

        // The values are stored trimmed: "  Ann " reads back as "Ann", and the padded email loses
        // its spaces.
        Form g = FormUtils.setFieldValues(f, Collections.singletonMap("name", "  Ann "));
        g = FormUtils.setFieldValue(g, "contact.email", " ann@example.org ");
        assertTrue(g.isValid());
        assertEquals("Ann", FormUtils.getFieldValue(g, "name"));
        assertEquals("ann@example.org", g.findField("contact.email").getValue());
        // Setting a value clears the pristine flag.
        assertFalse(g.findField("contact.email").isPristine());

        // "ann(at)example.org" has no '@', so the Email pattern fails. The error makes the nested
        // contact form and the root form invalid too.
        Form h = FormUtils.setFieldValue(g, "contact.email", "ann(at)example.org");
        assertFalse(h.isValid());
        assertFalse(h.findForm("contact").isValid());
        assertEquals(Email.DEFAULT_INSTANCE,
                h.findField("contact.email").getValidationErrors().get(0).getValidator());
    }

    @Test
    public void emailAcceptsAddressesOnlyAndLeavesNullToRequired() {
        Field<String, EmailType> email = field("e", new EmailType());
        assertTrue(email.isValid());
        for (String bad : new String[] {"a@b", "a b@c.de", "a@@c.de", "@c.de", "a@c."}) {
            assertFalse(bad, email.setValue(bad).isValid());
        }
        // Dots and '+' are allowed in the local part, and the domain may have several labels.
        assertTrue(email.setValue("first.last+x@mail.example.com").isValid());
    }
}
