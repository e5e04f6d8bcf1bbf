/*
 * Computes and holds the difference between two forms, matching elements by name through
 * ElementDiffSurrogate and ListDiff. diff first builds the element-level ListDiff, then, if depth
 * allows, recurses into updated elements that are forms on both sides. Those nested results are
 * stored by the new embedded form's name. The object does not change after construction, and
 * toString renders it as an indented tree.
 */
package com.lorrirel.forms.diff;

import com.lorrirel.diff.DiffUtils;
import com.lorrirel.diff.ListDiff;
import com.lorrirel.diff.Update;
import com.lorrirel.forms.Element;
import com.lorrirel.forms.Form;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormDiff {
    
    private final Form mPrevForm;
    private final Form mNewForm;
    private final ListDiff<Element> mElementsDiff;
    private final Map<String,FormDiff> mEmbeddedFormDiffs;

    private FormDiff(
            Form prevForm, 
            Form newForm, 
            ListDiff<Element> elementsDiff, 
            Map<String,FormDiff> embeddedFormDiffs
            ) {
        mPrevForm = prevForm;
        mNewForm = newForm;
        mElementsDiff = elementsDiff;
        mEmbeddedFormDiffs = embeddedFormDiffs;
    }

    /**
     * Element-level diff only: a depth of 0 skips embedded forms entirely.
     */
    public static FormDiff diff(Form prevForm, Form newForm) {
        return diff(prevForm, newForm, 0);
    }
    
    /**
     * maxDepth bounds recursion into embedded forms: 0 stops at this level, a positive value
     * allows that many nested levels, and a negative value is never decremented and so recurses
     * without limit.
     */
    public static FormDiff diff(Form prevForm, Form newForm, int maxDepth) {
        // A null form on either side is diffed as an empty element list.
        List<ElementDiffSurrogate> prevElements = prevForm != null ? 
                DiffUtils.surrogateList(ElementDiffSurrogate::new, prevForm.getElements())
                : Collections.emptyList();
        List<ElementDiffSurrogate> newElements = newForm != null ? 
                DiffUtils.surrogateList(ElementDiffSurrogate::new, newForm.getElements()) 
                : Collections.emptyList();
        ListDiff<Element> elementsDiff = ListDiff.diff(prevElements, newElements);
        Map<String,FormDiff> embeddedFormDiffs = new HashMap<>();
        if (maxDepth != 0) {
            // embedded form updates
            for (Update<Element> update : elementsDiff.getUpdates()) {
                Form oldEmbeddedForm = update.getOldValue().asForm();
                Form newEmbeddedForm = update.getNewValue().asForm();
                // Recursion happens only when asForm yields non-null on both sides; otherwise the
                // update is reported in the element diff alone.
                if ((oldEmbeddedForm != null) && (newEmbeddedForm != null)) {
                    // Example: maxDepth 2 recurses with 1, then 0, which stops there; -1 stays -1
                    // at every level.
                    int subMaxDepth = maxDepth > 0 ? (maxDepth - 1) : maxDepth;
                    FormDiff embeddedFormDiff = diff(oldEmbeddedForm, newEmbeddedForm, subMaxDepth);
                    // If two updated elements yield embedded forms with the same name, the later
                    // put replaces the earlier entry.
                    embeddedFormDiffs.put(newEmbeddedForm.getName(), embeddedFormDiff);
                }
            }
        }
        return new FormDiff(prevForm, newForm, elementsDiff, embeddedFormDiffs);
    }

    public Form getPrevForm() {
        return mPrevForm;
    }
    
    public Form getNewForm() {
        return mNewForm;
    }
    
    public ListDiff<Element> getElementsDiff() {
        return mElementsDiff;
    }
    
    public Map<String,FormDiff> getEmbeddedFormDiffs() {
        return mEmbeddedFormDiffs;
    }
    
    public String toString(String prefix) {
        String subPrefix = prefix + "  ";
        String elemPrefix = subPrefix + "  ";
        StringBuilder s = new StringBuilder();
        // The header uses the new form's name and prints null when the new form is absent.
        String formName = mNewForm != null ? mNewForm.getName() : null;
        s.append(prefix).append("FORM DIFF ").append(formName).append(" {\n");
        s.append(subPrefix).append("elements: ").append(mElementsDiff).append("\n");
        if (!mEmbeddedFormDiffs.isEmpty()) {
            s.append(subPrefix).append("embedded: ").append(mEmbeddedFormDiffs.size()).append(" {\n");
            // Nested diffs are printed with a deeper prefix, in the map's iteration order.
            for (FormDiff embeddedDiff : getEmbeddedFormDiffs().values()) {
                s.append(embeddedDiff.toString(elemPrefix));
            }
            s.append(subPrefix).append("}\n"); // embedded
        }
        s.append(prefix).append("}").append("\n"); // form
        return s.toString();
    }
    
    @Override
    public String toString() {
        return toString("");
    }
    
}
