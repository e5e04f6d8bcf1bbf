/*
 * Serialises sync protocol messages into JSON object trees. encodeMessage tests the message's
 * class in a fixed order and hands it to a builder, which nests peer, record, payload and
 * knowledge objects built by the lower helpers. Two pieces of state are shared across calls: the
 * attachment holder and a cache of per-transport encoders built lazily from the injected codec
 * map. encodeMessage replaces the attachment holder each time, so a caller reads getAttachments()
 * after each encode and before the next one. clean() resets both the holder and the cache.
 */
package com.lorrirel.datasync.sync.codec.json;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.lorrirel.datasync.clock.TimeSample;
import com.lorrirel.datasync.peers.LocalPeer;
import com.lorrirel.datasync.peers.LocalPeerSyncInfo;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.peers.RemotePeer;
import com.lorrirel.datasync.peers.RemotePeerSyncInfo;
import com.lorrirel.datasync.peers.TransportSyncInfo;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.knowledge.KnowledgeInfoByQuality;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.sync.codec.Attachments;
import com.lorrirel.datasync.sync.codec.TransportCodec;
import com.lorrirel.datasync.sync.codec.base.BaseTransportEncoder;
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
import com.lorrirel.datasync.util.JsonUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Encodes one message at a time into a JSON object. File and binary payload data are not put into
 * the JSON but collected as attachments, and the payload's data is the attachment's index;
 * getAttachments() returns those of the last encoded message. Not thread-safe: one encoder per
 * connection.
 */
public class JsonMessageEncoder {

    /**
     * Transport name to codec, keyed the same way as the sync info maps of peers; the constructor
     * stores the caller's map itself, not a copy.
     */
    private final Map<String, TransportCodec<JsonObject>> mTransportCodecs;
    /**
     * Encoders created from mTransportCodecs, at most one per transport name, filled on first use
     * by getTransportEncoder and emptied only by clean().
     */
    private final Map<String, BaseTransportEncoder<JsonObject, ?>> mTransportEncoders = new HashMap<>();
    /**
     * Starts as none, so getAttachments() before any encodeMessage call, or after clean(), returns
     * none rather than null.
     */
    private Attachments mAttachments = Attachments.none();

    JsonMessageEncoder(Map<String, TransportCodec<JsonObject>> transportCodecs) {
        mTransportCodecs = transportCodecs;
    }

    /**
     * @throws IllegalArgumentException for a message type this codec does not know
     */
    public JsonObject encodeMessage(Message message) {
        // A fresh holder per message makes binary and file indices start at 0 for every message;
        // the previous message's attachments can no longer be reached through getAttachments()
        // once this runs, even if encoding later throws.
        mAttachments = Attachments.mutable();

        // A time request has no fields, so it becomes an empty object.
        if (message instanceof TimeRequest) {
            return JsonUtils.jsonObject();
        }
        if (message instanceof TimeResponse) {
            return encodeTimeSample(((TimeResponse) message).getTimeSample());
        }
        // Info requests and responses have the same shape and differ only in the key constants
        // passed to encodeInfo.
        if (message instanceof InfoRequest) {
            InfoRequest req = (InfoRequest) message;
            return encodeInfo(Constants.InfoRequest.self, req.getSelf(), Constants.InfoRequest.remotes, req.getRemotes());
        }
        if (message instanceof InfoResponse) {
            InfoResponse resp = (InfoResponse) message;
            return encodeInfo(Constants.InfoResponse.self, resp.getSelf(), Constants.InfoResponse.remotes, resp.getRemotes());
        }
        if (message instanceof PullRequest) {
            return encodePullRequest((PullRequest) message);
        }
        if (message instanceof PullResponse) {
            return encodePullResponse((PullResponse) message);
        }
        if (message instanceof PushQueryRequest) {
            return encodePushQueryRequest((PushQueryRequest) message);
        }
        if (message instanceof PushQueryResponse) {
            return encodePushQueryResponse((PushQueryResponse) message);
        }
        if (message instanceof PushRequest) {
            return encodePushRequest((PushRequest) message);
        }
        // A push response carries only the knowledge update; it is built inline, as no other
        // message reuses this shape.
        if (message instanceof PushResponse) {
            JsonObject obj = JsonUtils.jsonObject();
            obj.set(Constants.PushResponse.peerKnowledgeUpdate, encodePeerKnowledge(((PushResponse) message).getPeerKnowledgeUpdate()));
            return obj;
        }
        if (message instanceof ErrorResponse) {
            // The code and message go through JsonUtils.setValue rather than JsonObject.set, as
            // the timestamps and limit of a pull request do.
            ErrorResponse resp = (ErrorResponse) message;
            JsonObject obj = JsonUtils.jsonObject();
            JsonUtils.setValue(obj, Constants.ErrorResponse.code, resp.getCode());
            JsonUtils.setValue(obj, Constants.ErrorResponse.message, resp.getMessage());
            return obj;
        }

        // A null message fails every instanceof test and ends here too, reported with a class of
        // null.
        throw new IllegalArgumentException("Unsupported message: " + ((message != null) ? message.getClass() : null));
    }

    /**
     * The files and binaries collected while encoding the last message.
     */
    public Attachments getAttachments() {
        return mAttachments;
    }

    /**
     * Drops the references to the last message's attachments. The files themselves are left
     * alone: they are the repository's stored files.
     */
    public void clean() {
        mAttachments = Attachments.none();
        // Dropping the cached encoders makes the next message create new ones from the codecs.
        mTransportEncoders.clear();
    }

    // =======================================================================
    // Messages
    // =======================================================================

    private JsonObject encodeTimeSample(TimeSample sample) {
        JsonObject obj = JsonUtils.jsonObject();
        obj.set(Constants.TimeSample.time, sample.getTime());
        obj.set(Constants.TimeSample.distance, sample.getDistance());
        obj.set(Constants.TimeSample.maxError, sample.getMaxError());
        return obj;
    }

    /**
     * Remote peers are written in the collection's iteration order; an empty collection still
     * produces an empty array under remotesKey.
     */
    private JsonObject encodeInfo(String selfKey, LocalPeer self, String remotesKey, Collection<RemotePeer> remotes) {
        JsonObject obj = JsonUtils.jsonObject();
        obj.set(selfKey, encodeLocalPeer(self));
        JsonArray arr = JsonUtils.jsonArray();
        for (RemotePeer remote : remotes) {
            arr.add(encodeRemotePeer(remote));
        }
        obj.set(remotesKey, arr);
        return obj;
    }

    private JsonObject encodePullRequest(PullRequest req) {
        JsonObject obj = JsonUtils.jsonObject();
        // Only the realm's name is sent, not the realm object.
        obj.set(Constants.PullRequest.realm, req.getRealm().getName());
        // A null restriction is left out entirely, so the key is present only when a restriction
        // exists.
        if (req.getRestrict() != null) {
            obj.set(Constants.PullRequest.restrict, encodeRecordKnowledge(req.getRestrict()));
        }
        // An exclusion of none is left out; the decoded request turns the missing value into none.
        if (req.getExclude() != null && !req.getExclude().isNone()) {
            obj.set(Constants.PullRequest.exclude, encodeRecordKnowledge(req.getExclude()));
        }
        // Quality bounds and channels are each optional and omitted when null; present bounds are
        // written as the same strings used for payload quality.
        if (req.getMinQuality() != null) {
            obj.set(Constants.PullRequest.minQuality, encodeQuality(req.getMinQuality()));
        }
        if (req.getMaxQuality() != null) {
            obj.set(Constants.PullRequest.maxQuality, encodeQuality(req.getMaxQuality()));
        }
        if (req.getChannels() != null) {
            obj.set(Constants.PullRequest.channels, encodeChannels(req.getChannels()));
        }
        // Timestamps and limit are passed to setValue with no null check here, unlike the optional
        // fields above.
        JsonUtils.setValue(obj, Constants.PullRequest.minTimestamp, req.getMinTimestamp());
        JsonUtils.setValue(obj, Constants.PullRequest.maxTimestamp, req.getMaxTimestamp());
        // Peer knowledge is not checked for null; encodePeerKnowledge calls getKnowingPeers on it,
        // so it must be set.
        obj.set(Constants.PullRequest.peerKnowledge, encodePeerKnowledge(req.getPeerKnowledge()));
        JsonUtils.setValue(obj, Constants.PullRequest.limit, req.getLimit());
        return obj;
    }

    private JsonObject encodePullResponse(PullResponse resp) {
        JsonObject obj = JsonUtils.jsonObject();
        // Records are encoded before the other fields; attachment indices therefore follow record
        // order, then payload order within each record.
        obj.set(Constants.PullResponse.records, encodeRecords(resp.getRecords()));
        obj.set(Constants.PullResponse.moreAvailable, resp.isMoreAvailable());
        obj.set(Constants.PullResponse.peerKnowledgeUpdate, encodePeerKnowledge(resp.getPeerKnowledgeUpdate()));
        return obj;
    }

    private JsonObject encodePushQueryRequest(PushQueryRequest req) {
        JsonObject obj = JsonUtils.jsonObject();
        // Unlike restrict and exclude in a pull request, canProvide and peerKnowledge are written
        // unconditionally and must be non-null.
        obj.set(Constants.PushQueryRequest.realm, req.getRealm().getName());
        obj.set(Constants.PushQueryRequest.canProvide, encodeRecordKnowledge(req.getCanProvide()));
        obj.set(Constants.PushQueryRequest.peerKnowledge, encodePeerKnowledge(req.getPeerKnowledge()));
        return obj;
    }

    /**
     * A null desired knowledge (no restriction) is left out, so it stays apart from none ({}).
     */
    private JsonObject encodePushQueryResponse(PushQueryResponse resp) {
        JsonObject obj = JsonUtils.jsonObject();
        if (resp.getDesired() != null) {
            obj.set(Constants.PushQueryResponse.desired, encodeRecordKnowledge(resp.getDesired()));
        }
        obj.set(Constants.PushQueryResponse.peerKnowledgeUpdate, encodePeerKnowledge(resp.getPeerKnowledgeUpdate()));
        return obj;
    }

    private JsonObject encodePushRequest(PushRequest req) {
        JsonObject obj = JsonUtils.jsonObject();
        obj.set(Constants.PushRequest.realm, req.getRealm().getName());
        // Records come before peer knowledge here as well, so attachment indices follow record and
        // payload order.
        obj.set(Constants.PushRequest.records, encodeRecords(req.getRecords()));
        obj.set(Constants.PushRequest.peerKnowledge, encodePeerKnowledge(req.getPeerKnowledge()));
        return obj;
    }

    // =======================================================================
    // Peers
    // =======================================================================

    private JsonObject encodeLocalPeer(LocalPeer peer) {
        JsonObject obj = JsonUtils.jsonObject();
        // The peer id is sent in its toString form; encodeRemotePeer does the same for remote
        // peers.
        obj.set(Constants.LocalPeer.id, peer.getId().toString());
        obj.set(Constants.LocalPeer.meta, encodeMeta(peer.getMeta()));
        obj.set(Constants.LocalPeer.metaVersion, peer.getMetaVersion());

        JsonObject syncInfos = JsonUtils.jsonObject();
        // Each sync info entry is keyed by transport name; entries rejected by canEncode are
        // skipped, so the syncInfos object can hold fewer entries than the peer has.
        for (Map.Entry<String, LocalPeerSyncInfo> e : peer.getSyncInfos().entrySet()) {
            TransportSyncInfo info = e.getValue().getInfo();
            if (!canEncode(e.getKey(), info)) {
                continue;
            }
            JsonObject syncInfo = JsonUtils.jsonObject();
            // A null info yields an entry with only infoVersion, which is how a withdrawn info is
            // sent.
            if (info != null) {
                syncInfo.set(Constants.LocalPeerSyncInfo.info, encodeTransportSyncInfo(e.getKey(), info));
            }
            syncInfo.set(Constants.LocalPeerSyncInfo.infoVersion, e.getValue().getInfoVersion());
            syncInfos.set(e.getKey(), syncInfo);
        }
        obj.set(Constants.LocalPeer.syncInfos, syncInfos);
        return obj;
    }

    private JsonObject encodeRemotePeer(RemotePeer peer) {
        JsonObject obj = JsonUtils.jsonObject();
        obj.set(Constants.RemotePeer.id, peer.getId().toString());
        obj.set(Constants.RemotePeer.meta, encodeMeta(peer.getMeta()));
        obj.set(Constants.RemotePeer.metaVersion, peer.getMetaVersion());

        JsonObject syncInfos = JsonUtils.jsonObject();
        // Same filtering as for the local peer, with the two last-contact values added to every
        // entry that passes.
        for (Map.Entry<String, RemotePeerSyncInfo> e : peer.getSyncInfos().entrySet()) {
            RemotePeerSyncInfo value = e.getValue();
            TransportSyncInfo info = value.getInfo();
            if (!canEncode(e.getKey(), info)) {
                continue;
            }
            JsonObject syncInfo = JsonUtils.jsonObject();
            if (info != null) {
                syncInfo.set(Constants.RemotePeerSyncInfo.info, encodeTransportSyncInfo(e.getKey(), info));
            }
            syncInfo.set(Constants.RemotePeerSyncInfo.infoVersion, value.getInfoVersion());
            syncInfo.set(Constants.RemotePeerSyncInfo.lastContactWithMe, value.getLastContactWithMe());
            syncInfo.set(Constants.RemotePeerSyncInfo.lastContactWithAnyone, value.getLastContactWithAnyone());
            syncInfos.set(e.getKey(), syncInfo);
        }
        obj.set(Constants.RemotePeer.syncInfos, syncInfos);
        return obj;
    }

    /**
     * Entries of transports without a registered codec cannot be encoded and are left out. A
     * null (withdrawn) info is sent without data if the transport is known.
     */
    private boolean canEncode(String transport, TransportSyncInfo info) {
        // Looking up the encoder here also creates and caches it for a known transport, so
        // encodeTransportSyncInfo below finds it ready.
        BaseTransportEncoder<JsonObject, ?> encoder = getTransportEncoder(transport);
        // For example, a transport with no codec gives false and its entry is skipped; a known
        // transport with null info gives true; a known transport whose encoder rejects the info
        // gives false.
        return encoder != null && (info == null || encoder.canEncode(info));
    }

    private JsonObject encodeTransportSyncInfo(String transport, TransportSyncInfo info) {
        // Called only after canEncode returned true for the same transport with a non-null info,
        // so the encoder here is non-null.
        return getTransportEncoder(transport).encodeTransportSyncInfo(info);
    }

    private BaseTransportEncoder<JsonObject, ?> getTransportEncoder(String transport) {
        BaseTransportEncoder<JsonObject, ?> encoder = mTransportEncoders.get(transport);
        // An unknown transport is not cached, so each lookup for it checks the codec map again and
        // returns null again.
        if (encoder == null) {
            TransportCodec<JsonObject> codec = mTransportCodecs.get(transport);
            if (codec == null) {
                return null;
            }
            encoder = codec.createTransportEncoder();
            mTransportEncoders.put(transport, encoder);
        }
        return encoder;
    }

    // =======================================================================
    // Records and knowledge
    // =======================================================================

    private JsonArray encodeRecords(Collection<RecordWithPayloads> records) {
        JsonArray arr = JsonUtils.jsonArray();
        for (RecordWithPayloads record : records) {
            arr.add(encodeRecord(record));
        }
        return arr;
    }

    /**
     * An id-only entry carries only number, creator and payloads.
     */
    private JsonObject encodeRecord(RecordWithPayloads recordWithPayloads) {
        JsonObject obj = JsonUtils.jsonObject();
        // Record number and creating peer form the record id and are written for every entry, full
        // or id-only.
        obj.set(Constants.Record.number, recordWithPayloads.getRecordId().getRecordNumber());
        obj.set(Constants.Record.createdBy, recordWithPayloads.getRecordId().getCreatingPeer().toString());

        Record record = recordWithPayloads.getRecord();
        // A null record marks an id-only entry, so timestamps, channels and meta are omitted and a
        // decoder sees the id and payloads alone.
        if (record != null) {
            obj.set(Constants.Record.createdAt, record.getCreatedAt());
            obj.set(Constants.Record.timestamp, record.getTimestamp());
            obj.set(Constants.Record.channels, encodeChannels(record.getChannels()));
            obj.set(Constants.Record.meta, encodeMeta(record.getMeta()));
        }

        // The payloads array is always written, empty when the record has no payloads.
        JsonArray payloads = JsonUtils.jsonArray();
        for (Payload payload : recordWithPayloads.getPayloads()) {
            payloads.add(encodePayload(payload));
        }
        obj.set(Constants.Record.payloads, payloads);
        return obj;
    }

    private JsonObject encodePayload(Payload payload) {
        JsonObject obj = JsonUtils.jsonObject();
        obj.set(Constants.Payload.quality, encodeQuality(payload.getQuality()));
        // Each case writes the dataType tag and the data; string and JSON data go inline, while
        // binary and file data are replaced by a list index.
        switch (payload.getDataType()) {
            case STRING:
                obj.set(Constants.Payload.dataType, Constants.PayloadDataType.string);
                obj.set(Constants.Payload.data, payload.asStringPayload().getData());
                break;
            case JSON:
                obj.set(Constants.Payload.dataType, Constants.PayloadDataType.json);
                obj.set(Constants.Payload.data, payload.asJsonPayload().getData());
                break;
            case BINARY:
                obj.set(Constants.Payload.dataType, Constants.PayloadDataType.binary);
                // The index is the list size read before the add, so it equals the new element's
                // position: the first binary gets 0, the second 1. Binaries and files are counted
                // separately, so a message with one of each gives both index 0.
                obj.set(Constants.Payload.data, mAttachments.getBinaries().size());
                mAttachments.getBinaries().add(payload.asBinaryPayload().getData());
                break;
            case FILE:
                obj.set(Constants.Payload.dataType, Constants.PayloadDataType.file);
                obj.set(Constants.Payload.data, mAttachments.getFiles().size());
                mAttachments.getFiles().add(payload.asFilePayload().getData());
                break;
            default:
                throw new IllegalArgumentException("Unsupported payload data type: " + payload.getDataType());
        }
        obj.set(Constants.Payload.meta, encodeMeta(payload.getMeta()));
        return obj;
    }

    /**
     * {"&lt;creating peer&gt;": {"low": "1-40,42", ...}, ...}
     */
    private JsonObject encodeRecordKnowledge(RecordKnowledge knowledge) {
        JsonObject obj = JsonUtils.jsonObject();
        // Each creating peer becomes a key holding an object keyed by quality string, as produced
        // by encodeQuality.
        for (PeerId creatingPeer : knowledge.getPeers()) {
            KnowledgeInfoByQuality byQuality = knowledge.getForCreatingPeer(creatingPeer);
            JsonObject qualities = JsonUtils.jsonObject();
            for (Quality quality : byQuality.getQualities()) {
                // The record numbers go out as their toString form.
                qualities.set(encodeQuality(quality), byQuality.get(quality).getRecordNumbers().toString());
            }
            obj.set(creatingPeer.toString(), qualities);
        }
        return obj;
    }

    /**
     * {"&lt;knowing peer&gt;": record knowledge, ...}
     */
    private JsonObject encodePeerKnowledge(PeerKnowledge knowledge) {
        JsonObject obj = JsonUtils.jsonObject();
        // Each knowing peer maps to that peer's record knowledge in the layout of
        // encodeRecordKnowledge; an empty knowledge gives {}.
        for (PeerId knowingPeer : knowledge.getKnowingPeers()) {
            obj.set(knowingPeer.toString(), encodeRecordKnowledge(knowledge.getForKnowingPeer(knowingPeer)));
        }
        return obj;
    }

    // =======================================================================
    // Values
    // =======================================================================

    private static JsonArray encodeChannels(Set<Channel> channels) {
        JsonArray arr = JsonUtils.jsonArray();
        // Only channel names are sent, in the set's iteration order.
        for (Channel channel : channels) {
            arr.add(channel.getName());
        }
        return arr;
    }

    private static JsonObject encodeMeta(Metadata meta) {
        // All metadata entries are turned into one JSON object via JsonUtils.
        return JsonUtils.asJsonObject(meta.getAll());
    }

    private static String encodeQuality(Quality quality) {
        // Maps LOW, MEDIUM and HIGH to their protocol strings, which payloads, pull bounds and
        // knowledge keys all use; any other value throws rather than producing an unknown string.
        switch (quality) {
            case LOW:
                return Constants.PayloadQuality.low;
            case MEDIUM:
                return Constants.PayloadQuality.medium;
            case HIGH:
                return Constants.PayloadQuality.high;
            default:
                throw new IllegalArgumentException("Unsupported quality: " + quality);
        }
    }
}
