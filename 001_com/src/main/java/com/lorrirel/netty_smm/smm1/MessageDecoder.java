/*
 * Netty inbound decoder that turns a byte stream into one DecodedMessage per message. It
 * alternates between a header phase, driven by HeadersDecoder, and a part phase, in which one
 * PartDecoder is prepared again for each part header in turn. Finished parts collect in a list,
 * and temporary files for large parts go into a ManagedFiles created for each message. The fields
 * keep the message in progress between calls, so the input may arrive split at any point.
 */
package com.lorrirel.netty_smm.smm1;

import com.lorrirel.netty_smm.message.DecodedMessage;
import com.lorrirel.netty_smm.message.Message;
import com.lorrirel.netty_smm.message.MessageHeader;
import com.lorrirel.netty_smm.message.MessageHeaders;
import com.lorrirel.netty_smm.message.Part;
import com.lorrirel.netty_smm.message.PartHeader;
import com.lorrirel.netty_smm.utils.DecoderStrictness;
import com.lorrirel.netty_smm.utils.ManagedFiles;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageDecoder extends ByteToMessageDecoder {

    private final File mTempFilesDir;
    private final HeadersDecoder mHeadersDecoder;
    private final PartDecoder mPartDecoder;

    private int mState = ST_HEADERS;

    private MessageHeaders mHeaders;
    private ManagedFiles mManagedFiles;

    private List<Part> mParts;

    private int mPartCount;
    private int mPartIndex;

    public MessageDecoder(DecoderStrictness strictness, File tempFilesDir, int maxHeaderSize, int maxInMemoryPartSize) {
        mTempFilesDir = tempFilesDir;
        mHeadersDecoder = new HeadersDecoder(strictness, maxHeaderSize);
        mPartDecoder = new PartDecoder(strictness, maxInMemoryPartSize);
    }

    /**
     * The part check follows the header check without returning, so headers and parts that arrive
     * in one buffer are handled in the same call.
     */
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if (mState == ST_HEADERS) {
            decodeHeader(ctx, in, out);
        }

        if (mState == ST_PARTS) {
            decodeParts(ctx, in, out);
        }
    }

    @Override
    protected void handlerRemoved0(ChannelHandlerContext ctx) throws Exception {
        // Also runs when the channel closes, so the file of a part still being received is closed.
        mPartDecoder.reset();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        ctx.close();
    }

    private void decodeHeader(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        MessageHeaders headers = mHeadersDecoder.decode(in);
        if (headers != null) {
            prepeareForParts(headers);
        }
    }

    /**
     * Stops at the first null from PartDecoder and keeps the index, so the next call resumes that
     * same part.
     */
    private void decodeParts(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // Decodes every part that is there, so a last part of length 0 needs no further bytes.
        while (mPartIndex < mPartCount) {
            Part part = mPartDecoder.decode(in);
            if (part == null) {
                break;
            }
            mParts.add(part);
            prepeareForNextPart();
        }

        // Also true right after headers with zero parts: a count of 0 leaves the index at 0, so a
        // message with no parts is emitted at once.
        if(mPartIndex == mPartCount){
            emitDecodedMessage(ctx, out);
        }
    }

    /**
     * The ManagedFiles goes out with the message. The fields are then cleared, so the decoder
     * keeps no reference to the emitted parts or files.
     */
    private void emitDecodedMessage(ChannelHandlerContext ctx, List<Object> out) {
        MessageHeader header = mHeaders.getMessage();
        Message message = Message.with(header, mParts);
        DecodedMessage decodedMessage = new DecodedMessage(message, mManagedFiles);
        out.add(decodedMessage);
        prepeareForNextMessage();
    }

    private void prepeareForNextMessage() {
        mState = ST_HEADERS;
        mHeaders = null;
        mManagedFiles = null;
        mParts = null;
        mPartCount = 0;
        mPartIndex = -1;
    }

    /**
     * The index starts at -1 so that prepeareForNextPart moves it to 0 and prepares the decoder
     * for the first part header.
     */
    private void prepeareForParts(MessageHeaders headers) {
        mState = ST_PARTS;
        mHeaders = headers;
        mManagedFiles = new ManagedFiles(mTempFilesDir);
        mParts = new ArrayList<>();
        mPartCount = headers.getPartsCount();
        mPartIndex = -1;
        prepeareForNextPart();
    }

    /**
     * The index never passes mPartCount, so the equality test in decodeParts holds once the last
     * part is added. With two parts it goes -1, 0, 1, 2, and only 0 and 1 prepare the PartDecoder.
     */
    private void prepeareForNextPart() {
        if(mPartIndex < mPartCount){
            mPartIndex++;
        }

        if (mPartIndex < mPartCount) {
            PartHeader header = mHeaders.getParts().get(mPartIndex);
            mPartDecoder.prepare(mManagedFiles, header);
        }
    }

    private static final int ST_HEADERS = 0;
    private static final int ST_PARTS = 1;
}
