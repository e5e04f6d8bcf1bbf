package com.lorrirel.datasync_springboot;

import com.lorrirel.datasync.repository.processing.DataProcessor;

/**
 * The data processor DataSyncService hands to DataSync. The application provides exactly one bean
 * of this type.
 */
public interface DataSyncProcessor extends DataProcessor {
}
