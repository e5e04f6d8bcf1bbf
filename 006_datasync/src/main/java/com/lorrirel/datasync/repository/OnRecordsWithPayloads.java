/*
 * Callback that receives a batch of records with their payloads in one call.
 */
package com.lorrirel.datasync.repository;

import com.lorrirel.datasync.repository.record.RecordWithPayloads;

import java.util.List;

public interface OnRecordsWithPayloads {
    void onRecordsWithPayloads(List<RecordWithPayloads> recordWithPayloads);
}
