/*
 * Describes the data seen for a realm: a tag value maps scopes to DataSummary time ranges. from
 * builds one per record, and merge combines two headers. Merging takes the realm through
 * MergeUtils.nonNull and combines the scope-tagged summaries through MergeUtils.mergeValue.
 * getSingleScope and getSingleContext require the tag set to hold exactly one scope and fail
 * otherwise.
 */
package com.bravivex.datasync.projection;

import com.lorrirel.datasync.util.CollectionUtils;
import com.lorrirel.value.tag.TagValue;
import com.lorrirel.value.utils.Mergable;
import com.lorrirel.value.utils.MergeUtils;

import java.util.Set;

import lombok.Data;

@Data
public class DataHeader implements Mergable<DataHeader> {
    /**
     * Shared empty instance, with no realm and an undefined summary tag value.
     */
    private static final DataHeader NONE = new DataHeader(null, TagValue.undefined());
    
    private final DataRealm realm;
    private final TagValue<String, DataSummary> summary;
    
    private DataHeader(DataRealm realm, TagValue<String, DataSummary> summary) {
        this.realm = realm;
        this.summary = summary;
    }
    
    public static DataHeader none() { return NONE; }

    public static DataHeader from(RecordData rec) {
        DataRealm realm = rec.getContext().getRealm();
        String scope = rec.getContext().getScope();
        DataSummary summary = DataSummary.from(rec);
        return new DataHeader(realm, TagValue.with(scope, summary));
    }

    public Set<String> getScopes() { return summary.getTags(); }

    public String getSingleScope() {
        Set<String> scopes = getScopes();
        // Both zero scopes and several scopes fail. The message embeds the indented toString dump.
        if (scopes.size() != 1) throw new IllegalStateException("Expecting exactly a single scope in DataHeader instance:\n" + toString("  "));
        return CollectionUtils.anyObject(scopes);
    }

    public DataContext getSingleContext() {
        DataRealm realm = getRealm();
        String scope = getSingleScope();
        return DataContext.with(realm, scope);
    }
    
    @Override
    public DataHeader merge(DataHeader other) {
        // The combined header is built eagerly from the merged realm and summaries. It is then
        // passed with both inputs to mergeResult, which decides what is returned.
        return MergeUtils.mergeResult(this, other,
                new DataHeader(MergeUtils.nonNull(realm, other.realm), MergeUtils.mergeValue(summary, other.summary)));
    }

    public String toString(String prefix) {
        String subPrefix = prefix + "  ";
        Set<String> scopes = getScopes();
        String scopesStr = !scopes.isEmpty() ? "\n" + subPrefix + CollectionUtils.join("\n" + subPrefix, scopes) + "\n" : " <none>\n";
        return prefix + "realm: " + realm + "\n" +
            prefix + "scopes:" + scopesStr +
            prefix + "summary:" + (summary.get() != null ? "\n" + summary.get().toString(subPrefix) : " <none>\n");
    }

    public String toString() { return toString(""); }

}
