/*
 * Function that takes a raw Field and returns an Element.
 */
package com.lorrirel.forms;

public interface FieldMapFunc {
	Element mapField(Field field);
}
