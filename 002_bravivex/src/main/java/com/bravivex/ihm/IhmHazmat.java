/*
 * Enumerates the hazardous material kinds and gives each a short lowercase code for storage and
 * exchange; a static map built once from values() turns a code back into its constant.
 */
package com.bravivex.ihm;

import lombok.Getter;

import java.util.HashMap;
import java.util.Map;

@Getter
public enum IhmHazmat {
    ASBESTOS("asb"),
    PCB("pcb"),
    ODS("ods"),
    
    /** Organotin compounds */
    ORGANO_TIN("otin"),
    PFOS("pfos"),
    HEAVY_METAL("hmetal"),
    RADIOACTIVE("radio"),
    PBB("pbb"),
    PBDE("pbde"),
    CL3P("cl3p"),
    PARAFFIN("paraffin"),
    HBCDD("hbcdd");
    
    private final String serializedValue;
    private static final Map<String, IhmHazmat> serializedMapping;
    
    static {
        serializedMapping = new HashMap<>();
        for (IhmHazmat v : values()) {
            serializedMapping.put(v.serializedValue, v);
        }
    }
    
    IhmHazmat(String serializedValue) {
        this.serializedValue = serializedValue;
    }
    
    public static IhmHazmat fromSerializedValue(String serializedValue) {
        // The input is lowercased first, so "ASB" and "asb" both give ASBESTOS; an unknown code
        // returns null, and a null argument throws NullPointerException.
        return serializedMapping.get(serializedValue.toLowerCase());
    }
    
    
}
