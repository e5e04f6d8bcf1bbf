/*
 * Implements the repository's RecordProjector callbacks. Each projected record is parsed into
 * RecordData and passed to the RecordType registered for its "type" metadata. Optional callbacks
 * run at the start and end of a projection. Unlike RecordProcessor, the type's result is discarded
 * and nothing is returned. Parse failures and unknown types are only logged, as are exceptions
 * thrown by a found type.
 */
package com.bravivex.datasync.projection;

import com.bravivex.datasync.types.RecordType;
import com.bravivex.datasync.types.RecordTypeRegistry;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.loader.RecordProjector;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RecordTypeProjector implements RecordProjector {
    private static final Logger logger = Logger.getLogger(RecordTypeProjector.class.getName());
    
    /**
     * Start and end callbacks may be null. The shorter constructors create an empty
     * RecordTypeRegistry, which is reachable through getTypeRegistry.
     */
    public RecordTypeProjector(RecordTypeRegistry typeRegistry, Runnable onProjectionStart, Runnable onProjectionEnd) {
        mTypeRegistry = typeRegistry;
        mOnProjectionStart = onProjectionStart;
        mOnProjectionEnd = onProjectionEnd;
    }

    public RecordTypeProjector(Runnable onProjectionStart, Runnable onProjectionEnd) {
        this(new RecordTypeRegistry(), onProjectionStart, onProjectionEnd);
    }

    public RecordTypeProjector(Runnable onProjectionEnd) {
        this(new RecordTypeRegistry(), null, onProjectionEnd);
    }

    public RecordTypeProjector() {
        // this(null) resolves to the single-Runnable constructor, giving a fresh registry and no
        // callbacks.
        this(null);
    }

    private final RecordTypeRegistry mTypeRegistry;
    private final Runnable mOnProjectionStart, mOnProjectionEnd;

    public RecordTypeRegistry getTypeRegistry() { return mTypeRegistry; }

    @Override
    public void onProjectionStart() {
        logger.info("onProjectionStart");
        if (mOnProjectionStart != null) mOnProjectionStart.run();
    }

    @Override
    public void onProjectRecord(Realm realm, Record record, Payload payload) {
        RecordData rec = RecordData.parse(realm, record, payload);
        if (rec != null) { onProjectRecord(rec); }
        else { logger.severe("onProjectRecord: unable to parse RecordData"); }
    }

    /**
     * Public, so already-parsed RecordData can be projected directly without going through parse.
     */
    public void onProjectRecord(RecordData rec) {
        String typeName = rec.getType();
        RecordType<?,?> type = (typeName != null) ? mTypeRegistry.getType(typeName) : null;
        if (type != null) {
            try {
                // The returned processing state is ignored here.
                type.process(rec);
            }
            catch (Throwable t) {
                // Throwable is caught, so a failure inside a type never propagates out of this
                // callback.
                logger.log(Level.SEVERE, "onProjectRecord: failed to project record for type '" + typeName + "'.", t);
            }
        }
        else {
            logger.info("onProjectRecord: unable to project record; type not registered: " + ((typeName != null) ? typeName : "<null>"));
        }
    }

    @Override
    public void onProjectionEnd() {
        logger.info("onProjectionEnd");
        // The end callback runs after the log line, and only when one was supplied.
        if (mOnProjectionEnd != null) mOnProjectionEnd.run();
    }

}
