/*
 * Leaf form element holding one typed value. The value, pristine flag and per-field validators
 * live in an immutable FieldState beside the inherited ElementState. Each mutator builds a changed
 * state; if the state object differs, newInstance produces a new Field and that Field is
 * revalidated, and if not, the same Field comes back. Validation runs the type's validators and
 * then the field's own. As a leaf, it resolves a path only when the whole path has already been
 * consumed.
 */
package com.lorrirel.forms;

import com.lorrirel.forms.validation.FieldValidator;
import com.lorrirel.forms.validation.ValidationError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Field<V, T extends Type<V>> extends Element {

	/**
	 * The type sanitizes every value given to setValue and contributes its own validators, which
	 * run before the field's validators.
	 */
	private final T mType;
	private final FieldState<V> mFieldState;
	
	protected Field(String name, T type, ElementState elementState, FieldState<V> fieldState) {
		super(name, elementState);
		mType = type;
		mFieldState = fieldState;
	}

	/**
	 * Subclasses should override this method if they add new attributes.
	 * 
	 * This method is used as extension point to produce an updated copy of
	 * this Field with ElementState and FieldState.
	 * 
	 * @param elementState new element state
	 * @param fieldState new field state
	 * @return new instance
	 */
	protected Field<V, T> newInstance(String name, T type, ElementState elementState, FieldState<V> fieldState) {
		// Raw construction of a plain Field; a subclass that overrides this keeps its own class
		// across every update.
		return new Field(name, type, elementState, fieldState);
	}
	
	@Override
	protected Field<V, T> newInstance(ElementState elementState) {
		// Called by Element.next when only the element state changed; the name, type and field
		// state carry over unchanged.
		return newInstance (getName(), mType, elementState, mFieldState);
	}
	
	private Field<V, T> newInstance(FieldState<V> fieldState) {
		return newInstance(getName(), mType, getElementState(), fieldState);
	}
	
	/**
	 * Relies on FieldState returning the same instance for a no-op, so reference comparison is
	 * enough to detect change.
	 */
	private Field<V, T> next(FieldState<V> fieldState) {
		if (mFieldState == fieldState) {
			return this;
		}
		return newInstance(fieldState); 
	}

	/**
	 * Revalidates only when a new Field was built. validate itself passes through Element.next, so
	 * it may return yet another instance holding the new validity and errors.
	 */
	private Field<V, T> nextValidate(FieldState<V> fieldState) {
		Field<V, T> nextElem = next(fieldState);
		if (nextElem != this) {
			return nextElem.validate();
		}
		return nextElem;
	}
	
	@Override
	public boolean isField() { 
		return true; 
	}

	@Override
	public Field asField() {
		return this;
	}
	
	@Override
	public <V2, T2 extends Type<V2>> Field<V2, T2> asField(Class<T2> typeClass) {
		// Matches on the runtime class of the type, so a type that subclasses typeClass also
		// passes. The raw cast lets the result take the caller's generic parameters without a
		// check on V2.
		return typeClass.isAssignableFrom(getType().getClass()) ? (Field)this : null;
	}

	public T getType() {
		return mType;
	}
	
	public List<FieldValidator<? super V>> getValidators() {
		return mFieldState.getValidators();
	}
	
	public boolean isPristine() {
		return mFieldState.isPristine();
	}

	public boolean isRequired() {
		return mFieldState.isRequired();
	}

	public V getValue() {
		return mFieldState.getValue();
	}

	/**
	 * The unchecked cast is not checked here; a wrong V2 fails with ClassCastException where the
	 * caller uses the value.
	 */
	public <V2> V2 getUnsafeValue() {
		return (V2) mFieldState.getValue();
	}

	/**
	 * These casts hold because Element.next returns either this or the Field built by newInstance.
	 */
	@Override
	public Field<V, T> setLabel(String label) {
		return (Field) super.setLabel(label);
	}

	@Override
	public Field<V, T>  setHint(String hint) {
		return (Field) super.setHint(hint);
	}

	@Override
	public Field<V, T>  addGroup(String group) {
		return (Field) super.addGroup(group);
	}

	@Override
	public Field<V, T>  removeGroup(String group) {
		return (Field) super.removeGroup(group);
	}

	@Override
	public Field<V, T>  setEnabled(boolean enabled) {
		return (Field) super.setEnabled(enabled);
	}

	@Override
	public Field<V, T>  setEnabled(boolean enabled, String group) {
		return (Field) super.setEnabled(enabled, group);
	}

	@Override
	public Field<V, T>  setEditable(boolean editable, String group) {
		return (Field) super.setEditable(editable, group);
	}

	@Override
	public Field<V, T>  setEditable(boolean editable) {
		return (Field) super.setEditable(editable);
	}

	@Override
	public Field<V, T>  validate() {
		return (Field) super.validate();
	}

	public Field<V, T> setValidators(Collection<? extends FieldValidator<? super V>> validators) {
		// Copies into a new list so that later changes to the caller's collection do not reach the
		// state. An equal list in the same order leaves the field unchanged and not revalidated.
		List<FieldValidator<? super V>> newValidators = new ArrayList(validators);
		return nextValidate(mFieldState.setValidators(newValidators));
	}
	
	public Field<V, T> addValidator(FieldValidator<? super V> validator) {
		List<FieldValidator<? super V>> newValidators = new ArrayList(getValidators());
		newValidators.add(validator);
		return nextValidate(mFieldState.setValidators(newValidators));
	}
	 
	public Field<V, T> addValidators(Collection<? extends FieldValidator<? super V>> validators) {
		List<FieldValidator<? super V>> newValidators = new ArrayList(getValidators());
		newValidators.addAll(validators);
		return nextValidate(mFieldState.setValidators(newValidators));
	}

	public Field<V, T> removeValidator(FieldValidator<? super V> validator) {
		List<FieldValidator<? super V>> newValidators = new ArrayList(getValidators());
		// List.remove drops only the first equal occurrence; if the validator is absent, the list
		// equals the old one and nothing changes.
		newValidators.remove(validator);
		return nextValidate(mFieldState.setValidators(newValidators));
	}

	public Field<V, T> setPristine(boolean pristine) {
		// Revalidates on a pristine change, since the validators receive this field and may read
		// the flag.
		return nextValidate(mFieldState.setPristine(pristine));
	}

	public Field<V, T> setValue(V value) {
		return setValue(value, true);
	}

	/**
	 * With unsetPristine false, the pristine flag is left as it was; with true, it is cleared.
	 */
	public Field<V, T> setValue(V value, boolean unsetPristine) {
		// Sanitizing before the comparison means a value that sanitizes to the current one changes
		// nothing unless the pristine flag changes.
		value = mType.sanitizeValue(value);
		return nextValidate(mFieldState.setValue(value, unsetPristine));
	}

	@Override
	protected boolean runValidators(List<ValidationError> errors) {  
	    boolean valid = true;

	    // Every validator runs even after one fails, so errors collects all messages and not only
	    // the first.
	    for (FieldValidator<? super V> v : mType.getValidators()) {
			if (!v.validate(this, errors)) {
				valid = false;
			}
	    }

	    for (FieldValidator<? super V> v : getValidators()) {
			if (!v.validate(this, errors)) {
				valid = false;
			}
		}
	    
	    return valid;  
	}

	@Override
	protected Element findElement(String[] parts, int pathIndex) {
		if (parts == null) {
			return null;
		}
		// A Field has no children, so it matches only when its parents have consumed every part.
		// For example, with parts {"a","b"}, reaching this field at index 2 returns it, while
		// index 1 returns null.
		if (parts.length == pathIndex) {
			return this;
		}
		return null;
	}

	@Override
	protected Element updateElement(String[] parts, int pathIndex, ElementMapFunc mapFunc) {
		// Unlike findElement, a leftover or null path is an error here and is not reported as
		// null.
		if (parts == null || parts.length != pathIndex) {
			throw new InvalidPathException("There is no element at path: " + Arrays.toString(parts));
		}
		return mapFunc.mapElement(this);
	}

	@Override
	public String toString(String prefix) {
		// Each nesting level indents by two more spaces.
		String subPrefix = prefix + "  ";
		StringBuilder s = new StringBuilder();
		s.append(prefix).append("FIELD ").append(getName()).append(" {\n");
		s.append(subPrefix).append("enabled: ").append(isEnabled()).append("\n");
		s.append(subPrefix).append("valid: ").append(isValid()).append("\n");
		s.append(subPrefix).append("value: ").append(getValue()).append("\n");
		s.append(prefix).append("}\n");
		return s.toString();
	}

	@Override
	public String toString() {
		return toString("");
	}
}
