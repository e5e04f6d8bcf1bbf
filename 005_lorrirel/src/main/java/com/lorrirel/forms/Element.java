package com.lorrirel.forms;

import com.lorrirel.forms.validation.ValidationError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Immutable element. Each setter returns this when nothing changes; otherwise it returns a copy
 * built by newInstance.
 */
public abstract class Element implements Serializable {

	private final String mName;
	private final ElementState mElementState;
	
	protected Element(String name, ElementState elementState) {
		mName = name;
		mElementState = elementState;
	}
	
	/**
	 * Concrete subclasses must always implement this method.
	 * 
	 * This method is used to produce an updated copy of
	 * this Element with an updated ElementState. 
	 * If the subclass defines other non-final fields, these
	 * must also be updated here.
	 * 
	 * @param elementState new element state
	 * @return new instance
	 */
	protected abstract Element newInstance(ElementState elementState);

	/**
	 * Provides information only used for generics to facilitate 
	 * type-safe access to type-dependent attributes/methods.
	 * 
	 * @return is this a form
	 */
	public boolean isForm() { return false; }

	/**
	 * Provides information only used for generics to facilitate 
	 * type-safe access to type-dependent attributes/methods.
	 * 
	 * @return is this a field
	 */
	public boolean isField() { return false; }

	/**
	 * Returns a reference to this Element with its Form type.
	 * If this Element is not a Form, then null will be returned.
	 * 
	 * @return this Element as a Form
	 */
	public Form asForm() { return null; }

	/**
	 * Returns a reference to this Element with its Field type.
	 * If this Element is not a Field, then null will be returned.
	 * 
	 * @return this Element as a Field
	 */
	public Field asField() { return null; }
	
	/**
	 * Returns a reference to this Element with its Field type.
	 * If this Element is not a Field, then null will be returned.
	 * If this Element is a Field, then its type will be checked.
	 * If the Field's type is not an instance of the given Class,
	 * then null will be returned. 
	 *
	 * @param typeClass Expected Type Class
	 * @return this Field
	 */
	public <V, T extends Type<V>> Field<V, T> asField(Class<T> typeClass) { return null; }

	public String getName() {
		return mName;
	}
	
	/**
	 * A null or empty parent yields the bare name. Parent "a.b" with name "c" gives "a.b.c".
	 */
	public String getPath(String parentPath) {
		String name = getName();
		return (parentPath == null || parentPath.equals("")) ? name : (parentPath + PATH_SEPARATOR + name);
	}
	
	public ElementState getElementState() {
		return mElementState;
	}
	
	public String getLabel() {
		return mElementState.getLabel();
	}
	
	public String getHint() {
		return mElementState.getHint();
	}
	
	public Set<String> getGroups() {
		return mElementState.getGroups();
	}
	
	public boolean isEnabled() {
		return mElementState.isEnabled();
	}

	public boolean isEditable() {
		return mElementState.isEditable();
	}

	public boolean isValid() {
		return mElementState.isValid();
	}
	
	public List<ValidationError> getValidationErrors() {
		return mElementState.getValidationErrors();
	}
	
	public Element setLabel(String label) {
		return next(mElementState.setLabel(label));
	}

	public Element setHint(String hint) {
		return next(mElementState.setHint(hint));
	}

	public Element addGroup(String group) {
		return next(mElementState.addGroup(group));
	}

	public Element removeGroup(String group) {
		return next(mElementState.removeGroup(group));
	}
	
	public Element setEnabled(boolean enabled) {
		// Revalidates only when the state really changed. Disabling therefore clears errors, and
		// enabling runs the validators again.
		Element nextElem = next(mElementState.setEnabled(enabled));
		if (nextElem != this) {
			return nextElem.validate();
		}
		return nextElem;
	}

	public Element setEnabled(boolean enabled, String group) {
		// No-op unless this element belongs to the group.
		if (mElementState.getGroups().contains(group)) {
			return setEnabled(enabled);
		}
		return this;
	}

	public Element setEditable(boolean editable) {
		Element nextElem = next(mElementState.setEditable(editable));
		if (nextElem != this) {
			return nextElem.validate();
		}
		return nextElem;
	}

	public Element setEditable(boolean editable, String group) {
		if (mElementState.getGroups().contains(group)) {
			return setEditable(editable);
		}
		return this;
	}

	/**
	 * Explicitly trigger the validation process for this Element. 
	 * Component Elements will propagate this request to all children.
	 */
	public Element validate() {
		// A fresh list on every run, so errors from an earlier validation never carry over.
		List<ValidationError> errors = new ArrayList();
		boolean valid = true;
		// A disabled element skips its validators and is stored as valid with no errors.
		if (isEnabled()) {
			valid = runValidators(errors);
		}
	    
		// If validity and errors equal the stored ones, the element itself is returned, so
		// repeated validation allocates nothing.
		return next(mElementState.setValidationResult(valid, errors));
	}
	
	/**
	 * Subclasses, especially primitive Elements, should implement
	 * this method to perform validation activity. 
	 * 
	 * @param errors container to receive validation errors
	 * @return for primitive Elements; are they valid? for component Elements; are ALL their children valid?
	 */
	protected abstract boolean runValidators(List<ValidationError> errors);

	private static final String PATH_SEPARATOR = ".";
	/**
	 * Quoted so the separator matches literally rather than as the regex "any character".
	 */
	private static final String PATH_SEPARATOR_REGEX = Pattern.quote(PATH_SEPARATOR);
	
	/**
	 * Splits "a.b" into ["a", "b"]. String.split drops trailing empty parts, so "a.b." also gives
	 * ["a", "b"]. A null or empty path throws InvalidPathException.
	 */
	protected String[] splitPath(String path) {
		String[] parts = null;
		if (path != null) {
			parts = path.split(PATH_SEPARATOR_REGEX);
			if (parts.length == 1 && parts[0].equals("")) {
				parts = null;
			}
		}
		if (parts == null) {
			throw new InvalidPathException("Given path must not be null or empty string.");
		}
		return parts;
	}
	
	/**
	 * Retrieve the Element at the given relative path from this Element.
	 * If this Element is the Element indicated by the path, then this
	 * Element is returned.
	 * Note that a path is always relative to the current path offset.
	 * 
	 * @param parts tokenized path
	 * @param pathIndex current offset into path
	 * @return element at the given path
	 */
	protected abstract Element findElement(String[] parts, int pathIndex);

	/**
	 * Apply a transformation to the Element at the given relative path in this Element.
	 * If this Element is the Element indicated by the path, then the
	 * transformation is applied to this Element.
	 * Note that a path is always relative to the current path offset.
	 * 
	 * @param parts tokenized path
	 * @param pathIndex current offset into path
	 * @param mapFunc transformation function 
	 * @return updated element
	 */
	protected abstract Element updateElement(String[] parts, int pathIndex, ElementMapFunc mapFunc);

	/**
	 * Compares by identity. ElementState setters return the same instance when a value is
	 * unchanged, so a no-op change returns this and creates no copy.
	 */
	private Element next(ElementState elementState) {
		if (mElementState == elementState) {
			return this;
		}
		return newInstance(elementState); 
	}

	public abstract String toString(String prefix);
}
