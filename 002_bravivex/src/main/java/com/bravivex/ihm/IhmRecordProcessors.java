/*
 * Callback contract with one onProcess overload per IHM record payload class, each also receiving
 * the record's RecordData. IhmRecordTypes binds every overload to a record type string, so a new
 * record type needs both an overload here and a registration there. Any overload may throw any
 * Throwable.
 */
package com.bravivex.ihm;

import com.bravivex.datasync.projection.RecordData;
import com.bravivex.ihm.records.IhmDeckEnabled;
import com.bravivex.ihm.records.IhmProjectCopied;
import com.bravivex.ihm.records.IhmProjectStarted;
import com.bravivex.ihm.records.IhmSampleCheckAdded;
import com.bravivex.ihm.records.IhmSampleResultAdded;
import com.bravivex.ihm.records.IhmSpotEnabled;
import com.bravivex.ihm.records.IhmVisualCheckAdded;
import com.bravivex.ihm.records.IhmVisualResultAdded;
import com.bravivex.ihm.records.PairedSampleWithNfcTag;
import com.bravivex.ihm.records.SamplePhotoAdded;
import com.bravivex.ihm.records.VisualPhotoAdded;

public interface IhmRecordProcessors {
    /**
     * The overloads differ only in their first parameter, so a method reference to onProcess
     * resolves to the one whose payload class matches the codec registered beside it.
     */
    void onProcess(IhmProjectStarted ihmStarted, RecordData data) throws Throwable;
    
    void onProcess(IhmProjectCopied ihmCopied, RecordData data) throws Throwable;
    
    void onProcess(IhmDeckEnabled ihmDeck, RecordData data) throws Throwable;
    
    void onProcess(IhmSpotEnabled ihmSpot, RecordData data) throws Throwable;
    
    void onProcess(IhmSampleCheckAdded sampleCheck, RecordData data) throws Throwable;

    void onProcess(PairedSampleWithNfcTag pairedSample, RecordData data) throws Throwable;

    void onProcess(SamplePhotoAdded photo, RecordData data) throws Throwable;
    
    void onProcess(IhmSampleResultAdded sampleResult, RecordData data) throws Throwable;
    
    void onProcess(IhmVisualCheckAdded visualCheck, RecordData data) throws Throwable;

    void onProcess(VisualPhotoAdded photo, RecordData data) throws Throwable;

    void onProcess(IhmVisualResultAdded visualResult, RecordData data) throws Throwable;
}
