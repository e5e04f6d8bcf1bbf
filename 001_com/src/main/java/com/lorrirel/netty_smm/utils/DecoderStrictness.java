/*
 * Levels of how much input a decoder tolerates before a marker.
 */
package com.lorrirel.netty_smm.utils;

public enum DecoderStrictness {
	STRICT,
	IGNORE_WHITESPACE,
	IGNORE_NOISE;
}
