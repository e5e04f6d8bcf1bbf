package com.lorrirel.datasync.repository.knowledge;

import com.lorrirel.datasync.repository.record.Channel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable map of channel to the knowledge of the records published on that channel.
 */
public final class RecordKnowledgeByChannel {

    private static final RecordKnowledgeByChannel NONE = new RecordKnowledgeByChannel(new HashMap<>());

    private final Map<Channel, RecordKnowledge> mChannels;

    private RecordKnowledgeByChannel(HashMap<Channel, RecordKnowledge> channels) {
        mChannels = Collections.unmodifiableMap(channels);
    }

    public static RecordKnowledgeByChannel none() {
        return NONE;
    }

    /**
     * RecordKnowledge.none() for a channel without records.
     */
    public RecordKnowledge getForChannel(Channel channel) {
        RecordKnowledge rk = mChannels.get(channel);
        return rk != null ? rk : RecordKnowledge.none();
    }

    /**
     * The union over the given channels.
     */
    public RecordKnowledge getForChannels(Collection<Channel> channels) {
        RecordKnowledge res = RecordKnowledge.none();
        for (Channel channel : channels) {
            res = res.add(getForChannel(channel));
        }
        return res;
    }

    /**
     * Adds the knowledge to each of the channels.
     */
    public RecordKnowledgeByChannel add(Collection<Channel> channels, RecordKnowledge recordKnowledge) {
        if (channels.isEmpty() || recordKnowledge.isNone()) {
            return this;
        }
        HashMap<Channel, RecordKnowledge> res = new HashMap<>(mChannels);
        for (Channel channel : channels) {
            res.put(channel, getForChannel(channel).add(recordKnowledge));
        }
        return new RecordKnowledgeByChannel(res);
    }
}
