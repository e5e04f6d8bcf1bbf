/*
 * Groups hazardous materials into inventory tables, each with a serialized code, a display label,
 * its full material set and a set of frequent materials. The EU tables are built from a base table
 * plus extra materials. A static map gives reverse lookup by code, the same way as in IhmHazmat.
 */
package com.bravivex.ihm;

import lombok.Getter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Getter
public enum IhmHazmatTable {
    TABLE_A("ihm_1_tab_a",    "IHM 1 Tab A", IhmHazmat.ASBESTOS, IhmHazmat.PCB, IhmHazmat.ODS, IhmHazmat.ORGANO_TIN),
    /**
     * This uses TABLE_A as its base, so TABLE_A must stay declared above it because enum constants
     * are constructed in order; the result holds ASBESTOS, PCB, ODS, ORGANO_TIN and PFOS.
     */
    TABLE_A_EU("ihm_1_eu_tab_a", "IHM 1 EU Tab A", TABLE_A, IhmHazmat.PFOS),
    TABLE_B("ihm_1_tab_b",    "IHM 1 Tab B", IhmHazmat.HEAVY_METAL, IhmHazmat.RADIOACTIVE, IhmHazmat.PBB, IhmHazmat.PBDE, IhmHazmat.CL3P, IhmHazmat.PARAFFIN),
    TABLE_B_EU("ihm_1_eu_tab_b", "IHM 1 EU Tab B", TABLE_B, IhmHazmat.HBCDD),

    ;

    private final String serializedValue;
    private final String readableString;
    private final Set<IhmHazmat> frequentHazmats;
    private final Set<IhmHazmat> hazmats;
    
    private static final Map<String, IhmHazmatTable> serializedMapping;
    
    static {
        serializedMapping = new HashMap<>();
        for (IhmHazmatTable v : values()) {
            serializedMapping.put(v.serializedValue, v);
        }
    }
    
    IhmHazmatTable(String serializedValue, String readableString, IhmHazmat... hazmats) {
        this.serializedValue = serializedValue;
        this.readableString = readableString;
        this.hazmats = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(hazmats)));
        // Only the first listed material counts as frequent, for example ASBESTOS for TABLE_A and
        // HEAVY_METAL for TABLE_B; a constant given no materials would throw here on the index.
        frequentHazmats = Collections.unmodifiableSet(Collections.singleton(hazmats[0]));
    }

    IhmHazmatTable(String serializedValue, String readableString, IhmHazmatTable base, IhmHazmat... additionalHazMats) {
        final HashSet<IhmHazmat> hazMats = new HashSet<>(base.getHazmats());
        hazMats.addAll(Arrays.asList(additionalHazMats));
        this.serializedValue = serializedValue;
        this.readableString = readableString;
        this.hazmats = Collections.unmodifiableSet(hazMats);
        // An extended table reuses its base's frequent set, so TABLE_B_EU's frequent material is
        // HEAVY_METAL too.
        frequentHazmats = base.frequentHazmats;
    }

    public boolean contains(IhmHazmat hazMat) {
        return hazmats.contains(hazMat);
    }
    
    public static IhmHazmatTable fromSerializedValue(String serializedValue) {
        return serializedMapping.get(serializedValue.toLowerCase());
    }
}
