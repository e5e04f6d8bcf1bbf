/*
 * Checks that FormDiff reports element removes, inserts and updates by index, and that it descends
 * into embedded forms only when given a depth.
 */
package com.lorrirel.forms.diff;

import static com.lorrirel.forms.FormUtils.elements;
import static com.lorrirel.forms.FormUtils.field;
import static com.lorrirel.forms.FormUtils.form;
import static org.junit.Assert.assertEquals;

import com.lorrirel.forms.Form;
import com.lorrirel.forms.FormUtils;
import com.lorrirel.forms.types.StringType;

import org.junit.Test;

public class FormDiffTest {

    @Test
    public void diffsElementsAndEmbeddedForms() {
        Form prev = form("f", elements(
                field("a", new StringType()),
                field("b", new StringType()),
                form("sub", elements(field("x", new StringType())))));
        // After these steps next holds b, sub, c, and the x field inside sub now holds "1".
        Form next = FormUtils.setFieldValue(prev, "sub.x", "1")
                .removeElement("a")
                .addElement(field("c", new StringType()));

        FormDiff flat = FormDiff.diff(prev, next);
        // remove=[0] is a, insert=[2] is the appended c, and update=[1] is sub, which sits at 1
        // once a is gone and whose content changed.
        assertEquals("{ remove=[0] insert=[2] update=[1] }", flat.getElementsDiff().toString());
        assertEquals(0, flat.getEmbeddedFormDiffs().size());

        // Depth 1 descends one level, where x at index 0 of sub shows up as an update.
        FormDiff deep = FormDiff.diff(prev, next, 1);
        assertEquals("{ update=[0] }", deep.getEmbeddedFormDiffs().get("sub").getElementsDiff().toString());
    }
}
