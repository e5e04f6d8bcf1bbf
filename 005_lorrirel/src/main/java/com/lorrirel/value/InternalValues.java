/*
 * Adds synchronous reads, checked lookups and visiting of every stored entry to Values.
 */
package com.lorrirel.value;

import java.util.List;

public interface InternalValues<Key, Val> extends Values<Key, Val> {
    List<Val> all();

    Val get(Key key);

    Val expect(Key key);

    <Sub extends Val> Sub expect(Key key, Class<Sub> valueClass);

    void visit(ValueVisitor<? super Key, ? super Val> visitor);
}
