/*
 * Adapts a form Element for list diffing: its name serves as the match key and the element itself
 * as the compared value.
 */
package com.lorrirel.forms.diff;

import com.lorrirel.diff.DiffSurrogate;
import com.lorrirel.forms.Element;

public class ElementDiffSurrogate implements DiffSurrogate {
    
    private final Element mElement;

    public ElementDiffSurrogate(Element element) {
        mElement = element;
    }
    
    @Override
    public Object getKey() {
        return mElement.getName();
    }

    @Override
    public Object getValue() {
        return mElement;
    }
    
}
