/*
 * Checks ImoNumber parsing, check-digit handling and formatting, then the same rule applied
 * through ImoNumberValidator on a form field, and that malformed or wrongly checked text is
 * rejected.
 */
package com.bravivex.ship;

import static com.lorrirel.forms.FormUtils.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravivex.form.ImoNumberValidator;
import com.lorrirel.forms.Field;
import com.lorrirel.forms.types.StringType;

import org.junit.Test;

public class ImoNumberTest {

    @Test
    public void parsesValidatesAndFormatsAndValidatesFormFields() {
        // A leading space and a lower-case prefix are accepted, and the stored number keeps its
        // check digit.
        ImoNumber imo = ImoNumber.fromString(" imo 9074729");
        assertEquals(9074729, imo.getNumber());
        // The six digits 907472 get check digit 9 appended, so the result equals the parsed
        // 9074729.
        assertEquals(imo, ImoNumber.fromNumberWithoutCheckDigit(907472));
        assertEquals(imo, ImoNumber.fromString("9074729"));
        assertEquals("IMO 9074729", imo.toString());
        assertEquals("IMO 907472 9", imo.toStringFancy());
        // maybe returns null instead of throwing when the last digit does not match.
        assertNull(ImoNumber.maybe(9074728));

        Field<String, StringType> f = field("imo", new StringType()).addValidator(ImoNumberValidator.DEFAULT_INSTANCE);
        // A field with no value yet counts as valid.
        assertTrue(f.isValid());
        assertTrue(f.setValue("IMO 9074729").isValid());
        Field<String, StringType> bad = f.setValue("IMO 9074728");
        assertFalse(bad.isValid());
        assertEquals(ImoNumberValidator.DEFAULT_INSTANCE, bad.getValidationErrors().get(0).getValidator());
    }

    @Test
    public void sixDigitNumbersAreZeroPaddedAndBadInputIsRejected() {
        // 12345 is taken as 012345, whose check digit is 0. The number drops the leading zero, and
        // toString pads it back to seven digits.
        ImoNumber six = ImoNumber.fromNumberWithoutCheckDigit(12345);
        assertEquals(123450, six.getNumber());
        assertEquals("IMO 0123450", six.toString());
        assertEquals("IMO 123450", six.toString(6));
        assertEquals(six, ImoNumber.fromString("IMO 0123450"));
        for (String s : new String[] {"IMO 99999", "IMO 10000000", "IMO 1234568", "IMO", "IMO 90747x9", "-9074729"}) {
            try {
                ImoNumber.fromString(s);
                fail(s);
            } catch (IllegalArgumentException expected) {
                // NumberFormatException is an IllegalArgumentException as well
            }
        }
    }
}
