/*
 * Immutable holder of an element's label, hint, groups, enabled and editable flags, validity and
 * validation errors. Each setter returns this when the new value equals the current one, and
 * otherwise returns a fresh copy that differs only in that field. Because of this, callers such as
 * Element can compare references to tell whether anything changed and skip rebuilding or
 * revalidating. Group sets are copied before they are changed, so earlier states keep their own
 * sets.
 */
package com.lorrirel.forms;

import com.lorrirel.forms.validation.ValidationError;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ElementState implements Serializable {

	private final String mLabel;
	private final String mHint;
	private final Set<String> mGroups;
	private final boolean mEnabled;
	private final boolean mEditable;
	private final boolean mValid;
	private final List<ValidationError> mValidationErrors;
	
	/**
	 * Keeps the given set and list by reference, so any later change made to them through another
	 * holder is seen through this state.
	 */
	public ElementState(
			String label,
			String hint,
			Set<String> groups,
			boolean enabled,
			boolean editable,
			boolean valid,
			List<ValidationError> validationErrors) {
		mLabel = label;
		mHint = hint;
		mGroups = groups;
		mEnabled = enabled;
		mEditable = editable;
		mValid = valid;
		mValidationErrors = validationErrors;
	}

	/**
	 * Default state: no label or hint, no groups, enabled, editable and valid, with an empty error
	 * list. The empty collections here cannot be modified.
	 */
	public static ElementState create() {
		Set<String> groups = Collections.emptySet();
		List<ValidationError> validationErrors = Collections.emptyList();
		return new ElementState(null, null, groups, true, true, true, validationErrors);
	}

	public String getLabel() {
		return mLabel;
	}
	
	public String getHint() {
		return mHint;
	}
	
	public Set<String> getGroups() {
		return mGroups;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
	
	public boolean isEditable() {
		return mEditable;
	}
	
	public boolean isValid() {
		return mValid;
	}
	
	public List<ValidationError> getValidationErrors() {
		return mValidationErrors;
	}
	
	public ElementState setLabel(String label) {
		// Null-safe equality: two nulls, or equal strings, count as no change. For example,
		// setLabel(null) on a state whose label is null returns this.
		if (mLabel == label || (mLabel != null && mLabel.equals(label))) {
			return this;
		}
		return new ElementState(label, mHint, mGroups, mEnabled, mEditable, mValid, mValidationErrors);
	}

	public ElementState setHint(String hint) {
		if (mHint == hint || (mHint != null && mHint.equals(hint))) {
			return this;
		}
		return new ElementState(mLabel, hint, mGroups, mEnabled, mEditable, mValid, mValidationErrors);
	}

	public ElementState addGroup(String group) {
		if (mGroups.contains(group)) {
			return this;
		}
		// Copies into a new HashSet instead of adding to mGroups, because the set from create()
		// cannot be modified and older states must keep their groups.
		Set<String> groups = new HashSet(mGroups);
		groups.add(group);
		return new ElementState(mLabel, mHint, groups, mEnabled, mEditable, mValid, mValidationErrors);
	}

	public ElementState removeGroup(String group) {
		if (!mGroups.contains(group)) {
			return this;
		}
		// Removing a group likewise works on a copy, and only after the contains check has ruled
		// out a no-op.
		Set<String> groups = new HashSet(mGroups);
		groups.remove(group);
		return new ElementState(mLabel, mHint, groups, mEnabled, mEditable, mValid, mValidationErrors);
	}
	
	public ElementState setEnabled(boolean enabled) {
		if (mEnabled == enabled) {
			return this;
		}
		return new ElementState(mLabel, mHint, mGroups, enabled, mEditable, mValid, mValidationErrors);
	}

	public ElementState setEditable(boolean editable) {
		if (mEditable == editable) {
			return this;
		}
		return new ElementState(mLabel, mHint, mGroups, mEnabled, editable, mValid, mValidationErrors);
	}

	public ElementState setValidationResult(boolean valid, List<ValidationError> validationErrors) {
		// List.equals compares the errors element by element in order, so a fresh list with the
		// same errors still counts as unchanged and keeps this instance.
		if (mValid == valid && mValidationErrors.equals(validationErrors)) {
			return this;
		}
		return new ElementState(mLabel, mHint, mGroups, mEnabled, mEditable, valid, validationErrors);
	}
}
