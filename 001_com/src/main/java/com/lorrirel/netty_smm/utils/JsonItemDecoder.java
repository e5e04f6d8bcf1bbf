/*
 * Turns a byte stream into typed items, one JSON container at a time. decode first skips input up
 * to a start bracket, tolerating or rejecting the bytes before it according to the strictness. It
 * then feeds the buffer to a JsonContainerDecoder until a whole value is parsed, converts that
 * value with the supplied callback and starts over. It returns null while more bytes are needed,
 * so a caller can invoke it on every read. The static factories tie the container type to the
 * callback's parameter type, which keeps the unchecked casts consistent.
 */
package com.lorrirel.netty_smm.utils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.netty_smm.utils.JsonContainerDecoder.Type;

import io.netty.buffer.ByteBuf;

public class JsonItemDecoder<T> {
	public interface DecodeItem<T, D> {
		public T decodeItem(D data) throws Exception;
	}

	private final DecoderStrictness mStrictness;
	/**
	 * Stored with a wildcard; the factory that chose mType fixes which JsonValue subtype the
	 * callback accepts.
	 */
	private final DecodeItem<T, ? extends JsonValue> mDecodeItem;

	private static final byte[] START_MARKERS_ARRAY = new byte[] { '[' };
	private static final byte[] START_MARKERS_OBJECT = new byte[] { '{' };
	private static final byte[] START_MARKERS_ANY = new byte[] { '[', '{' };

	private final Type mType;
	private final JsonContainerDecoder mDataDecoder;
	private final byte[] mStartMarkers;

	private static final int ST_WAIT_FOR_START = 0;
	private static final int ST_DECODING = 1;
	private int mState = ST_WAIT_FOR_START;


	private JsonItemDecoder(DecoderStrictness strictness, Type type, DecodeItem<T, ? extends JsonValue> decodeItem) {
		mStrictness = strictness;
		mType = type;
		mDecodeItem = decodeItem;
		mDataDecoder = new JsonContainerDecoder(type);
		mStartMarkers = getStartMarkers(type);
	}

	public static <T> JsonItemDecoder<T> fromArrayOrObject(DecoderStrictness strictness, DecodeItem<T, JsonValue> decodeItem) {
		return new JsonItemDecoder<T>(strictness, Type.ANY, decodeItem);
	}

	public static <T> JsonItemDecoder<T> fromArray(DecoderStrictness strictness, DecodeItem<T, JsonArray> decodeItem) {
		return new JsonItemDecoder<T>(strictness, Type.ARRAY, decodeItem);
	}

	public static <T> JsonItemDecoder<T> fromObject(DecoderStrictness strictness, DecodeItem<T, JsonObject> decodeItem) {
		return new JsonItemDecoder<T>(strictness, Type.OBJECT, decodeItem);
	}

	private byte[] getStartMarkers(Type type) {
		switch(type) {
			case ARRAY:
				return START_MARKERS_ARRAY;
			case OBJECT:
				return START_MARKERS_OBJECT;
			default:
				return START_MARKERS_ANY;
		}
	}

	public T decode(ByteBuf in) throws Exception {
		if (mState == ST_WAIT_FOR_START) {
			// The start bracket is left in the buffer because the container decoder expects it as
			// its first byte.
			if (waitForStartMarker(in)) {
				mState = ST_DECODING;
			}
		}

		// This is not an else, so once the marker is found, decoding begins on the same buffer in
		// the same call.
		if (mState == ST_DECODING) {
			return decodeItem(in);
		}
		return null;
	}

	private boolean waitForStartMarker(ByteBuf in) {
		return DecoderStrictnessUtils.skipUntilByteMarker(in, mStartMarkers, mStrictness, false);
	}

	private T decodeItem(ByteBuf in) throws Exception {
		JsonValue res = mDataDecoder.decode(in);

		if (res != null) {
			T item = decodeItem(res);
			// This runs only after the callback returns; the container decoder has already reset
			// itself before handing back the value.
			reset();
			return item;
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private T decodeItem(JsonValue json) throws Exception {
		switch(mType) {
			case ARRAY:
				// asArray and asObject match because the container decoder was built with the same
				// type, so only '[' or '{' can start the value.
				return ((DecodeItem<T, JsonArray>)mDecodeItem).decodeItem(json.asArray());
			 case OBJECT:
				return ((DecodeItem<T, JsonObject>)mDecodeItem).decodeItem(json.asObject());
			 default:
				 return ((DecodeItem<T, JsonValue>)mDecodeItem).decodeItem(json);
		}
	}

	private void reset() {
		mState = ST_WAIT_FOR_START;
		mDataDecoder.reset();
	}
}
