/*
 * Immutable message value made of a MessageHeader and a list of parts. The factories turn a null
 * or empty header into the empty header and a null or empty list into an empty list. A message
 * with neither is the single shared EMPTY instance.
 */
package com.lorrirel.netty_smm.message;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds one message with its optional parts.
 */
public class Message {
    /**
     * partsOnly and headerOnly reuse its header and list as the empty pieces.
     */
    private static final Message EMPTY = new Message(MessageHeader.empty(), Collections.emptyList());
    private final MessageHeader mHeader;
    private final List<? extends Part> mParts;
    
    private Message(MessageHeader header, List<? extends Part> parts) {
        mHeader = header;
        mParts = parts;
    }

    /**
     * Parts are checked first, so with(null, null) and with(emptyHeader, []) both return EMPTY. A
     * call with an empty header and [p] goes through partsOnly and gets the shared empty header.
     */
    public static Message with(MessageHeader header, List<? extends Part> parts) {
        if (parts == null || parts.isEmpty()) {
            return headerOnly(header);
        }
        if (header == null || header.isEmpty()) {
            return partsOnly(parts);
        }
        
        return new Message(header, parts);
    }

    public static Message with(MessageHeader header, Part... parts) {
        return with(header, Arrays.asList(parts));
    }
    
    private static Message partsOnly(List<? extends Part> parts) {
        if (parts == null || parts.isEmpty()) {
            return Message.empty();
        }
        
        return new Message(Message.EMPTY.mHeader, parts);
    }
    
    private static Message partsOnly(Part... parts) {
        return partsOnly(Arrays.asList(parts));
    }

    public static Message headerOnly(MessageHeader header) {
        if (header == null || header.isEmpty()) {
            return Message.empty();
        }
        
        return new Message(header, Message.EMPTY.mParts);
    }

    private static Message empty() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return mHeader.isEmpty() && mParts.isEmpty();
    }

    public MessageHeader getHeader() {
        return mHeader;
    }

    public List<? extends Part> getParts() {
        return mParts;
    }

    public boolean hasParts() {
        return !mParts.isEmpty();
    }

    public int getPartsCount() {
        return mParts.size();
    }
    
    /**
     * Sums the lengths declared in the part headers rather than counting data bytes; with no parts
     * the result is 0.
     */
    public long getPartsLength() {
        long sum = 0;
        for (Part p : mParts) {
            sum += p.getLength();
        }
        return sum;
    }

    @Override
    public String toString() {
        return "{parts=" + getPartsCount() + ", partsLen=" + getPartsLength() + ", header=" + getHeader() + "}";
    }
}
