/*
 * Binds a RecordPublisher to one DataContext so that payloads of type P can be published in a
 * chain.
 */
package com.bravivex.datasync.projection;

import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.record.Channel;

import java.util.Set;

public class RecordPublisherContext<P> {
    private final RecordPublisher mPublisher;
    private final DataContext mContext;
    
    RecordPublisherContext(RecordPublisher publisher, DataContext context) {
        mPublisher = publisher;
        mContext = context;
    }
    
    public RecordPublisherContext<P> publish(Set<Channel> channels, Metadata meta, P payload) {
        // Null payloads are skipped. The type name is resolved from the payload's class, and
        // returning this allows chained calls.
        if (payload != null) mPublisher.publishNewRecord(mContext, channels, meta, payload);
        return this;
    }
    
}
