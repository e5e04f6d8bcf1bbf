/*
 * Round-trips every sync message type through the JSON codec built by DataOperations. Each message
 * is encoded, sent through text and parsed back, then decoded with the encoder's attachments. It
 * is then encoded again so the two JSON objects can be compared. The transport-specific part comes
 * from a test transport "net", whose NetCodec maps NetInfo to an object with a host field; it is
 * registered with the factory before the codec is created. Chosen messages are then decoded again
 * to check field values, null versus empty knowledge, a file payload's path, peer info, and that
 * sync infos of an unregistered transport are dropped.
 */
package com.lorrirel.datasync.sync.codec.json;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.clock.TimeSample;
import com.lorrirel.datasync.peers.LocalPeer;
import com.lorrirel.datasync.peers.LocalPeerSyncInfo;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.peers.RemotePeer;
import com.lorrirel.datasync.peers.RemotePeerSyncInfo;
import com.lorrirel.datasync.peers.TransportSyncInfo;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.sync.codec.Attachments;
import com.lorrirel.datasync.sync.codec.MessageCodecFactory;
import com.lorrirel.datasync.sync.codec.TransportCodec;
import com.lorrirel.datasync.sync.codec.base.BaseTransportDecoder;
import com.lorrirel.datasync.sync.codec.base.BaseTransportEncoder;
import com.lorrirel.datasync.sync.operations.DataOperations;
import com.lorrirel.datasync.sync.operations.messages.ErrorResponse;
import com.lorrirel.datasync.sync.operations.messages.InfoRequest;
import com.lorrirel.datasync.sync.operations.messages.InfoResponse;
import com.lorrirel.datasync.sync.operations.messages.Message;
import com.lorrirel.datasync.sync.operations.messages.PullRequest;
import com.lorrirel.datasync.sync.operations.messages.PullResponse;
import com.lorrirel.datasync.sync.operations.messages.PushQueryRequest;
import com.lorrirel.datasync.sync.operations.messages.PushQueryResponse;
import com.lorrirel.datasync.sync.operations.messages.PushRequest;
import com.lorrirel.datasync.sync.operations.messages.PushResponse;
import com.lorrirel.datasync.sync.operations.messages.TimeRequest;
import com.lorrirel.datasync.sync.operations.messages.TimeResponse;
import com.lorrirel.datasync.util.DiscreteRangeSet;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

public class JsonMessageCodecTest {

    /** Sync info of a test transport "net"; infos of transport "other" have no codec. */
    private static final class NetInfo implements TransportSyncInfo {
        /**
         * The only state; equals and hashCode use it, so peers holding a decoded info can equal
         * the originals in the peer checks below.
         */
        final String host;

        NetInfo(String host) {
            this.host = host;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof NetInfo && ((NetInfo) o).host.equals(host);
        }

        @Override
        public int hashCode() {
            return host.hashCode();
        }
    }

    private static final class NetCodec implements TransportCodec<JsonObject> {
        @Override
        public BaseTransportEncoder<JsonObject, NetInfo> createTransportEncoder() {
            return new BaseTransportEncoder<JsonObject, NetInfo>(NetInfo.class) {
                @Override
                protected JsonObject encodeTransportSyncInfoImpl(NetInfo info) {
                    // The encoded form is {"host": ...}; the decoder below reads the same key, so
                    // the two must change together.
                    return new JsonObject().add("host", info.host);
                }
            };
        }

        @Override
        public BaseTransportDecoder<JsonObject, NetInfo> createTransportDecoder() {
            return new BaseTransportDecoder<JsonObject, NetInfo>() {
                @Override
                protected NetInfo decodeTransportSyncInfoImpl(JsonObject data) {
                    return new NetInfo(data.get("host").asString());
                }
            };
        }
    }

    private final PeerId a = PeerId.random();
    private final PeerId b = PeerId.random();
    /**
     * A realm name with a slash, which has to survive encoding as plain text.
     */
    private final Realm realm = Realm.withName("ship/1");

    /**
     * Every message type, encoded and decoded through the codec DataOperations creates, comes back
     * equal: its fields where they have value equality, and its JSON when encoded again.
     */
    @Test
    public void everyMessageTypeRoundTrips() throws Exception {
        // Null arguments suffice because only the codec factory of DataOperations is used.
        MessageCodecFactory factory = new DataOperations(null, null).getMessageCodecFactory();
        // "net" is also the key of the sync info maps below, which ties those infos to NetCodec.
        factory.registerTransportCodec(JsonMessageCodec.class, "net", new NetCodec());
        JsonMessageCodec codec = factory.create(JsonMessageCodec.class);

        // Two peers, two qualities and a multi-range set such as 1-40,42; reused in several
        // message fields.
        RecordKnowledge rk = RecordKnowledge.none()
                .add(a, Quality.LOW, DiscreteRangeSet.fromString("1-40,42"))
                .add(b, Quality.HIGH, DiscreteRangeSet.point(3));
        PeerKnowledge pk = PeerKnowledge.none().add(a, rk).add(b, rk);

        Map<String, LocalPeerSyncInfo> localInfos = new HashMap<>();
        localInfos.put("net", LocalPeerSyncInfo.create(new NetInfo("10.0.0.1"), 4));
        LocalPeer self = LocalPeer.create(a, Metadata.with("name", "a"), 2, localInfos);
        Map<String, RemotePeerSyncInfo> remoteInfos = new HashMap<>();
        // The remote info holds null in place of a transport info; its round trip is checked by
        // the InfoRequest assertions below.
        remoteInfos.put("net", RemotePeerSyncInfo.create(null, 7, 100, 200));
        RemotePeer remote = RemotePeer.create(b, Metadata.none(), 1, remoteInfos);

        Record record = Record.create(5, a, 1000, 900, Channel.withNames("x", "y"), Metadata.with("k", "v"));
        // One record is given in full, with STRING, JSON and BINARY payloads at three qualities,
        // and one only by id, with a FILE payload.
        List<RecordWithPayloads> records = Arrays.asList(
                RecordWithPayloads.withRecord(record, PayloadsByQuality.with(
                        Payload.string(Quality.LOW, "text", Metadata.with("m", "1")),
                        Payload.json(Quality.MEDIUM, Json.parse("{\"a\":[1,2]}"), Metadata.none()),
                        Payload.binary(Quality.HIGH, new byte[]{1, 2, 3}, Metadata.none()))),
                RecordWithPayloads.withRecordId(RecordId.create(b, 9),
                        PayloadsByQuality.one(Payload.file(Quality.HIGH, new File("/tmp/f.dat"), Metadata.none()))));

        // Some types appear twice, once with optional fields set and once without, as with the two
        // PullRequests and the two PushQueryResponses; the checks after the loop pick messages by
        // their index in this list.
        List<Message> messages = Arrays.<Message>asList(
                TimeRequest.builder().build(),
                TimeResponse.builder().setTimeSample(new TimeSample(123456789L, 2, 15)).build(),
                InfoRequest.builder().setSelf(self).setRemotes(Collections.singletonList(remote)).build(),
                InfoResponse.builder().setSelf(self).setRemotes(Collections.singletonList(remote)).build(),
                PullRequest.builder().setRealm(realm).setRestrict(RecordKnowledge.none()).setExclude(rk)
                        .setMinQuality(Quality.LOW).setMaxQuality(Quality.MEDIUM).setChannels(Channel.withNames("x"))
                        .setMinTimestamp(1L).setMaxTimestamp(2L).setLimit(10).setPeerKnowledge(pk).build(),
                PullRequest.builder().setRealm(realm).build(),
                PullResponse.builder().setRecords(records).setMoreAvailable(true).setPeerKnowledgeUpdate(pk).build(),
                PushQueryRequest.builder().setRealm(realm).setCanProvide(rk).setPeerKnowledge(pk).build(),
                PushQueryResponse.builder().setDesired(null).setPeerKnowledgeUpdate(pk).build(),
                PushQueryResponse.builder().setDesired(RecordKnowledge.none()).build(),
                PushRequest.builder().setRealm(realm).setRecords(records).setPeerKnowledge(pk).build(),
                PushResponse.builder().setPeerKnowledgeUpdate(pk).build(),
                ErrorResponse.with("bad_request", "no realm"));

        for (Message message : messages) {
            // A fresh encoder per message, so the attachments passed to decode belong to this
            // message alone.
            JsonMessageEncoder encoder = codec.createEncoder();
            JsonObject json = encoder.encodeMessage(message);
            // Through text, as it goes over the wire.
            JsonObject wire = Json.parse(json.toString()).asObject();
            // Attachments are read from the same encoder right after encoding and travel beside
            // the JSON.
            Attachments attachments = encoder.getAttachments();
            // The expected class is taken from the original message.
            Message back = codec.createDecoder().decode(message.getClass(), wire, attachments);

            assertSame(message.getClass(), back.getClass());
            // Comparing re-encoded JSON covers classes without value equality; the simple class
            // name labels the failing message.
            assertEquals(message.getClass().getSimpleName(), json, codec.createEncoder().encodeMessage(back));
        }

        // Index 4, the fully set PullRequest: an empty restrict comes back empty, not null.
        PullRequest pull = (PullRequest) decode(codec, messages.get(4));
        assertTrue(pull.getRestrict().isNone());
        assertEquals(rk, pull.getExclude());
        assertEquals(pk, pull.getPeerKnowledge());
        // Index 5 leaves restrict unset, and it stays null.
        assertNull(((PullRequest) decode(codec, messages.get(5))).getRestrict());

        // Index 10 is the PushRequest: its full record compares equal, and the second record's
        // FILE payload keeps its path.
        PushRequest push = (PushRequest) decode(codec, messages.get(10));
        assertEquals(records.get(0), push.getRecords().iterator().next());
        assertEquals(new File("/tmp/f.dat"), push.getRecords().toArray(new RecordWithPayloads[0])[1]
                .getPayloads().get(Quality.HIGH).asFilePayload().getFile());

        // Indexes 8 and 9: null desired knowledge and empty desired knowledge stay distinct.
        assertNull(((PushQueryResponse) decode(codec, messages.get(8))).getDesired());
        assertTrue(((PushQueryResponse) decode(codec, messages.get(9))).getDesired().isNone());

        // Index 2: the local and remote peer come back equal.
        InfoRequest info = (InfoRequest) decode(codec, messages.get(2));
        assertEquals(self, info.getSelf());
        assertEquals(remote, info.getRemotes().iterator().next());

        // Infos of a transport without a codec are left out.
        Map<String, LocalPeerSyncInfo> withOther = new HashMap<>(localInfos);
        withOther.put("other", LocalPeerSyncInfo.create(new NetInfo("x"), 1));
        // "other" has no registered transport codec, so its info is dropped in the round trip and
        // only "net" is left.
        InfoRequest other = (InfoRequest) decode(codec, InfoRequest.builder()
                .setSelf(LocalPeer.create(a, Metadata.none(), 2, withOther)).build());
        assertEquals(Collections.singleton("net"), other.getSelf().getSyncInfos().keySet());
    }

    /**
     * Encodes and decodes directly without the text step; a fresh encoder supplies the attachments
     * of this message alone.
     */
    private static Message decode(JsonMessageCodec codec, Message message) throws Exception {
        JsonMessageEncoder encoder = codec.createEncoder();
        JsonObject json = encoder.encodeMessage(message);
        return codec.createDecoder().decode(message.getClass(), json, encoder.getAttachments());
    }
}
