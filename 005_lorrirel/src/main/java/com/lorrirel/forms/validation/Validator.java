package com.lorrirel.forms.validation;

import java.io.Serializable;

/**
 * Interface for all validators. This in itself has no functional use other than
 * being a common ancestor for other validators.
 * <p>
 * Validators must implement the sub-interface {@link FieldValidator} or 
 * {@link FormValidator} that handle the essential validation routines.
 */
public interface Validator extends Serializable {
    
}
