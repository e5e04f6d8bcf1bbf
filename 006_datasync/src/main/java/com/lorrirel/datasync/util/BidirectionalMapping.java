/*
 * Keeps two hash maps filled together by add, so each stored pair can be looked up by its key
 * through forward or by its value through reverse.
 */
package com.lorrirel.datasync.util;

import java.util.HashMap;
import java.util.Map;

public class BidirectionalMapping<A, B> {

    private final Map<A, B> mForward = new HashMap<>();
    private final Map<B, A> mReverse = new HashMap<>();

    public void add(A key, B value) {
        mForward.put(key, value);
        mReverse.put(value, key);
    }

    public B forward(A key) {
        return mForward.get(key);
    }

    public A reverse(B value) {
        return mReverse.get(value);
    }

}
