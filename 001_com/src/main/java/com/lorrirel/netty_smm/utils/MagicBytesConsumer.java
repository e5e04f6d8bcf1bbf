/*
 * Checks that the buffer starts with a fixed byte sequence, comparing incrementally across calls
 * and consuming the sequence only once it is fully present. When the magic is expected, a mismatch
 * throws. Otherwise a mismatch returns true with nothing consumed, which makes the prefix
 * optional.
 */
package com.lorrirel.netty_smm.utils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.Arrays;

public class MagicBytesConsumer {
	private final byte[] mMagic;
	private final boolean mExpected;

	private int mAlreadyChecked = 0;

	public MagicBytesConsumer(byte[] magic, boolean expected) {
		mMagic = magic;
		mExpected = expected;
	}

	public boolean consumeFrom(ByteBuf in) throws Exception {
		final int readIdx = in.readerIndex();
		final int checkable = in.readableBytes();

		// mAlreadyChecked remembers how many bytes already matched, so later calls compare only
		// new bytes; a result of false means more bytes are needed.
		if (mAlreadyChecked < checkable) {
			int max = Math.min(mMagic.length, checkable);
			for (int i = mAlreadyChecked; i < max; ++i) {
				byte b = in.getByte(readIdx + i);
				if (b != mMagic[i]) {
					if (mExpected) {
						byte[] checked = new byte[max];
						in.getBytes(readIdx, checked);
						reset();
						throw new IOException("Expected magic bytes " + Arrays.toString(mMagic) + ", but found " + Arrays.toString(checked));
					} else {
						reset();
						return true;
					}
				}
			}
			mAlreadyChecked = max;
		}

		if (mAlreadyChecked == mMagic.length) {
			in.skipBytes(mAlreadyChecked);
			reset();
			return true;
		}
		return false;
	}

	private void reset() {
		mAlreadyChecked = 0;
	}
}
