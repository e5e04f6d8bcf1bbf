/*
 * Finds the header start marker in the incoming bytes, then feeds bytes to a JSON array decoder
 * capped at the configured header size and turns the finished array into MessageHeaders through
 * JsonEncoding. The state field persists across calls, so a header split over several buffers is
 * completed by later calls. Once a header is returned, the state goes back to waiting for the next
 * marker.
 */
package com.lorrirel.netty_smm.smm1;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.netty_smm.message.MessageHeaders;
import com.lorrirel.netty_smm.utils.DecoderStrictness;
import com.lorrirel.netty_smm.utils.DecoderStrictnessUtils;
import com.lorrirel.netty_smm.utils.JsonContainerDecoder;

import io.netty.buffer.ByteBuf;

public class HeadersDecoder {

    private final DecoderStrictness mStrictness;
    private final int mMaxHeaderSize;

    private final JsonEncoding mHeaderEncoding;
    private final JsonContainerDecoder mHeaderDataDecoder;

    private int mState = ST_WAIT_FOR_START;

    public HeadersDecoder(DecoderStrictness strictness, int maxHeaderSize) {
        mStrictness = strictness;
        mMaxHeaderSize = maxHeaderSize;
        mHeaderEncoding = new JsonEncoding();
        mHeaderDataDecoder = new JsonContainerDecoder(JsonContainerDecoder.Type.ARRAY, mMaxHeaderSize);
    }

    /**
     * Returns null while the marker or the full array is still missing. The marker step and the
     * data step can both run in one call, so a buffer holding both yields headers at once.
     */
    public MessageHeaders decode(ByteBuf in) throws Exception {
        if(mState == ST_WAIT_FOR_START && waitForStartMarker(in)){
            mState = ST_READ_DATA;
        }

        if(mState == ST_READ_DATA){
            return decodeHeaders(in);
        }

        return null;
    }

    private boolean waitForStartMarker(ByteBuf in) {
        return DecoderStrictnessUtils.skipUntilByteMarker(in, Smm1.HEADERS_START_MARKERS, mStrictness,false);
    }

    private MessageHeaders decodeHeaders(ByteBuf in) throws Exception {
        JsonValue headerData = mHeaderDataDecoder.decode(in);
        if(headerData != null) {
            MessageHeaders res = mHeaderEncoding.decodeMessageHeaders(headerData);
            prepareForNextHeaders();
            return res;
        }
        return null;
    }

    private void prepareForNextHeaders() {
        mState = ST_WAIT_FOR_START;
    }

    private static final int ST_WAIT_FOR_START = 0;
    private static final int ST_READ_DATA = 1;
}
