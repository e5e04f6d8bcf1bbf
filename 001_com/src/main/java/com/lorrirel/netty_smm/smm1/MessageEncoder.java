/*
 * Netty outbound encoder that splits a Message into a sequence of outgoing objects. The header
 * array comes first as a JSON string. Then each part with data adds the part start marker,
 * followed by the data as a byte array or, for a part on disk, a ChunkedNioFile for
 * ChunkedWriteHandler to stream. This order matches what MessageDecoder reads.
 */
package com.lorrirel.netty_smm.smm1;

import com.eclipsesource.json.JsonArray;
import com.lorrirel.netty_smm.message.InMemoryPart;
import com.lorrirel.netty_smm.message.Message;
import com.lorrirel.netty_smm.message.MessageHeaders;
import com.lorrirel.netty_smm.message.OnDiskPart;
import com.lorrirel.netty_smm.message.Part;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.netty.handler.stream.ChunkedNioFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MessageEncoder extends MessageToMessageEncoder<Message> {

    private final JsonEncoding mJsonEncoding = new JsonEncoding();

    @Override
    protected void encode(ChannelHandlerContext ctx, Message msg, List<Object> out) throws Exception {
        encodeHeaders(ctx, msg, out);
        encodeParts(ctx, msg.getParts(), out);
    }

    private void encodeHeaders(ChannelHandlerContext ctx, Message msg, List<Object> out) {
        MessageHeaders headers = MessageHeaders.from(msg);
        JsonArray jsonArr = mJsonEncoding.encodeMessageHeaders(headers);
        out.add(jsonArr.toString());
    }

    private void encodeParts(ChannelHandlerContext ctx, List<? extends Part> parts, List<Object> out) throws IOException {
        for(Part p : parts){
            encodePart(ctx, p, out);
        }
    }

    /**
     * A part of length 0 or less gets no marker. This matches PartDecoder, which returns an empty
     * part for length 0 without reading any bytes.
     */
    private void encodePart(ChannelHandlerContext ctx, Part part, List<Object> out) throws IOException {
        if(part.getLength() <= 0){
            return;
        }

        out.add(Smm1.PART_START_MARKER_STRING);

        if (part instanceof OnDiskPart) {
            encodeOnDiskPartData(ctx, (OnDiskPart) part, out);
        } else if (part instanceof InMemoryPart) {
            encodeInMemoryPartData(ctx, (InMemoryPart) part, out);
        }
    }

    /**
     * The file is opened here, and its content is read in chunks as the channel writes it rather
     * than loaded into memory.
     */
    private void encodeOnDiskPartData(ChannelHandlerContext ctx, OnDiskPart part, List<Object> out) throws IOException {
        final File file = part.getData();
        ChunkedNioFile chunkedFile = new ChunkedNioFile(file);
        out.add(chunkedFile);
    }

    private void encodeInMemoryPartData(ChannelHandlerContext ctx, InMemoryPart part, List<Object> out) {
        byte[] data = part.getData();
        out.add(data);
    }
}
