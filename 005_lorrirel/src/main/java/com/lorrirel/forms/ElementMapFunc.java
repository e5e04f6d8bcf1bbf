/*
 * Function that takes an Element and returns the Element that replaces it.
 */
package com.lorrirel.forms;

public interface ElementMapFunc {
	Element mapElement(Element element);
}
