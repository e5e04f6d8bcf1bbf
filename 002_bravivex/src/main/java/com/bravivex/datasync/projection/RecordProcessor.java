/*
 * Implements the repository's DataProcessor callbacks for incoming data. Each record is turned
 * into a DataContext and fanned out to the registered listeners. Each payload is parsed into
 * RecordData and handed to the RecordType registered under its "type" metadata, whose result
 * becomes the processing state. Exceptions from listeners and from a found type's process call are
 * logged and reported as states rather than propagated. The listener list is a plain ArrayList
 * with no synchronization.
 */
package com.bravivex.datasync.projection;

import com.bravivex.datasync.types.RecordType;
import com.bravivex.datasync.types.RecordTypeRegistry;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.processing.DataProcessor;
import com.lorrirel.datasync.repository.processing.PayloadComputation;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RecordProcessor implements DataProcessor {
    private static final Logger logger = Logger.getLogger(RecordProcessor.class.getName());

    private final RecordTypeRegistry mRecordTypeRegistry;
    private final List<RecordListener> mListeners;

    public RecordProcessor(RecordTypeRegistry recordTypeRegistry) {
        mRecordTypeRegistry = recordTypeRegistry;
        mListeners = new ArrayList<>();
    }

    public void addListener(RecordListener listener) { mListeners.add(listener); }

    @Override
    public void onProcessingStart() { logger.info("onProcessingStart"); }

    @Override
    public DataProcessingState onProcessRecord(Realm realm, Record record) {
        logger.info("onProcessRecord");
        // DataContext.from sits outside the try. A record with a null or none realm, or a null
        // scope, therefore throws out of this method instead of being logged.
        DataContext context = DataContext.from(realm, record);
        for (RecordListener listener : mListeners) {
            // Each listener is isolated: an exception is logged, and the remaining listeners still
            // run.
            try {
                listener.onRecord(context, record);
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "Encountered exception while invoking record listener.", e);
            }
        }
        // PROCESSED is returned even when every listener failed.
        return DataProcessingState.PROCESSED;
    }
    
    @Override
    public DataProcessingState onProcessPayload(Realm realm, Record record, Payload payload) {
        RecordData rec = RecordData.parse(realm, record, payload);
        // A null from parse means the metadata could not be read into RecordData, so the payload
        // is reported UNPROCESSED.
        if (rec != null) return onProcessPayload(rec);
        logger.severe("onProcessPayload: unable to parse RecordData");
        return DataProcessingState.UNPROCESSED;
    }
    
    private DataProcessingState onProcessPayload(RecordData rec) {
        String typeName = rec.getType();
        // A missing type name skips the registry lookup. An unregistered name also yields null and
        // falls through to the log below.
        RecordType<?,?> type = (typeName != null) ? mRecordTypeRegistry.getType(typeName) : null;
        if (type != null) {
            try {
                return type.process(rec);
            }
            catch (Throwable t) {
                // Throwable, not just Exception, is caught, so errors thrown inside a type's
                // processing also become UNPROCESSED.
                logger.log(Level.SEVERE, "onProcessPayload: failed to process record for type '" + typeName + "'.", t);
                return DataProcessingState.UNPROCESSED;
            }
        }
        logger.info("onProcessPayload: unable to process record; type not registered: " + ((typeName != null) ? typeName : "<null>"));
        return DataProcessingState.UNPROCESSED;
    }

    @Override
    public void onProcessingEnd() { logger.info("onProcessingEnd"); }

    @Override
    public PayloadComputation onComputeLowerQualityPayload(Realm realm, Record record, Payload basePayload, Quality desiredQuality) {
        logger.info("onComputeLowerQualityPayload");
        // No lower-quality payload is computed; null is returned for every request.
        return null;
    }

}
