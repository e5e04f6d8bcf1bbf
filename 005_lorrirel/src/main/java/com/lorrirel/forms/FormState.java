package com.lorrirel.forms;

import com.lorrirel.forms.validation.FormValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Internal state of a form.
 *
 * @see Form
 */
public class FormState implements Serializable {
    /**
     * The lists are stored as given, without a copy, and the map is always derived from the
     * element list by name.
     */
    private final List<FormValidator> mValidators;
    private final List<Element> mElements;
    private final Map<String, Element> mElementsMap;

    private FormState(List<FormValidator> validators, List<Element> elements, Map<String, Element> elementsMap) {
        mValidators = validators;
        mElements = elements;
        mElementsMap = elementsMap;
    }

    /**
     * Create a form state for a list of validators and elements. The parameter lists must not be modified afterwards.
     *
     * @param validators validators
     * @param elements   elements
     * @return form state with given validators and elements
     */
    public static FormState with(List<FormValidator> validators, List<Element> elements) {
        // elements map
        Map<String, Element> elementsMap = new HashMap<>();
        for (Element elem : elements) {
            // A later element with the same name overwrites an earlier one in the map. This method
            // does not reject duplicates; only addElement does.
            elementsMap.put(elem.getName(), elem);
        }
        return new FormState(validators, elements, elementsMap);
    }

    /**
     * Get the list of form validators.
     *
     * @return validators (must not be modified)
     */
    public List<FormValidator> getValidators() {
        return mValidators;
    }

    /**
     * Get the list of elements.
     *
     * @return elements (must not be modified)
     */
    public List<Element> getElements() {
        return mElements;
    }

    /**
     * Get the map of elements by name.
     *
     * @return elements (map that must not be modified)
     */
    public Map<String, Element> getElementsMap() {
        return mElementsMap;
    }

    /**
     * Create a form state with a modified validator list
     *
     * @param validators new validator list
     * @return new form state with the same elements
     */
    public FormState setValidators(List<FormValidator> validators) {
        if (mValidators == validators) return this;
        // The equality check lets callers pass a fresh copy without getting a new state. A null
        // current list falls through to a new state.
        if (mValidators != null && mValidators.equals(validators)) return this;
        return new FormState(validators, mElements, mElementsMap);
    }

    /**
     * Validate all elements.
     *
     * @return form state with validated elements, or this state if nothing changed
     */
    public FormState validateElements() {
        boolean changed = false;
        List<Element> newElements = new ArrayList<>(mElements.size());
        for (Element elem : mElements) {
            Element newElem = elem.validate();
            newElements.add(newElem);
            if (newElem != elem) changed = true;
        }
        // A new state, with a rebuilt map, is made only if some child returned a new instance.
        // Otherwise this is returned, so Form.next sees identity and skips the copy.
        return changed ? with(mValidators, newElements) : this;
    }

    public FormState setElementsEnabled(boolean enabled, String group) {
        boolean changed = false;
        List<Element> newElements = new ArrayList<>(mElements.size());
        for (Element elem : mElements) {
            Element newElem = elem.setEnabled(enabled, group);
            newElements.add(newElem);
            if (newElem != elem) changed = true;
        }
        return changed ? with(mValidators, newElements) : this;
    }

    public FormState setElementsEditable(boolean editable, String group) {
        boolean changed = false;
        List<Element> newElements = new ArrayList<>(mElements.size());
        for (Element elem : mElements) {
            Element newElem = elem.setEditable(editable, group);
            newElements.add(newElem);
            if (newElem != elem) changed = true;
        }
        return changed ? with(mValidators, newElements) : this;
    }

    public FormState addElement(Element element) {
        return addElement(mElements.size(), element);
    }

    public FormState addElement(int index, Element element) {
        // Duplicate names are rejected. The index must lie in 0..size, or ArrayList.add throws
        // IndexOutOfBoundsException.
        if (mElementsMap.containsKey(element.getName()))
            throw new IllegalArgumentException("Element with same name already in form.");
        List<Element> newElements = new ArrayList<>(mElements);
        newElements.add(index, element);
        return with(mValidators, newElements);
    }

    public FormState replaceElement(final String name, Element element) {
        Element oldElem = mElementsMap.get(name);
        if (oldElem == element) return this;
        List<Element> newElements = new ArrayList<>(mElements);
        // For an unknown name the old element is null; with no null entries indexOf returns -1,
        // and set then throws IndexOutOfBoundsException.
        int index = newElements.indexOf(oldElem);
        newElements.set(index, element);
        return with(mValidators, newElements);
    }

    public FormState replaceElement(int index, Element element) {
        Element oldElem = mElements.get(index);
        if (oldElem == element) return this;
        List<Element> newElements = new ArrayList<>(mElements);
        newElements.set(index, element);
        return with(mValidators, newElements);
    }

    public FormState removeElement(int index) {
        List<Element> newElements = new ArrayList<>(mElements);
        newElements.remove(index);
        return with(mValidators, newElements);
    }

    public FormState removeElement(String name) {
        Element elem = mElementsMap.get(name);
        return removeElement(elem);
    }

    public FormState removeElement(Element element) {
        if (element == null) return this;
        List<Element> newElements = new ArrayList<>(mElements);
        // Removes the first entry equal to the element; if none matches, this state is returned.
        boolean changed = newElements.remove(element);
        return changed ? with(mValidators, newElements) : this;
    }
}
