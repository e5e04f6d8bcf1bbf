package com.lorrirel.netty_smm.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charsets the SMM codecs use, as constants.
 */
public final class Charsets {
	public static final Charset US_ASCII = StandardCharsets.US_ASCII;
	public static final Charset UTF_8 = StandardCharsets.UTF_8;

	private Charsets() {
	}
}
