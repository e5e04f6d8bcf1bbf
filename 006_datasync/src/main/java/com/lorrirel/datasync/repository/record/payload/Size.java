/*
 * Ranks three sizes by a hidden numeric level so they can be ordered; SMALL is the lowest and
 * LARGE the highest.
 */
package com.lorrirel.datasync.repository.record.payload;

@SuppressWarnings("unused")
public enum Size {
    LARGE(100), MEDIUM(50), SMALL(0);

    public static Size minValue(){
        return SMALL;
    }

    public static Size maxValue(){
        return LARGE;
    }

    private Size(int sizeLevel){
        this.sizeLevel = sizeLevel;
    }

    /**
     * Strict comparison, so a size is never greater than itself.
     */
    public boolean isGreaterThan(Size other){
        return this.sizeLevel > other.sizeLevel;
    }

    private final int sizeLevel;
}
