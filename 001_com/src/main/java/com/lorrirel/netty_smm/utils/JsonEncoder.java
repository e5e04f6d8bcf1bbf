/*
 * A stateless outbound handler, marked sharable, that writes each JsonValue as its toString text
 * in UTF-8, wrapped in a buffer without copying the byte array.
 */
package com.lorrirel.netty_smm.utils;

import com.eclipsesource.json.JsonValue;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.nio.charset.Charset;
import java.util.List;

@ChannelHandler.Sharable
public class JsonEncoder extends MessageToMessageEncoder<JsonValue> {
	private static final Charset CHARSET = Charset.forName("UTF-8");

	public JsonEncoder() {
		super(JsonValue.class);
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, JsonValue msg, List<Object> out) throws Exception {
		out.add(Unpooled.wrappedBuffer(msg.toString().getBytes(CHARSET)));
	}
}
