package com.lorrirel.forms;

import com.lorrirel.forms.validation.FieldValidator;
import com.lorrirel.forms.validation.FormValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Utilities for form creation.
 */
public class FormUtils {
    /**
     * Convenience method for element list creation.
     *
     * @param elements elements to add
     * @return list of elements given as parameters
     */
    public static List<Element> elements(Element... elements) {
        // Arrays.asList gives a fixed-size list backed by the array. form() copies it, so the form
        // never shares this list.
        return Arrays.asList(elements);
    }

    /**
     * Convenience method for form list creation.
     *
     * @param forms forms to add
     * @return list of forms given as parameters
     */
    public static List<Form> forms(Form... forms) {
        return Arrays.asList(forms);
    }

    /**
     * Convenience method for field list creation.
     *
     * @param fields fields to add
     * @return list of fields given as parameters
     */
    public static List<Field> fields(Field... fields) {
        return Arrays.asList(fields);
    }

    /**
     * Convenience method for creating an empty form.
     *
     * @param name name of the form
     * @return new form
     */
    public static Form form(String name) {
        // Empty varargs give an empty list.
        List<Element> initialElements = elements();
        return form(name, initialElements);
    }

    /**
     * Convenience method for creating a form with initial elements.
     *
     * @param name     name of the form
     * @param elements initial elements
     * @return new form
     */
    public static Form form(String name, List<? extends Element> elements) {
        ElementState elementState = ElementState.create();
        List<FormValidator> validators = Collections.emptyList();
        // The copy is needed because FormState keeps the list it is given, and later changes by
        // the caller would slip past the name map.
        List<Element> elementList = new ArrayList<>(elements);
        FormState formState = FormState.with(validators, elementList);
        // Validated once here, so a new form carries a validation result from the start.
        return new Form(name, elementState, formState).validate();
    }

    /**
     * Convenience method for creating a field without validators and initial value.
     *
     * @param name name of the field
     * @param type type of the field
     * @param <V>  value type
     * @param <T>  type
     * @return new field
     */
    public static <V, T extends Type<V>> Field<V, T> field(String name, T type) {
        // The typed local makes the call resolve to the overload taking an initial value of type
        // V.
        V initialValue = null;
        return field(name, type, initialValue);
    }

    /**
     * Convenience method for creating a field with initial value and initial pristine state.
     *
     * @param name         name of the field
     * @param type         type of the field
     * @param initialValue initial value
     * @param <V>          value type
     * @param <T>          type
     * @return new field
     */
    public static <V, T extends Type<V>> Field<V, T> field(String name, T type, V initialValue) {
        ElementState elementState = ElementState.create();
        List<FieldValidator<? super V>> validators = Collections.emptyList();
        boolean pristine = true;
        // New fields start pristine with no validators of their own.
        FieldState<V> fieldState = new FieldState<>(validators, pristine, initialValue);
        return new Field<>(name, type, elementState, fieldState).validate();
    }

    /**
     * Enable or disable the element at given path.
     *
     * @param form    form
     * @param path    element name path (slash separated names)
     * @param enabled flag
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form
     */
    public static Form setEnabled(Form form, final String path, final boolean enabled) {
        return form.updateElement(path, new ElementMapFunc() {
            @Override
            public Element mapElement(Element element) {
                return element.setEnabled(enabled);
            }
        });
    }

    /**
     * Make the element at given path editable or not editable.
     *
     * @param form     form
     * @param path     element name path (slash separated names)
     * @param editable flag
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form
     */
    public static Form setEditable(Form form, final String path, final boolean editable) {
        return form.updateElement(path, new ElementMapFunc() {
            @Override
            public Element mapElement(Element element) {
                return element.setEditable(editable);
            }
        });
    }

    /**
     * Get the value of the field at given path. See <code>Form</code>.<code>findField(String)</code>
     * for details on path format.
     *
     * @param path path to the field
     * @param form form
     * @param <V>  value type
     * @return resulting value
     * @throws NullPointerException if there is no field at path
     */
    @SuppressWarnings("unchecked")
    public static <V> V getFieldValue(Form form, String path) {
        // Unchecked cast. A missing field makes findField return null and throws
        // NullPointerException; a wrong V surfaces as ClassCastException at the caller's
        // assignment.
        return (V) form.findField(path).getUnsafeValue();
    }

    /**
     * Get the value of the field at given path. See <code>Form</code>.<code>findField(String, Class)</code>
     * for details on path format.
     *
     * @param path      path to the field
     * @param form      form
     * @param typeClass type class
     * @param <V>       value type
     * @param <T>       type
     * @return resulting value
     * @throws NullPointerException if there is no field of given type at path
     */
    public static <V, T extends Type<V>> V getFieldValue(Form form, String path, Class<T> typeClass) {
        // A missing field or a field of another type makes findField return null, giving
        // NullPointerException.
        return form.findField(path, typeClass).getValue();
    }

    /**
     * Set the value of the field at given path, unsetting its pristine state.
     *
     * @param form     form
     * @param path     element name path (slash separated names)
     * @param newValue new value
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a field
     * @throws ClassCastException   if the value is not accepted by the field type
     * @see #setFieldValue(Form, String, Object, boolean)
     */
    public static Form setFieldValue(Form form, String path, Object newValue) {
        boolean unsetPristine = true;
        return setFieldValue(form, path, newValue, unsetPristine);
    }

    /**
     * Set the value of the field at given path (like <code>setFieldValue(Form, String, Object)</code>),
     * optionally preserving the pristine state of the field.
     *
     * @param form          form
     * @param path          element name path (slash separated names)
     * @param newValue      new value
     * @param setNotPristine false to preserve pristine state
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a field
     * @throws ClassCastException   if the value is not accepted by the field type
     * @see #setFieldValue(Form, String, Object)
     * @see Form#updateField(String, FieldMapFunc)
     */
    public static Form setFieldValue(Form form, final String path, final Object newValue, final boolean setNotPristine) {
        return form.updateField(path, new FieldMapFunc() {
            @Override
            public Element mapField(Field field) {
                // Null skips the type check. Any other value must pass acceptsValue, so a wrong
                // class is reported as ClassCastException before the raw setValue call.
                if (newValue != null && !field.getType().acceptsValue(newValue))
                    throw new ClassCastException("Value class " + newValue.getClass() + " is not compatible with field type " + field.getType());
                return field.setValue(newValue, setNotPristine);
            }
        });
    }

    /**
     * Update multiple fields at given path (like <code>setFieldValue(Form, String, Object)</code>).
     *
     * @param form        form
     * @param fieldValues field path to new value mappings
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a field
     */
    public static Form setFieldValues(Form form, Map<String, ?> fieldValues) {
        boolean unsetPristine = true;
        return setFieldValues(form, fieldValues, unsetPristine);
    }

    /**
     * Update multiple fields at given path (like <code>setFieldValue(Form, String, Object, boolean)</code>).
     *
     * @param form          form
     * @param fieldValues   field path to new value mappings
     * @param setNotPristine false to preserve pristine state
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a field
     */
    public static Form setFieldValues(Form form, Map<String, ?> fieldValues, boolean setNotPristine) {
        Form f = form;
        // Each value is applied to the result of the previous one, in the map's iteration order.
        // If one path fails, the exception discards all earlier updates, and the passed form is
        // unchanged. Each step revalidates every form along its path.
        for (Map.Entry<String, ?> e : fieldValues.entrySet()) {
            f = setFieldValue(f, e.getKey(), e.getValue(), setNotPristine);
        }
        return f;
    }

    /**
     * Update multiple fields at given path (like <code>setFieldValue(Form, String, Object)</code>).
     *
     * @param form        form
     * @param fieldValues field path to new value mappings
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a field
     */
    public static Form setFieldValues(Form form, Collection<FieldPathValue> fieldValues) {
        boolean unsetPristine = true;
        return setFieldValues(form, fieldValues, unsetPristine);
    }

    /**
     * Update multiple fields at given path (like <code>setFieldValue(Form, String, Object, boolean)</code>).
     *
     * @param form          form
     * @param fieldValues   field path to new value mappings
     * @param setNotPristine false to preserve pristine state
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a field
     */
    public static Form setFieldValues(Form form, Collection<FieldPathValue> fieldValues, boolean setNotPristine) {
        Form f = form;
        // Same chaining as the map variant, in collection iteration order.
        for (FieldPathValue e : fieldValues) {
            f = setFieldValue(f, e.getFieldPath(), e.getValue(), setNotPristine);
        }
        return f;
    }

    /**
     * Update multiple fields at given path (like <code>setFieldValue(Form, String, Object)</code>).
     *
     * @param form        form
     * @param fieldValues field path to new value mappings
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a field
     */
    public static Form setFieldValues(Form form, FieldPathValue... fieldValues) {
        boolean unsetPristine = true;
        return setFieldValues(form, fieldValues, unsetPristine);
    }

    /**
     * Update multiple fields at given path (like <code>setFieldValue(Form, String, Object, boolean)</code>).
     *
     * @param form          form
     * @param fieldValues   field path to new value mappings
     * @param setNotPristine false to preserve pristine state
     * @return updated form
     * @throws InvalidPathException if no element with path exists in form or the element is not
     *                              a field
     */
    public static Form setFieldValues(Form form, FieldPathValue[] fieldValues, boolean setNotPristine) {
        Form f = form;
        // Same chaining as the map variant, in array order.
        for (FieldPathValue e : fieldValues) {
            f = setFieldValue(f, e.getFieldPath(), e.getValue(), setNotPristine);
        }
        return f;
    }

    /**
     * Convenience method for creating field value pairs (see <code>setFieldValues()</code>).
     *
     * @param fieldPath path to the field
     * @param value     value
     * @return resulting field value pair object
     */
    public static FieldPathValue fieldValue(String fieldPath, Object value) {
        return new FieldPathValue(fieldPath, value);
    }

    /**
     * Field path to value mapping used as a parameter for <code>setFieldValues()</code>.
     */
    public static class FieldPathValue {
        /**
         * Plain holder; neither path nor value is checked until setFieldValue uses them.
         */
        private final String fieldPath;
        private final Object value;

        public FieldPathValue(String fieldPath, Object value) {
            this.fieldPath = fieldPath;
            this.value = value;
        }

        public String getFieldPath() {
            return fieldPath;
        }

        public Object getValue() {
            return value;
        }
    }
}
