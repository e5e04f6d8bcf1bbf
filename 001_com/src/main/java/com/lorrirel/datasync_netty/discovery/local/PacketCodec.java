/*
 * Turns discovery packets into the text carried in each datagram, and back again. Each packet is a
 * type prefix followed by a JSON object. Questions and answers have different prefixes, and both
 * carry the peer id, sync port and encryption flag as fields. The shared client-only question is
 * written as an empty object. Decoding tries the question prefix first and then the answer prefix,
 * and returns null for anything unknown or malformed, so callers only need a null check.
 */
package com.lorrirel.datasync_netty.discovery.local;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.datasync_netty.discovery.packet.AnswerPacket;
import com.lorrirel.datasync_netty.discovery.packet.DiscoveryPacket;
import com.lorrirel.datasync_netty.discovery.packet.QuestionPacket;

import java.nio.charset.Charset;

class PacketCodec {

    /**
     * PacketReceiver decodes the datagram bytes with this charset.
     */
    public static final Charset CHARSET = Charset.forName("UTF-8");

    private static final class Type {
        private static final String question = "Hi?";
        private static final String answer = "Hi!";
    }

    private static final class Field {
        private static final String peerId = "pid";
        private static final String syncPort = "port";
        private static final String syncEncrypted = "enc";
    }

    PacketCodec() {
    }

    String encodePacket(DiscoveryPacket packet) {
        if (packet instanceof QuestionPacket)
            return createTypedJson(Type.question, encodeQuestion((QuestionPacket)packet));
        if (packet instanceof AnswerPacket)
            return createTypedJson(Type.answer, encodeAnswer((AnswerPacket)packet));
        // Packet types other than question and answer encode to null.
        return null;
    }

    DiscoveryPacket decodePacket(String data) {
        JsonObject obj;
        if (null != (obj = parseTypedJson(Type.question, data)))
            return decodeQuestion(obj);
        if (null != (obj = parseTypedJson(Type.answer, data)))
            return decodeAnswer(obj);
        return null;
    }

    private JsonObject encodeQuestion(QuestionPacket p) {
        JsonObject obj = JsonUtils.jsonObject();
        // An identity check: only the shared constant is sent as an empty object, and
        // decodeQuestion maps an empty object back to that same instance.
        if (p == QuestionPacket.CLIENT_ONLY_QUESTION) {
            return obj;
        }
        obj.set(Field.peerId, p.getPeerId().toString());
        obj.set(Field.syncPort, p.getSyncPort());
        obj.set(Field.syncEncrypted, p.isSyncEncrypted());
        return obj;
    }

    private JsonObject encodeAnswer(AnswerPacket p) {
        JsonObject obj = JsonUtils.jsonObject();
        obj.set(Field.peerId, p.getPeerId().toString());
        obj.set(Field.syncPort, p.getSyncPort());
        obj.set(Field.syncEncrypted, p.isSyncEncrypted());
        return obj;
    }

    private QuestionPacket decodeQuestion(JsonObject obj) {
        try {
            if (obj.isEmpty()) {
                return QuestionPacket.CLIENT_ONLY_QUESTION;
            }

            PeerId peerId = PeerId.fromString(JsonUtils.getString(obj, Field.peerId));
            int syncPort = checkPort(JsonUtils.getInteger(obj, Field.syncPort));
            // The encryption flag defaults to false when it is absent.
            boolean syncEncrypted = JsonUtils.getBoolean(obj, Field.syncEncrypted, false);

            return new QuestionPacket(peerId, syncPort, syncEncrypted);
        } catch (Exception e) {
            return null;
        }
    }

    private AnswerPacket decodeAnswer(JsonObject obj) {
        try {
            PeerId peerId = PeerId.fromString(JsonUtils.getString(obj, Field.peerId));
            int syncPort = checkPort(JsonUtils.getInteger(obj, Field.syncPort));
            boolean syncEncrypted = JsonUtils.getBoolean(obj, Field.syncEncrypted, false);

            return new AnswerPacket(peerId, syncPort, syncEncrypted);
        } catch (Exception e) {
            return null;
        }
    }

    private static int checkPort(int port) {
        // Accepts 1 to 65535. For example, 0 or 70000 throws, and the decoders turn that into
        // null.
        if (port < 1 || port > 0xFFFF) {
            throw new IllegalArgumentException("port out of range: " + port);
        }
        return port;
    }

    private String parseTypedData(String type, String packet) {
        if (packet == null)
            return null;

        // Only a prefix match is checked. For "Hi!{...}" tried with the question prefix "Hi?",
        // this returns null, so decodePacket moves on to the answer prefix.
        return packet.startsWith(type) ? packet.substring(type.length()) : null;
    }

    private JsonObject parseTypedJson(String type, String packet) {
        String data = parseTypedData(type, packet);
        try {
            // A null from parseTypedData makes the parse throw. So a wrong prefix, bad JSON and a
            // JSON value that isn't an object all come back as null.
            return Json.parse(data).asObject();
        } catch (Exception e) {
            return null;
        }
    }

    private String createTypedJson(String type, JsonObject obj) {
        // Builds the wire text from the prefix and JsonObject's JSON text, for example
        // Hi!{"pid":"…","port":4000,"enc":true}.
        return type + obj;
    }

}
