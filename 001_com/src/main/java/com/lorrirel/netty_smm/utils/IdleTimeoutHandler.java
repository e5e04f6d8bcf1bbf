/*
 * Closes a channel once it has seen neither reads nor writes for the given time. Before closing,
 * it passes a shared IdleTimeoutException down the pipeline as an exception event.
 */
package com.lorrirel.netty_smm.utils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class IdleTimeoutHandler extends IdleStateHandler {
	private boolean closed;

	public IdleTimeoutHandler(int timeoutSeconds) {
		this(timeoutSeconds, TimeUnit.SECONDS);
	}

	public IdleTimeoutHandler(long timeout, TimeUnit unit) {
		// Reader and writer times of zero disable those checks, so only the combined all-idle
		// event is raised.
		super(0, 0, timeout, unit);
	}

	@Override
	protected final void channelIdle(ChannelHandlerContext ctx,
	                           IdleStateEvent evt) throws Exception {
		assert evt.state() == IdleState.ALL_IDLE;
		idleTimeOut(ctx);
	}

	protected void idleTimeOut(ChannelHandlerContext ctx) throws Exception {
		// The flag stops repeated idle events from firing the exception and the close more than
		// once per handler.
		if (!closed) {
			ctx.fireExceptionCaught(IdleTimeoutException.INSTANCE);
			ctx.close();
			closed = true;
		}
	}
}
