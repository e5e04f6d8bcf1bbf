package com.lorrirel.forms;

import com.lorrirel.forms.validation.FormValidator;
import com.lorrirel.forms.validation.ValidationError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A form contains a list of validators and elements.
 * The system of forms and elements is typically used to build a tree structure.
 */
public class Form extends Element implements Serializable {
    /**
     * Holds the validators, the element list and the name map. The field is final and every change
     * returns a new Form, so a form instance never changes after construction.
     */
    private final FormState mFormState;

    /**
     * Construct a form with given name and state.
     *
     * @param name         name of the form. This name should be unique within the parent form if any.
     * @param elementState state of the form
     * @param formState    state of the form
     */
    protected Form(String name, ElementState elementState, FormState formState) {
        super(name, elementState);
        mFormState = formState;
    }

    /**
     * Create a new form with given name and state. (Override this if you subclass form.)
     *
     * @param name         name of the form
     * @param elementState state of the form
     * @param formState    state of the form
     * @return new form
     */
    protected Form newInstance(String name, ElementState elementState, FormState formState) {
        return new Form(name, elementState, formState);
    }

    /**
     * Copy the form with new element state. (Override this if you subclass form.)
     *
     * @param elementState new element state for the copy
     * @return new form, copy of this form
     */
    @Override
    protected Form newInstance(ElementState elementState) {
        // Only the element state is replaced; name and form state are kept. Routing through the
        // three-argument newInstance lets a subclass that overrides it keep its own type on every
        // copy.
        return newInstance(getName(), elementState, mFormState);
    }

    /**
     * Copy the form with new form state.
     *
     * @param formState new form state
     * @return new form, copy of this form
     */
    private Form newInstance(FormState formState) {
        return newInstance(getName(), getElementState(), formState);
    }

    /**
     * Returns form with given new form state. This method does not revalidate the form.
     *
     * @param formState new form state
     * @return updated form
     */
    private Form next(FormState formState) {
        // Identity check: FormState operations return the same instance when nothing changed, so
        // an operation with no effect returns this form without a copy.
        if (mFormState == formState) return this;
        return newInstance(formState);
    }

    /**
     * Returns a newly validated form instance with given form state.
     *
     * @param formState new form state
     * @return updated form
     */
    private Form nextValidate(FormState formState) {
        Form next = next(formState);
        // Only a new instance is revalidated. An unchanged form keeps its existing validation
        // result, and validation runs after the state swap so validators see the new elements.
        if (next != this) next = next.validate();
        return next;
    }

    @Override
    public boolean isForm() {
        return true;
    }

    @Override
    public Form asForm() {
        return this;
    }

    /**
     * Call this check whether all elements of the form are valid.
     *
     * @return true if all fields and forms within this form are valid
     */
    public boolean isElementsValid() {
        // An empty form counts as valid here.
        for (Element element : getElements()) {
            if (!element.isValid()) return false;
        }
        return true;
    }

    public FormState getFormState() {
        return mFormState;
    }

    /**
     * Get the list of form validators. The list is typically
     * backed by an internal form state and should not be modified.
     *
     * @return form validators (must not be modified)
     */
    public List<FormValidator> getValidators() {
        return mFormState.getValidators();
    }

    /**
     * Get the list of elements. The list is typically
     * backed by an internal form state and must not be modified.
     *
     * @return elements (must not be modified)
     */
    public List<Element> getElements() {
        return mFormState.getElements();
    }

    /**
     * Get the map of elements by name. The map is typically
     * backed by an internal form state and must not be modified.
     *
     * @return elements (map that must not be modified)
     */
    public Map<String, Element> getElementsMap() {
        return mFormState.getElementsMap();
    }

    /**
     * Returns element at given position.
     *
     * @param index position
     * @return element at position
     */
    public Element getElement(int index) {
        // List.get throws IndexOutOfBoundsException for an index outside 0..size-1, so the
        // index-based getters throw rather than return null.
        return mFormState.getElements().get(index);
    }

    /**
     * Returns element with given name.
     *
     * @param name name of the element
     * @return element or null if no such element is present
     */
    public Element getElement(String name) {
        // Lookup goes through the name map, so it reflects the last element with that name if the
        // list ever holds duplicates.
        return mFormState.getElementsMap().get(name);
    }

    /**
     * Returns typed field at given index.
     *
     * @param index     position
     * @param typeClass class of the expected type
     * @param <V>       value type
     * @param <T>       type
     * @return field or null if element at position is no field, does not exist or is not of the expected type
     */
    public <V, T extends Type<V>> Field<V, T> getField(int index, Class<T> typeClass) {
        Element elem = getElement(index);
        return elem != null ? elem.asField(typeClass) : null;
    }

    /**
     * Returns field at given index.
     *
     * @param index position
     * @return field or null if element at position is no field, does not exist
     */
    public Field<?, ?> getField(int index) {
        Element elem = getElement(index);
        return elem != null ? elem.asField() : null;
    }

    /**
     * Returns form at given index.
     *
     * @param index position
     * @return form or null if element at position is no form, does not exist
     */
    public Form getForm(int index) {
        Element elem = getElement(index);
        return elem != null ? elem.asForm() : null;
    }

    /**
     * Returns field with given name and expected type.
     *
     * @param name      name of the field
     * @param typeClass class of the expected type
     * @param <V>       value type
     * @param <T>       type
     * @return field or null if no field with given name and type of the expected type exists
     */
    public <V, T extends Type<V>> Field<V, T> getField(String name, Class<T> typeClass) {
        Element elem = getElement(name);
        return elem != null ? elem.asField(typeClass) : null;
    }

    /**
     * Returns field with given name and a wildcard type <code>T extends Type&lt;V&gt;</code>.
     *
     * @param name name of the field
     * @return field or null if no field with given name exists
     * @see #getField(int)
     */
    public Field<?, ?> getField(String name) {
        Element elem = getElement(name);
        return elem != null ? elem.asField() : null;
    }

    /**
     * Returns form with given name.
     *
     * @param name name of the form
     * @return form or null if no form with given name exists
     */
    public Form getForm(String name) {
        Element elem = getElement(name);
        return elem != null ? elem.asForm() : null;
    }

    @Override
    public Form setLabel(String label) {
        return (Form) super.setLabel(label);
    }

    @Override
    public Form setHint(String hint) {
        return (Form) super.setHint(hint);
    }

    @Override
    public Form addGroup(String group) {
        return (Form) super.addGroup(group);
    }

    @Override
    public Form removeGroup(String group) {
        return (Form) super.removeGroup(group);
    }

    @Override
    public Form setEnabled(boolean enabled) {
        return (Form) super.setEnabled(enabled);
    }

    @Override
    public Form setEnabled(boolean enabled, String group) {
        // Applies the flag to this form itself first, then pushes the same flag and group down to
        // every child. next is used, so this does not revalidate.
        Form res = (Form) super.setEnabled(enabled, group);
        FormState formState = res.getFormState();
        return res.next(formState.setElementsEnabled(enabled, group));
    }

    @Override
    public Form setEditable(boolean editable) {
        return (Form) super.setEditable(editable);
    }

    @Override
    public Form setEditable(boolean editable, String group) {
        // Same order as setEnabled(boolean, String): this form first, then each child, with no
        // revalidation.
        Form res = (Form) super.setEditable(editable, group);
        FormState formState = res.getFormState();
        return res.next(formState.setElementsEditable(editable, group));
    }


    @Override
    public Form validate() {
        return (Form) super.validate();
    }

    /**
     * Replaces the validator list with the given validator list.
     *
     * @param validators form validators
     * @return updated form (validated)
     */
    public Form setValidators(Collection<? extends FormValidator> validators) {
        // copy the passed collection into a new list
        List<FormValidator> newValidators = new ArrayList<>(validators);
        // The copy keeps later changes to the caller's collection out of the form state. An equal
        // list leaves the state unchanged, so the same form comes back without revalidation.
        return nextValidate(mFormState.setValidators(newValidators));
    }

    /**
     * Adds a validator.
     *
     * @param validator form validator to add
     * @return updated form (validated)
     */
    public Form addValidator(FormValidator validator) {
        // A copy is needed because the list from getValidators is shared with the current state
        // and must not be modified.
        List<FormValidator> newValidators = new ArrayList<>(getValidators());
        newValidators.add(validator);
        return nextValidate(mFormState.setValidators(newValidators));
    }

    /**
     * Adds multiple validators.
     *
     * @param validators form validators to add
     * @return updated form (validated)
     */
    public Form addValidators(Collection<? extends FormValidator> validators) {
        List<FormValidator> newValidators = new ArrayList<>(getValidators());
        newValidators.addAll(validators);
        return nextValidate(mFormState.setValidators(newValidators));
    }

    /**
     * Removes a validator.
     *
     * @param validator form validator to remove
     * @return updated form (validated)
     */
    public Form removeValidator(FormValidator validator) {
        List<FormValidator> newValidators = new ArrayList<>(getValidators());
        // Removes only the first equal entry. If none matches, the new list equals the old one and
        // the form is returned unchanged.
        newValidators.remove(validator);
        return nextValidate(mFormState.setValidators(newValidators));
    }

    /**
     * Add an element to end of the element list.
     *
     * @param element element
     * @return updated form
     */
    public Form addElement(Element element) {
        // FormState rejects a name already in the form with IllegalArgumentException.
        return nextValidate(mFormState.addElement(element));
    }

    /**
     * Add an element to the element list.
     *
     * @param index   index of the element
     * @param element element
     * @return updated form
     */
    public Form addElement(int index, Element element) {
        return nextValidate(mFormState.addElement(index, element));
    }

    /**
     * Replace the element with same name.
     *
     * @param element element
     * @return updated form
     */
    public Form replaceElement(Element element) {
        return replaceElement(element.getName(), element);
    }

    /**
     * Replace the element with given name.
     *
     * @param name    name of the element
     * @param element new element (or null to remove element)
     * @return updated form
     */
    public Form replaceElement(String name, Element element) {
        // A null element means removal, and an unknown name then leaves the form unchanged.
        if (element == null) return removeElement(name);
        return nextValidate(mFormState.replaceElement(name, element));
    }

    /**
     * Replace the element at given position.
     *
     * @param index   index of the element
     * @param element new element (or null to remove element)
     * @return updated form
     */
    public Form replaceElement(int index, Element element) {
        if (element == null) return removeElement(index);
        return nextValidate(mFormState.replaceElement(index, element));
    }

    /**
     * Remove the element at given position.
     *
     * @param index index of the element
     * @return updated form
     */
    public Form removeElement(int index) {
        return nextValidate(mFormState.removeElement(index));
    }

    /**
     * Remove the element with given name.
     *
     * @param name name of the element
     * @return updated form
     */
    public Form removeElement(String name) {
        return nextValidate(mFormState.removeElement(name));
    }

    /**
     * Remove the element.
     *
     * @param element element to remove
     * @return updated form
     */
    public Form removeElement(Element element) {
        return nextValidate(mFormState.removeElement(element));
    }

    @Override
    protected boolean runValidators(List<ValidationError> errors) {
        // Element validity is checked first, but every validator still runs when elements are
        // invalid, so all errors end up in the list.
        boolean valid = isElementsValid();
        for (FormValidator v : getValidators()) {
            if (!v.validate(this, errors)) valid = false;
        }
        return valid;
    }

    @Override
    protected Element findElement(String[] path, int pathIndex) {
        if (path == null) return null;
        // Once every path segment is consumed, the element reached is this form; an empty path
        // therefore returns this form.
        if (path.length == pathIndex) return this;
        String name = path[pathIndex];
        Element element = mFormState.getElementsMap().get(name);
        // Descent continues in the child with the next segment index; a missing name at any level
        // gives null.
        if (element != null) return element.findElement(path, pathIndex + 1);
        return null;
    }

    private Element findElement(String[] path) {
        return findElement(path, 0);
    }

    /**
     * Returns the element with given path or null if none exists.
     * <code>form.findElement("a/b/c")</code> is equivalent to
     * <code>form.getForm("a").getForm("b").getElement("c").</code>
     *
     * @param path element name path (slash separated names, beginning from this from form)
     * @return element or null if no such element exists
     */
    public Element findElement(String path) {
        String[] parts = splitPath(path);
        return findElement(parts);
    }

    /**
     * Find a field with given name path and type class.
     * <code><form>.findField("a/b/c", class)</code> is equivalent to
     * <code><form>.findElement("a").asForm().findElement("b").asForm().findElement("c").asField(class)</code>
     * but more efficient and more comfortable.
     *
     * @param path      element name path (slash separated names, beginning from this from form)
     * @param typeClass type class
     * @param <V>       element type
     * @param <T>       field type
     * @return field or null if no such field exists
     */
    public <V, T extends Type<V>> Field<V, T> findField(String path, Class<T> typeClass) {
        Element elem = findElement(path);
        return elem != null ? elem.asField(typeClass) : null;
    }

    /**
     * Find a field with given name path and a wildcard type <code>T extends Type&lt;V&gt;</code>.
     *
     * @param path element name path (slash separated names, beginning from this from form)
     * @return resulting field or null if no such field exists
     * @see #findField(String, Class)
     */
    public Field<?, ?> findField(String path) {
        Element elem = findElement(path);
        return elem != null ? elem.asField() : null;
    }

    /**
     * Find a form with given path.
     *
     * @param path element name path (slash separated names, beginning from this from form)
     * @return resulting form or null if no such form exists
     */
    public Form findForm(String path) {
        Element elem = findElement(path);
        return elem != null ? elem.asForm() : null;
    }

    @Override
    protected Element updateElement(final String[] path, final int pathIndex, ElementMapFunc mapFunc) {
        // The map function is applied only to the element at the end of the path. On the way back
        // up, each ancestor replaces its child by name and revalidates, so every form along the
        // path is re-created. A null result from the map function removes the element. A result
        // with another name takes the old position but is mapped under its new name.
        if (path.length == pathIndex) return mapFunc.mapElement(this);
        final String name = path[pathIndex];
        Element element = mFormState.getElementsMap().get(name);
        if (element != null) {
            Element newElem = element.updateElement(path, pathIndex + 1, mapFunc);
            return replaceElement(name, newElem);
        }
        // The message carries the whole path, not the segment that failed.
        throw new InvalidPathException("There is no element at path: " + Arrays.toString(path));
    }

    /**
     * Update an element at given path with the given map function.
     *
     * @param path    element name path (slash separated names)
     * @param mapFunc map function
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form
     */
    public Form updateElement(String path, ElementMapFunc mapFunc) {
        return updateElement(splitPath(path), mapFunc);
    }

    private Form updateElement(String[] path, ElementMapFunc mapFunc) {
        // With an empty path the map function's result is returned directly, so a result that is
        // not a Form fails this cast with ClassCastException.
        return (Form) updateElement(path, 0, mapFunc);
    }

    /**
     * Update a field of the expected type at given path with the given map function.
     *
     * @param path      element name path (slash separated names)
     * @param mapFunc   typed map function for the target field
     * @param typeClass class of the target field type
     * @param <V>       value type of the target field
     * @param <T>       type of the target field
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a field of the expected type
     * @see #updateField(String, FieldMapFunc)
     */
    public <V, T extends Type<V>> Form updateField(final String path, final Class<T> typeClass, final TypedFieldMapFunc<V, T> mapFunc) {
        return updateElement(path, new ElementMapFunc() {
            @Override
            public Element mapElement(Element element) {
                Field<V, T> field = element.asField(typeClass);
                // The type is checked before the map function runs, so the function always
                // receives a field of the expected type.
                if (field == null)
                    throw new InvalidPathException("Not a field of type " + typeClass + " at path: "
                            + Arrays.toString(Form.this.splitPath(path)));
                return mapFunc.mapField(field);
            }
        });
    }

    /**
     * Update a field at given path with the given map function.
     *
     * @param path    element name path (slash separated names)
     * @param mapFunc untyped map function for the target field
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a field
     * @see #updateField(String, Class, TypedFieldMapFunc)
     */
    public Form updateField(final String path, final FieldMapFunc mapFunc) {
        return updateElement(path, new ElementMapFunc() {
            @Override
            public Element mapElement(Element element) {
                Field field = element.asField();
                // Non-field elements, including nested forms, are rejected here.
                if (field == null)
                    throw new InvalidPathException("Not a field at path: " + Arrays.toString(Form.this.splitPath(path)));
                return mapFunc.mapField(field);
            }
        });
    }

    /**
     * Update a form at given path with the given map function.
     *
     * @param path    element name path (slash separated names)
     * @param mapFunc map function for the target form
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a form
     */
    public Form updateForm(final String path, final FormMapFunc mapFunc) {
        return updateElement(path, new ElementMapFunc() {
            @Override
            public Element mapElement(Element element) {
                Form form = element.asForm();
                // Fields are rejected here; only nested forms reach the map function.
                if (form == null)
                    throw new InvalidPathException("Not a form at path: " + Arrays.toString(Form.this.splitPath(path)));
                return mapFunc.mapForm(form);
            }
        });
    }

    @Override
    public String toString(String prefix) {
        // Each nesting level adds two spaces, and children get four more than this form. With
        // prefix "" the header has no indent, the enabled, valid and elements lines get two
        // spaces, and child headers get four.
        String subPrefix = prefix + "  ";
        String elemPrefix = subPrefix + "  ";
        StringBuilder s = new StringBuilder();
        s.append(prefix).append("FORM ").append(getName()).append(" {\n");
        s.append(subPrefix).append("enabled: ").append(isEnabled()).append("\n");
        s.append(subPrefix).append("valid: ").append(isValid()).append("\n");
        s.append(subPrefix).append("elements: ").append(getElements().size()).append(" {\n");
        for (Element element : getElements()) {
            s.append(element.toString(elemPrefix));
        }
        s.append(subPrefix).append("}\n");
        s.append(prefix).append("}").append("\n");
        return s.toString();
    }

    @Override
    public String toString() {
        return toString("");
    }
}
