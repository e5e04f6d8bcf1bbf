/*
 * Pairs a DataRealm with a scope string as an immutable value. from builds it from a repository
 * Realm and the record's "scope" metadata entry. merge accepts only an equal context and returns
 * this one unchanged.
 */
package com.bravivex.datasync.projection;

import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.value.utils.Mergable;

import lombok.Data;

@Data
public class DataContext implements Mergable<DataContext> {
    private final DataRealm realm;
    private final String scope;
    
    private DataContext(DataRealm realm, String scope) {
        // Both fields are required. from passes meta.get("scope") straight through, so a record
        // whose scope lookup yields null throws here.
        if ((realm == null) || (scope == null)) throw new IllegalArgumentException("realm and scope must not be null");
        this.realm = realm;
        this.scope = scope;
    }
    
    public static DataContext with(DataRealm realm, String scope) { return new DataContext(realm, scope); }
    
    public static DataContext from(Realm realm, Record record) {
        Metadata meta = record.getMeta();
        DataRealm dataRealm = DataRealm.from(realm);
        String scope = meta.get("scope");
        return with(dataRealm, scope);
    }

    @Override
    public DataContext merge(DataContext other) {
        // Equality comes from Lombok @Data over realm and scope. DataRealm compares by name only,
        // so contexts with the same realm name and scope merge.
        if (!equals(other)) throw new IllegalArgumentException("Different DataContext values can only be 'merged' if they are equal. (at least for now)");
        return this;
    }

    public String toString(String prefix) {
        return prefix + "realm: " + realm + "\n" +
                prefix + "scope: " + scope + "\n";
    }

    public String toString() { return toString(""); }
    
}
