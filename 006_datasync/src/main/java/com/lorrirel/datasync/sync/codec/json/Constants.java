/*
 * Defines the JSON property names and fixed values used by the json codec, grouped into one nested
 * class per message or object kind: info, pull, push query, push and error exchanges, time
 * samples, local and remote peers, records and payloads. Several groups reuse the same key
 * strings, so a key only has to be unique within its own object.
 */
package com.lorrirel.datasync.sync.codec.json;

final class Constants {
    /**
     * Request and response use the same two keys, self and remotes.
     */
    final static class InfoRequest {
        final static String self = "self";
        final static String remotes = "remotes";
    }

    final static class InfoResponse {
        final static String self = "self";
        final static String remotes = "remotes";
    }

    /**
     * peerKnowledge also appears in the push query and push request groups, while every response
     * group except errors answers with peerKnowledgeUpdate.
     */
    final static class PullRequest {
        final static String realm = "realm",
                restrict = "restrict",
                exclude = "exclude",
                minQuality = "minQuality",
                maxQuality = "maxQuality",
                channels = "channels",
                minTimestamp = "minTimestamp",
                maxTimestamp = "maxTimestamp",
                peerKnowledge = "peerKnowledge",
                limit = "limit";
    }

    final static class PullResponse {
        final static String records = "records",
                moreAvailable = "moreAvailable",
                peerKnowledgeUpdate = "peerKnowledgeUpdate";
    }

    final static class PushQueryRequest {
        final static String realm = "realm",
                canProvide = "canProvide",
                peerKnowledge = "peerKnowledge";
    }

    final static class PushQueryResponse {
        final static String desired = "desired",
                peerKnowledgeUpdate = "peerKnowledgeUpdate";
    }

    final static class PushRequest {
        final static String realm = "realm",
                records = "records",
                peerKnowledge = "peerKnowledge";
    }

    final static class PushResponse {
        final static String peerKnowledgeUpdate = "peerKnowledgeUpdate";
    }

    final static class ErrorResponse {
        final static String code = "code",
                message = "message";
    }


    final static class TimeSample {
        final static String time = "time",
                distance = "distance",
                maxError = "maxError";
    }

    final static class LocalPeer {
        /**
         * syncInfos is written under the shorter key "sync", not its field name.
         */
        final static String id = "id",
                meta = "meta",
                metaVersion = "metaVersion",
                syncInfos = "sync";
    }

    /**
     * Shares info and infoVersion with the remote form, which adds two contact keys.
     */
    final static class LocalPeerSyncInfo {
        final static String info = "info",
                infoVersion = "infoVersion";
    }

    /**
     * Same keys as LocalPeer, so both peer kinds serialize with identical field names.
     */
    final static class RemotePeer {
        final static String id = "id",
                meta = "meta",
                metaVersion = "metaVersion",
                syncInfos = "sync";
    }

    final static class RemotePeerSyncInfo {
        /**
         * The two contact fields use the shortened keys "contactMe" and "contactAny".
         */
        final static String info = "info",
                infoVersion = "infoVersion",
                lastContactWithMe = "contactMe",
                lastContactWithAnyone = "contactAny";
    }

    final static class Record {
        final static String number = "number",
                createdBy = "createdBy",
                createdAt = "createdAt",
                timestamp = "timestamp",
                channels = "channels",
                meta = "meta",
                payloads = "payloads";
    }

    final static class Payload {
        /**
         * dataType is stored under the key "type".
         */
        final static String quality = "quality",
                dataType = "type",
                data = "data",
                meta = "meta";

    }

    /**
     * Single-letter values for the payload type key, one for each data kind: string, JSON, binary
     * and file.
     */
    final static class PayloadDataType {
        final static String string = "s",
                json = "j",
                binary = "b",
                file = "f";

    }

    /**
     * Values for the payload quality key, written in lowercase.
     */
    final static class PayloadQuality {
        final static String low = "low",
                medium = "medium",
                high = "high";
    }

}
