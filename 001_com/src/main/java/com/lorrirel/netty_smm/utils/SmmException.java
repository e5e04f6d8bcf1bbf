/*
 * An unchecked exception carrying a message and, optionally, the cause behind it.
 */
package com.lorrirel.netty_smm.utils;

public class SmmException extends RuntimeException {
	public SmmException(String message) {
		super(message);
	}

	public SmmException(String message, Throwable cause) {
		super(message, cause);
	}
}
