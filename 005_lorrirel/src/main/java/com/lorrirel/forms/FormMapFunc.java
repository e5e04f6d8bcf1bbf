package com.lorrirel.forms;

/**
 * A map func for forms. The mapping may change the type of element.
 */
public interface FormMapFunc {
    /**
     * Transforms a form into another form, i.e. a new immutable instance of form with updated state.
     *
     * @param form the current form
     * @return new form with same name and updated state
     */
    Element mapForm(Form form);
}
