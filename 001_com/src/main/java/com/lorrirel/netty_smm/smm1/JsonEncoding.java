/*
 * Converts message and part headers to and from the JSON array form in the grammar below,
 * reporting malformed input as SmmException. Encoding writes the message's custom object first,
 * but only when it is non-empty, then one entry per part. Decoding tells the two apart because
 * part headers are numbers or arrays, so a leading JSON object can only be custom headers.
 */
package com.lorrirel.netty_smm.smm1;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.netty_smm.message.MessageHeader;
import com.lorrirel.netty_smm.message.MessageHeaders;
import com.lorrirel.netty_smm.message.PartHeader;
import com.lorrirel.netty_smm.utils.SmmException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class JsonEncoding {
    /*
        messageHeaders = '[' [(customHeaders / partHeader) (',' partHeader)*] ']'
        customHeaders = json-object
        partHeader = length / '[' length [',' customHeaders] ']'
        length = unsignedInteger
     */

    public JsonArray encodeMessageHeaders(MessageHeaders headers) {
        if(headers == null){
            return null;
        }

        // Example: message custom {"a":1} and parts of length 5 (no custom) and 3 (custom {"b":2})
        // give [{"a":1},5,[3,{"b":2}]]. With no custom headers and no parts the result is [].
        final JsonArray res = JsonUtils.jsonArray();

        JsonObject custom = headers.getMessage().getCustom();
        if (custom != null && !custom.isEmpty()) {
            res.add(custom);
        }

        for (PartHeader part : headers.getParts()) {
            res.add(encodePartHeader(part));
        }
        return res;
    }

    /**
     * Both [] and [{}] decode to the shared empty instance, but [{},5] keeps a message header
     * built from the empty object. A leading object moves part decoding to start at index 1.
     */
    public MessageHeaders decodeMessageHeaders(JsonValue val) {
        if (val == null) {
            return null;
        }

        final JsonArray arr = (JsonArray) val;

        if (arr.isEmpty()) {
            return EMPTY_MESSAGE_HEADERS;
        }

        final int size = arr.size();
        final MessageHeader message;
        final List<PartHeader> parts;

        JsonValue first = arr.get(0);
        if (first instanceof JsonObject) {
            JsonObject custom = (JsonObject) first;
            if (size == 1 && custom.isEmpty()) {
                return EMPTY_MESSAGE_HEADERS;
            }
            message = MessageHeader.with(custom);
            parts = decodePartHeaders(arr, 1);
        } else {
            message = EMPTY_MESSAGE_HEADER;
            parts = decodePartHeaders(arr, 0);
        }

        return MessageHeaders.with(message, parts);
    }

    /**
     * A part with null or empty custom headers is written as a bare length, e.g. 5; otherwise it
     * is written as [length, custom], e.g. [3,{"b":2}].
     */
    private JsonValue encodePartHeader(PartHeader header) {
        final JsonObject custom = header.getCustom();
        if (custom != null && !custom.isEmpty()) {
            JsonArray res = JsonUtils.jsonArray();
            res.add(header.getLength());
            res.add(custom);
            return res;
        } else {
            return Json.value(header.getLength());
        }
    }

    /**
     * Accepts 7, [7] and [7,{...}]. Input such as [7,8], [] or a string throws SmmException,
     * through either the size switch or the type checks. Returns null only for null input.
     */
    private PartHeader decodePartHeader(JsonValue val) {
        if (val == null) {
            return null;
        }

        long length;
        JsonObject custom;

        if (val.isNumber()) {
            length = decodeNonNegativeLong(val);
            custom = null;
        } else if (val.isArray()) {
            final JsonArray arr = val.asArray();
            final int size = arr.size();
            switch (size) {
                case 1:
                    length = decodeNonNegativeLong(arr.get(0));
                    custom = null;
                    break;
                case 2:
                    length = decodeNonNegativeLong(arr.get(0));
                    custom = decodeObject(arr.get(1));
                    break;
                default:
                    throw encodingError("Invalid part header encoding: " + val);
            }
        } else {
            throw encodingError("Invalid part header encoding: " + val);
        }

        return PartHeader.with(length, custom);
    }

    /**
     * start is 0 or 1 when called from decodeMessageHeaders; a start past the end throws. Example:
     * [{"a":1},5,[3]] with start 1 gives size 2 and decodes elements 1 and 2.
     */
    private List<PartHeader> decodePartHeaders(JsonArray arr, int start) {
        final int size = arr.size() - start;
        if (size < 0) {
            throw encodingError("Invalid start=" + start + " for array size=" + arr.size() + ".");
        }
        if (size == 0) {
            return EMPTY_PART_HEADERS;
        }

        final List<PartHeader> res = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            JsonValue val = arr.get(start + i);
            PartHeader header = decodePartHeader(val);
            if (header == null) {
                throw encodingError("Invalid part header encoding: " + val);
            } else {
                res.add(header);
            }
        }

        return res;
    }

    private SmmException encodingError(String msg) {
        return new SmmException(msg);
    }

    /**
     * Rejects non-numbers and negatives, so a length of -1 throws instead of reaching PartHeader.
     */
    private long decodeNonNegativeLong(JsonValue val) {
        if (!val.isNumber()) {
            throw encodingError("Expected non negative integer: " + val);
        }
        long len = val.asLong();
        if (len < 0) {
            throw encodingError("Expected non negative integer: " + len);
        }
        return len;
    }

    private JsonObject decodeObject(JsonValue val) {
        if (!val.isObject()) {
            throw encodingError("Expected object: " + val);
        }
        return val.asObject();
    }

    /**
     * Shared by all calls; EMPTY_PART_HEADERS is the immutable list from Collections.emptyList, so
     * nothing can be added to it.
     */
    private static final MessageHeader EMPTY_MESSAGE_HEADER = MessageHeader.empty();
    private static final List<PartHeader> EMPTY_PART_HEADERS = Collections.emptyList();
    private static final MessageHeaders EMPTY_MESSAGE_HEADERS = MessageHeaders.empty();
}
