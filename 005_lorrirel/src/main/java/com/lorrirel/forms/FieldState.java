/*
 * Immutable per-field state holding the validator list, the pristine flag and the current value,
 * with a required flag derived from the validators. Setters return this when nothing changes,
 * which lets Field detect no-ops by reference. Otherwise they build a new state, and its
 * constructor recomputes the required flag from the new list.
 */
package com.lorrirel.forms;

import com.lorrirel.forms.validation.FieldValidator;
import com.lorrirel.forms.validators.Required;

import java.io.Serializable;
import java.util.List;

public class FieldState<V> implements Serializable {

	private final List<FieldValidator<? super V>> mValidators;
	private final boolean mPristine;
	private boolean mRequired;
	private final V mValue;
	
	public FieldState(
			List<FieldValidator<? super V>> validators, 
			boolean pristine,
			V value) {
		mValidators = validators;
		mPristine = pristine;
		// Required is true when any validator's class is Required or a subclass of it, so adding
		// or removing such a validator changes isRequired.
		mRequired = containsRequiredValidator(validators);
		mValue = value;
	}

	private static <V> boolean containsRequiredValidator(List<FieldValidator<? super V>> validators) {
		for (FieldValidator<? super V> v : validators) {
			if (Required.class.isAssignableFrom(v.getClass())) {
				return true;
			}
		}
		return false;
	}
	
	public List<FieldValidator<? super V>> getValidators() {
		return mValidators;
	}

	public boolean isPristine() {
		return mPristine;
	}

	public V getValue() {
		return mValue;
	}

	public FieldState<V> setValidators(List<FieldValidator<? super V>> validators) {
		// List equality compares validators in order, so the same validators in a new order still
		// count as a change.
		if (mValidators == validators || (mValidators != null && mValidators.equals(validators))) {
			return this;
		}
		return new FieldState(validators, mPristine, mValue);
	}
	
	public FieldState<V> setPristine(boolean pristine) {
		if (mPristine == pristine) {
			return this;
		}
		return new FieldState(mValidators, pristine, mValue);
	}

	public FieldState<V> setValue(V value, boolean unsetPristine) {
		// For example, setValue(sameValue, true) on a pristine state still returns a new state
		// whose pristine flag is false; with false, the pristine flag is kept as it is.
		boolean pristine = unsetPristine ? false : mPristine;
		if ((mValue == value || (mValue != null && mValue.equals(value))) && mPristine == pristine) {
			return this;
		}
		return new FieldState(mValidators, pristine, value);
	}

	public boolean isRequired() {
		return mRequired;
	}
}
