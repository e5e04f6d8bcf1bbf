/*
 * Scans a Netty buffer from its reader index for the first byte in a marker set. The bytes before
 * that marker are rejected or tolerated according to a DecoderStrictness level. findByteMarker
 * only looks at the bytes, while skipUntilByteMarker also advances the reader index.
 */
package com.lorrirel.netty_smm.utils;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

public class DecoderStrictnessUtils {
	public static boolean skipUntilByteMarker(ByteBuf in, byte[] markers, DecoderStrictness strictness, boolean includingStartMarker) {
		int index = findByteMarker(in, markers, strictness);

		if (index < 0) {
			// When no marker is found, every tolerated byte is discarded, so the next call starts
			// on fresh input.
			in.skipBytes(in.readableBytes());
			return false;
		}

		if (includingStartMarker) {
			// Example: with a marker at offset 3, the reader moves past the marker when true
			// (skipping 4 bytes) or stops on it when false (skipping 3 bytes).
			in.skipBytes(index + 1);
		} else {
			in.skipBytes(index);
		}
		return true;
	}

	public static int findByteMarker(ByteBuf in, byte[] markers, DecoderStrictness strictness) {
		int start = in.readerIndex();
		int numReadable = in.readableBytes();
		for (int i = 0; i < numReadable; ++i) {
			byte c = in.getByte(start + i);
			// Markers are checked first, so a marker byte is never rejected, even when it is
			// whitespace.
			if (isMarker(markers, c)) {
				return i;
			}

			switch(c) {
				case '\r':
				case '\n':
				case '\t':
				case ' ':
					// Example: for input '  \n{' with marker '{', IGNORE_WHITESPACE returns 3. For
					// 'x{' it throws, while IGNORE_NOISE returns 1.
					if (strictness == DecoderStrictness.STRICT) {
						throw new IllegalStateException("Encountered unexpected character: " + c + " (in buffer: " + readableBuffer(in) + ")");
					}
					break;
				default:
					if (strictness != DecoderStrictness.IGNORE_NOISE) {
						throw new IllegalStateException("Encountered unexpected character: " + c + " (in buffer: " + readableBuffer(in) + ")");
					}
			}
		}
		return -1;
	}

	private static String readableBuffer(ByteBuf in) {
		byte[] raw = new byte[in.readableBytes()];
		in.getBytes(in.readerIndex(), raw);
		String text = new String(raw, Charsets.US_ASCII);
		return text + " " + Arrays.toString(raw);
	}

	private static boolean isMarker(byte[] markers, byte c) {
		for (byte marker : markers) {
			if (c == marker) {
				return true;
			}
		}
		return false;
	}
}
