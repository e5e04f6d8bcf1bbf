/*
 * A channel exception with no message or cause, reused as one shared instance whenever an idle
 * channel is closed.
 */
package com.lorrirel.netty_smm.utils;

import io.netty.channel.ChannelException;

public class IdleTimeoutException extends ChannelException {
	private static final long serialVersionUID = 1409652735971078629L;

	public static final IdleTimeoutException INSTANCE = new IdleTimeoutException();

	protected IdleTimeoutException() {
		super();
	}
}
