/*
 * Rebuilds a message of a requested class from a JSON object. decode dispatches on the class, and
 * each branch reads fields through JsonUtils and fills the message's builder. Shared helpers
 * decode peers, records, payloads, knowledge and plain values, and file and binary data are
 * fetched from the attachments. Any RuntimeException raised along the way, such as a missing
 * required field, a JSON value of the wrong kind or an unknown quality or data type, is turned
 * into an IOException by decode. Per-transport sync info decoders are created lazily from the
 * registered codecs and cached until clear().
 */
package com.lorrirel.datasync.sync.codec.json;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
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
import com.lorrirel.datasync.sync.codec.TransportCodec;
import com.lorrirel.datasync.sync.codec.base.BaseTransportDecoder;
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
import com.lorrirel.datasync.util.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decodes the JSON objects written by {@link JsonMessageEncoder}. File and binary payloads are
 * taken from the attachments by index. Not thread-safe: one decoder per connection.
 */
public class JsonMessageDecoder {

    /**
     * Map of transport name to codec, handed over by JsonMessageCodec; it is only read here.
     */
    private final Map<String, TransportCodec<JsonObject>> mTransportCodecs;
    /**
     * Per-connection cache of decoders by transport name, filled by getTransportDecoder. It is a
     * plain HashMap, which is one reason each connection needs its own decoder.
     */
    private final Map<String, BaseTransportDecoder<JsonObject, ?>> mTransportDecoders = new HashMap<>();

    JsonMessageDecoder(Map<String, TransportCodec<JsonObject>> transportCodecs) {
        mTransportCodecs = transportCodecs;
    }

    /**
     * @throws IOException if the data is not a valid message of the given class
     */
    public <M extends Message> M decode(Class<M> messageClass, JsonObject data, Attachments attachments) throws IOException {
        try {
            // decodeMessage builds exactly the requested class, so this cast only checks what the
            // dispatch already chose.
            return messageClass.cast(decodeMessage(messageClass, data, attachments));
        } catch (RuntimeException e) {
            // For example, a TimeResponse without the time member makes requireLong throw
            // IllegalArgumentException. That exception is kept as the cause of the IOException.
            throw new IOException("Invalid message of " + messageClass + ": " + e, e);
        }
    }

    /**
     * Drops the per-connection state. Decoded attachment files are left alone: they are moved
     * into file storage after the connection has closed.
     */
    public void clear() {
        // After clearing, the next decode creates fresh transport decoders from the codecs again.
        mTransportDecoders.clear();
    }

    /**
     * Matching uses class identity, so a subclass of a message class finds no branch and reaches
     * the throw at the end.
     */
    private Message decodeMessage(Class<?> messageClass, JsonObject obj, Attachments attachments) {
        if (messageClass == TimeRequest.class) {
            // A time request carries no fields, so obj is not read.
            return TimeRequest.builder().build();
        }
        if (messageClass == TimeResponse.class) {
            // time and maxError are required. A missing distance falls back to
            // TimeSample.UNSYNCED_DISTANCE.
            return TimeResponse.builder()
                    .setTimeSample(new TimeSample(
                            requireLong(obj, Constants.TimeSample.time),
                            JsonUtils.getInteger(obj, Constants.TimeSample.distance, TimeSample.UNSYNCED_DISTANCE),
                            requireLong(obj, Constants.TimeSample.maxError)))
                    .build();
        }
        if (messageClass == InfoRequest.class) {
            // An absent self member gives a null local peer, and absent remotes give an empty
            // list.
            return InfoRequest.builder()
                    .setSelf(decodeLocalPeer(JsonUtils.getObject(obj, Constants.InfoRequest.self)))
                    .setRemotes(decodeRemotePeers(JsonUtils.getArray(obj, Constants.InfoRequest.remotes)))
                    .build();
        }
        if (messageClass == InfoResponse.class) {
            return InfoResponse.builder()
                    .setSelf(decodeLocalPeer(JsonUtils.getObject(obj, Constants.InfoResponse.self)))
                    .setRemotes(decodeRemotePeers(JsonUtils.getArray(obj, Constants.InfoResponse.remotes)))
                    .build();
        }
        if (messageClass == PullRequest.class) {
            // Every field here is optional. A missing realm becomes Realm.none(), while missing
            // knowledge, qualities and channels stay null, as do the boxed timestamps and limit. A
            // missing peer knowledge becomes PeerKnowledge.none().
            return PullRequest.builder()
                    .setRealm(decodeRealm(obj, Constants.PullRequest.realm))
                    .setRestrict(decodeRecordKnowledge(JsonUtils.getObject(obj, Constants.PullRequest.restrict)))
                    .setExclude(decodeRecordKnowledge(JsonUtils.getObject(obj, Constants.PullRequest.exclude)))
                    .setMinQuality(decodeQuality(JsonUtils.getString(obj, Constants.PullRequest.minQuality)))
                    .setMaxQuality(decodeQuality(JsonUtils.getString(obj, Constants.PullRequest.maxQuality)))
                    .setChannels(decodeChannels(JsonUtils.getArray(obj, Constants.PullRequest.channels)))
                    .setMinTimestamp(JsonUtils.getLong(obj, Constants.PullRequest.minTimestamp))
                    .setMaxTimestamp(JsonUtils.getLong(obj, Constants.PullRequest.maxTimestamp))
                    .setPeerKnowledge(decodePeerKnowledge(JsonUtils.getObject(obj, Constants.PullRequest.peerKnowledge)))
                    .setLimit(JsonUtils.getInteger(obj, Constants.PullRequest.limit))
                    .build();
        }
        if (messageClass == PullResponse.class) {
            // Missing records give an empty list and a missing moreAvailable counts as false. A
            // missing knowledge update becomes none() rather than null.
            return PullResponse.builder()
                    .setRecords(decodeRecords(JsonUtils.getArray(obj, Constants.PullResponse.records), attachments))
                    .setMoreAvailable(JsonUtils.getBoolean(obj, Constants.PullResponse.moreAvailable, false))
                    .setPeerKnowledgeUpdate(decodePeerKnowledge(JsonUtils.getObject(obj, Constants.PullResponse.peerKnowledgeUpdate)))
                    .build();
        }
        if (messageClass == PushQueryRequest.class) {
            // canProvide stays null when absent, unlike the peer knowledge, which falls back to
            // none().
            return PushQueryRequest.builder()
                    .setRealm(decodeRealm(obj, Constants.PushQueryRequest.realm))
                    .setCanProvide(decodeRecordKnowledge(JsonUtils.getObject(obj, Constants.PushQueryRequest.canProvide)))
                    .setPeerKnowledge(decodePeerKnowledge(JsonUtils.getObject(obj, Constants.PushQueryRequest.peerKnowledge)))
                    .build();
        }
        if (messageClass == PushQueryResponse.class) {
            return PushQueryResponse.builder()
                    .setDesired(decodeRecordKnowledge(JsonUtils.getObject(obj, Constants.PushQueryResponse.desired)))
                    .setPeerKnowledgeUpdate(decodePeerKnowledge(JsonUtils.getObject(obj, Constants.PushQueryResponse.peerKnowledgeUpdate)))
                    .build();
        }
        if (messageClass == PushRequest.class) {
            return PushRequest.builder()
                    .setRealm(decodeRealm(obj, Constants.PushRequest.realm))
                    .setRecords(decodeRecords(JsonUtils.getArray(obj, Constants.PushRequest.records), attachments))
                    .setPeerKnowledge(decodePeerKnowledge(JsonUtils.getObject(obj, Constants.PushRequest.peerKnowledge)))
                    .build();
        }
        if (messageClass == PushResponse.class) {
            return PushResponse.builder()
                    .setPeerKnowledgeUpdate(decodePeerKnowledge(JsonUtils.getObject(obj, Constants.PushResponse.peerKnowledgeUpdate)))
                    .build();
        }
        if (messageClass == ErrorResponse.class) {
            return ErrorResponse.with(
                    JsonUtils.getString(obj, Constants.ErrorResponse.code),
                    JsonUtils.getString(obj, Constants.ErrorResponse.message));
        }

        // Reached for any class without a branch; decode reports it as an IOException.
        throw new IllegalArgumentException("Unsupported message class: " + messageClass);
    }

    // =======================================================================
    // Peers
    // =======================================================================

    private LocalPeer decodeLocalPeer(JsonObject obj) {
        // Null lets a message leave out its self member entirely.
        if (obj == null) {
            return null;
        }
        Map<String, LocalPeerSyncInfo> syncInfos = new LinkedHashMap<>();
        // Members of syncInfos are keyed by transport name. A missing syncInfos member becomes an
        // empty object, so the loop simply does nothing.
        JsonObject syncObj = JsonUtils.getObject(obj, Constants.LocalPeer.syncInfos, JsonUtils.jsonObject());
        for (JsonObject.Member member : syncObj) {
            BaseTransportDecoder<JsonObject, ?> decoder = getTransportDecoder(member.getName());
            if (decoder == null) {
                // Infos of transports without a registered codec are dropped rather than failing
                // the whole message.
                continue;
            }
            // Each entry must be a JSON object; anything else makes asObject throw, which decode
            // turns into an IOException.
            JsonObject syncInfo = member.getValue().asObject();
            // The LinkedHashMap keeps the transports in the order they appear in the JSON.
            syncInfos.put(member.getName(), LocalPeerSyncInfo.create(
                    decodeTransportSyncInfo(decoder, JsonUtils.getObject(syncInfo, Constants.LocalPeerSyncInfo.info)),
                    requireLong(syncInfo, Constants.LocalPeerSyncInfo.infoVersion)));
        }
        // The id is read as a UUID and metaVersion is required. A missing meta becomes
        // Metadata.none().
        return LocalPeer.create(
                PeerId.create(JsonUtils.getUUID(obj, Constants.LocalPeer.id)),
                decodeMeta(JsonUtils.getObject(obj, Constants.LocalPeer.meta)),
                requireLong(obj, Constants.LocalPeer.metaVersion),
                syncInfos);
    }

    /**
     * A missing array gives an empty list, never null, and each element must be a JSON object.
     */
    private List<RemotePeer> decodeRemotePeers(JsonArray arr) {
        List<RemotePeer> res = new ArrayList<>();
        if (arr != null) {
            for (JsonValue value : arr) {
                res.add(decodeRemotePeer(value.asObject()));
            }
        }
        return res;
    }

    private RemotePeer decodeRemotePeer(JsonObject obj) {
        Map<String, RemotePeerSyncInfo> syncInfos = new LinkedHashMap<>();
        JsonObject syncObj = JsonUtils.getObject(obj, Constants.RemotePeer.syncInfos, JsonUtils.jsonObject());
        for (JsonObject.Member member : syncObj) {
            BaseTransportDecoder<JsonObject, ?> decoder = getTransportDecoder(member.getName());
            if (decoder == null) {
                continue;
            }
            JsonObject syncInfo = member.getValue().asObject();
            // infoVersion is required even when the info itself is absent. Both contact times
            // default to 0 when missing.
            syncInfos.put(member.getName(), RemotePeerSyncInfo.create(
                    decodeTransportSyncInfo(decoder, JsonUtils.getObject(syncInfo, Constants.RemotePeerSyncInfo.info)),
                    requireLong(syncInfo, Constants.RemotePeerSyncInfo.infoVersion),
                    JsonUtils.getLong(syncInfo, Constants.RemotePeerSyncInfo.lastContactWithMe, 0),
                    JsonUtils.getLong(syncInfo, Constants.RemotePeerSyncInfo.lastContactWithAnyone, 0)));
        }
        return RemotePeer.create(
                PeerId.create(JsonUtils.getUUID(obj, Constants.RemotePeer.id)),
                decodeMeta(JsonUtils.getObject(obj, Constants.RemotePeer.meta)),
                requireLong(obj, Constants.RemotePeer.metaVersion),
                syncInfos);
    }

    /**
     * A missing info is a withdrawn one.
     */
    private static TransportSyncInfo decodeTransportSyncInfo(BaseTransportDecoder<JsonObject, ?> decoder, JsonObject info) {
        // The null is passed straight into the sync info factories.
        return (info != null) ? decoder.decodeTransportSyncInfo(info) : null;
    }

    /**
     * Null for a transport without a registered codec; its entries are skipped.
     */
    private BaseTransportDecoder<JsonObject, ?> getTransportDecoder(String transport) {
        // Each transport's decoder is created at most once between calls to clear().
        BaseTransportDecoder<JsonObject, ?> decoder = mTransportDecoders.get(transport);
        if (decoder == null) {
            TransportCodec<JsonObject> codec = mTransportCodecs.get(transport);
            if (codec == null) {
                return null;
            }
            decoder = codec.createTransportDecoder();
            // Only found codecs are cached; an unknown transport is looked up in the codec map
            // again on each call and yields null.
            mTransportDecoders.put(transport, decoder);
        }
        return decoder;
    }

    // =======================================================================
    // Records and knowledge
    // =======================================================================

    private List<RecordWithPayloads> decodeRecords(JsonArray arr, Attachments attachments) {
        List<RecordWithPayloads> res = new ArrayList<>();
        if (arr != null) {
            for (JsonValue value : arr) {
                res.add(decodeRecord(value.asObject(), attachments));
            }
        }
        return res;
    }

    /**
     * An entry without createdAt is an id-only entry.
     */
    private RecordWithPayloads decodeRecord(JsonObject obj, Attachments attachments) {
        // Number and creator are read first because both the full and the id-only forms need them,
        // and both are required.
        long number = requireLong(obj, Constants.Record.number);
        PeerId createdBy = PeerId.create(JsonUtils.getUUID(obj, Constants.Record.createdBy));

        PayloadsByQuality payloads = PayloadsByQuality.none();
        // A missing payloads array counts as empty. Payloads are added in array order, so of two
        // with the same quality the later one stays.
        JsonArray payloadsArr = JsonUtils.getArray(obj, Constants.Record.payloads, JsonUtils.jsonArray());
        for (JsonValue value : payloadsArr) {
            payloads = payloads.add(decodePayload(value.asObject(), attachments));
        }

        // Only the presence of createdAt is tested here. Once it is present, timestamp also
        // becomes required below.
        if (obj.get(Constants.Record.createdAt) == null) {
            return RecordWithPayloads.withRecordId(RecordId.create(createdBy, number), payloads);
        }

        // Channels absent from the JSON come back as null, which Record.create treats as no
        // channels. A missing meta becomes Metadata.none().
        Record record = Record.create(
                number,
                createdBy,
                requireLong(obj, Constants.Record.createdAt),
                requireLong(obj, Constants.Record.timestamp),
                decodeChannels(JsonUtils.getArray(obj, Constants.Record.channels)),
                decodeMeta(JsonUtils.getObject(obj, Constants.Record.meta)));
        return RecordWithPayloads.withRecord(record, payloads);
    }

    private static Payload decodePayload(JsonObject obj, Attachments attachments) {
        // Unlike the qualities in a pull request, a payload's quality must be present.
        Quality quality = decodeQuality(JsonUtils.getString(obj, Constants.Payload.quality));
        if (quality == null) {
            throw new IllegalArgumentException("Payload without quality: " + obj);
        }
        Metadata meta = decodeMeta(JsonUtils.getObject(obj, Constants.Payload.meta));
        String dataType = JsonUtils.getString(obj, Constants.Payload.dataType);
        // If the data member is missing, each conversion below throws, either on the null value or
        // in the Payload constructor.
        JsonValue data = obj.get(Constants.Payload.data);

        if (Constants.PayloadDataType.string.equals(dataType)) {
            // The data must be a JSON string here; asString throws for any other kind.
            return Payload.string(quality, data.asString(), meta);
        }
        if (Constants.PayloadDataType.json.equals(dataType)) {
            // JSON data is kept as the JsonValue itself, of any JSON kind.
            return Payload.json(quality, data, meta);
        }
        if (Constants.PayloadDataType.binary.equals(dataType)) {
            // For binary and file payloads the data is an int that is handed to the attachments to
            // fetch the actual content.
            return Payload.binary(quality, attachments.getBinary(data.asInt()), meta);
        }
        if (Constants.PayloadDataType.file.equals(dataType)) {
            return Payload.file(quality, attachments.getFile(data.asInt()), meta);
        }
        // A missing dataType matches none of the names and also ends here.
        throw new IllegalArgumentException("Unsupported payload data type: " + dataType);
    }

    /**
     * Null when absent; an empty object is none().
     */
    private static RecordKnowledge decodeRecordKnowledge(JsonObject obj) {
        // Returning null rather than none() lets callers tell a missing member from an empty one.
        if (obj == null) {
            return null;
        }
        RecordKnowledge res = RecordKnowledge.none();
        for (JsonObject.Member peerMember : obj) {
            // The layout is nested: creating peer id, then quality name, then a range set in its
            // string form, with each innermost pair added to the result.
            PeerId creatingPeer = PeerId.fromString(peerMember.getName());
            for (JsonObject.Member qualityMember : peerMember.getValue().asObject()) {
                // An unknown quality name throws in decodeQuality. Range strings are parsed by
                // DiscreteRangeSet.fromString.
                res = res.add(creatingPeer, decodeQuality(qualityMember.getName()),
                        DiscreteRangeSet.fromString(qualityMember.getValue().asString()));
            }
        }
        return res;
    }

    private static PeerKnowledge decodePeerKnowledge(JsonObject obj) {
        // Unlike decodeRecordKnowledge, a missing object gives none(), never null.
        PeerKnowledge res = PeerKnowledge.none();
        if (obj != null) {
            for (JsonObject.Member member : obj) {
                // Each member maps a knowing peer id to a record knowledge object; since the value
                // is passed through asObject, decodeRecordKnowledge never gets null here.
                res = res.add(PeerId.fromString(member.getName()), decodeRecordKnowledge(member.getValue().asObject()));
            }
        }
        return res;
    }

    // =======================================================================
    // Values
    // =======================================================================

    private static Realm decodeRealm(JsonObject obj, String key) {
        String name = JsonUtils.getString(obj, key);
        // A missing realm name becomes Realm.none() instead of null.
        return (name != null) ? Realm.withName(name) : Realm.none();
    }

    private static Set<Channel> decodeChannels(JsonArray arr) {
        if (arr == null) {
            // Null rather than an empty set when the array is absent.
            return null;
        }
        Set<Channel> channels = new LinkedHashSet<>();
        for (JsonValue value : arr) {
            // Channel.withName rejects an empty name, so an empty string in the array fails the
            // decode. Repeated names collapse into one entry of the set.
            channels.add(Channel.withName(value.asString()));
        }
        return channels;
    }

    private static Metadata decodeMeta(JsonObject obj) {
        Metadata meta = Metadata.none();
        if (obj != null) {
            for (JsonObject.Member member : obj) {
                // Every meta value must be a JSON string; a number or object makes asString throw.
                meta = meta.put(member.getName(), member.getValue().asString());
            }
        }
        return meta;
    }

    /**
     * Null for null; an unknown name throws.
     */
    private static Quality decodeQuality(String str) {
        if (str == null) {
            return null;
        }
        // The case labels are the constant quality names used on the wire; any other name throws
        // below.
        switch (str) {
            case Constants.PayloadQuality.low:
                return Quality.LOW;
            case Constants.PayloadQuality.medium:
                return Quality.MEDIUM;
            case Constants.PayloadQuality.high:
                return Quality.HIGH;
            default:
                throw new IllegalArgumentException("Unknown quality: " + str);
        }
    }

    private static long requireLong(JsonObject obj, String key) {
        // getLong yields null for a missing member. Required fields fail here with the key named
        // in the message, which decode then wraps.
        Long value = JsonUtils.getLong(obj, key);
        if (value == null) {
            throw new IllegalArgumentException("Missing value: " + key);
        }
        return value;
    }
}
