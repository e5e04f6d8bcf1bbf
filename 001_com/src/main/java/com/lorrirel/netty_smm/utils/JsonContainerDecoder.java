/*
 * Finds where one complete JSON object or array ends in a growing byte buffer and parses it, so
 * decode can be called again as more bytes arrive. The container must begin at the reader index.
 * Its bytes are consumed only when the closing bracket is seen. Bracket depth treats both bracket
 * kinds alike and ignores brackets inside strings, while the JSON parser validates the text
 * itself. After any failure the decoder stays corrupted until reset().
 */
package com.lorrirel.netty_smm.utils;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class JsonContainerDecoder {
	public enum Type {
		ANY,
		OBJECT,
		ARRAY;
	}

	private static final int DEFAULT_MAX_LENGTH = 10 * 1024 * 1024;
	private static final int ST_CORRUPTED = -1;
	private static final int ST_INIT = 0;
	private static final int ST_DECODING = 1;

	private final int mMaxLength;
	private final Type mType;

	private int mState; // ST_CORRUPTED, ST_INIT or ST_DECODING
	private int mOpenBraces;
	/**
	 * Counts the bytes already scanned from the reader index, so scanning resumes where it
	 * stopped; it is also the length of the value when depth reaches zero. This only holds if the
	 * reader index does not move between calls.
	 */
	private int mCheckedBytes;
	private boolean mInsideString;

	public JsonContainerDecoder(Type type, int maxLength) {
		if (maxLength < 1) {
			throw new IllegalArgumentException("maxLength must be a positive int");
		}
		mType = type;
		mMaxLength = maxLength;
		mState = ST_INIT;
	}

	public JsonContainerDecoder(Type type) {
		this(type, DEFAULT_MAX_LENGTH);
	}

	public void reset() {
		mState = ST_INIT;
		mOpenBraces = 0;
		mCheckedBytes = 0;
		mInsideString = false;
	}

	public JsonValue decode(ByteBuf in) throws Exception  {
		if (mState == ST_CORRUPTED) {
			throw exception("corrupted");
		}

		final int readableBytes = in.readableBytes();

		for (int logicalIdx = mCheckedBytes; logicalIdx < readableBytes; ++logicalIdx) {
			++mCheckedBytes;

			// The limit counts scanned bytes, so with the default of 10485760 an unfinished
			// container is rejected on its 10485761st byte.
			if (mCheckedBytes > mMaxLength) {
				throw exception("too large (max " + mMaxLength + " bytes allowed)");
			}

			int idx = in.readerIndex() + logicalIdx;
			byte c = in.getByte(idx);

			if (mState == ST_DECODING) {
				decodeByte(c, in, idx);

				// Example: for [1,{"b":"]"}] depth goes to 2 at '{' and back to 1 at '}', and the
				// ']' inside the string is skipped. Zero is reached only at the thirteenth byte,
				// so all 13 bytes are read and parsed.
				if (mOpenBraces == 0) {
					try {
						byte[] jsonBytes = new byte[mCheckedBytes];
						in.readBytes(jsonBytes);

						String jsonString = new String(jsonBytes, Charsets.UTF_8);

						JsonValue value = Json.parse(jsonString);
						reset();
						return value;
					} catch (Exception e) {
						mState = ST_CORRUPTED;
						throw exception("invalid json", e);
					}
				}
			} else {
				if (((mType == Type.ANY) || (mType == Type.OBJECT)) && (c == (byte) '{')) {
					mOpenBraces = 1;
					mState = ST_DECODING;
				} else if (((mType == Type.ANY) || (mType == Type.ARRAY)) && (c == (byte) '[')) {
					mOpenBraces = 1;
					mState = ST_DECODING;
				} else {
					mState = ST_CORRUPTED;
					throw exception("invalid json at byte position " + idx + " for expected container type " + mType);
				}
			}
		}
		return null;
	}

	private void decodeByte(byte c, ByteBuf in, int idx) {
				if (((c == (byte) '{') || (c == (byte) '[')) && !mInsideString) {
					++mOpenBraces;
				} else if (((c == (byte) '}') || (c == (byte) ']')) && !mInsideString) {
					--mOpenBraces;
				} else if (c == (byte) '"') {
					if (!mInsideString) {
						mInsideString = true;
					} else {
						// Example: "a\\" has two backslashes before the closing quote, an even
						// count, so the string ends. "a\" has one, so that quote is escaped.
						int backslashCount = 0;
						// count the backslashes directly before the quote;
						// an even count means the quote is not escaped
						--idx;
						while ((idx >= 0) && (in.getByte(idx) == (byte) '\\')) {
							++backslashCount;
							--idx;
						}
						if ((backslashCount % 2) == 0) {
							mInsideString = false;
						}
					}
				}
	}

	private Exception exception(String reason) {
		return exception(reason, null);
	}

	private Exception exception(String reason, Throwable cause) {
		return new IOException("Unable to decode json container (type=" + mType + ") from byte stream: " + reason, cause);
	}

}
