/*
 * Callback that receives one key together with its value per call.
 */
package com.lorrirel.value;

public interface ValueVisitor<Key, Val> {
    void onValue(Key key, Val value);
}
