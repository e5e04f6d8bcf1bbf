/*
 * Header-only view of a message: its MessageHeader plus the PartHeader of each part, without any
 * part data. The factories follow the same rules as Message's: a null or empty message header
 * becomes the empty one, a null or empty part list becomes an empty list, and both empty gives the
 * shared EMPTY.
 */
package com.lorrirel.netty_smm.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Headers of one message and its parts
 */
public class MessageHeaders {
    private static final MessageHeaders EMPTY = new MessageHeaders(MessageHeader.empty(), Collections.emptyList());
    private final MessageHeader mMessage;
    private final List<PartHeader> mParts;
    
    private MessageHeaders(MessageHeader message, List<PartHeader> parts) {
        mMessage = message;
        mParts = parts;
    }

    public static MessageHeaders with(MessageHeader message, List<PartHeader> parts) {
        if (parts == null || parts.isEmpty()) {
            return messageOnly(message);
        }
        if (message == null || message.isEmpty()) {
            return partsOnly(parts);
        }

        return new MessageHeaders(message, parts);
    }

    public static MessageHeaders messageOnly(MessageHeader message) {
        if (message == null || message.isEmpty()) {
            return MessageHeaders.empty();
        }

        return new MessageHeaders(message, MessageHeaders.EMPTY.mParts);
    }

    public static MessageHeaders partsOnly(List<PartHeader> parts) {
        if (parts == null || parts.isEmpty()) {
            return MessageHeaders.empty();
        }

        return new MessageHeaders(MessageHeaders.EMPTY.mMessage, parts);
    }

    public static MessageHeaders empty() {
        return EMPTY;
    }
    
    /**
     * A null message yields EMPTY. Otherwise each part header goes in order into a new list sized
     * to the part count, and the result is normalised by with: a message with an empty header and
     * two parts becomes a partsOnly value with two headers.
     */
    public static MessageHeaders from(Message msg) {
        if (msg == null) return empty();
        
        MessageHeader message = msg.getHeader();
        List<PartHeader> parts = new ArrayList<>(msg.getPartsCount());
        
        for (Part p : msg.getParts()) {
            parts.add(p.getHeader());
        }
        
        return with(message, parts);
    }
    
    public boolean isEmpty() {
        return mMessage.isEmpty() && mParts.isEmpty();
    }

    public MessageHeader getMessage() {
        return mMessage;
    }

    public List<PartHeader> getParts() {
        return mParts;
    }

    public boolean hasParts() {
        return !mParts.isEmpty();
    }

    public int getPartsCount() {
        return mParts.size();
    }

    /**
     * Example: part headers of length 10 and 0 sum to 10, counted in a long.
     */
    public long getPartsLength() {
        long sum = 0;
        for (PartHeader p : mParts) {
            sum += p.getLength();
        }
        return sum;
    }
}
