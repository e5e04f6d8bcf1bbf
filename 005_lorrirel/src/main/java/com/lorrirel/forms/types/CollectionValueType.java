package com.lorrirel.forms.types;

import com.lorrirel.forms.Type;

import java.util.Collection;

/**
 * Base class for types that use a Collection as a field value type. 
 *
 * @param <V> Collection element type.
 * @param <C> Collection with value type {@code V}.
 */
public abstract class CollectionValueType<V, C extends Collection<V>> extends Type<C> {

    /**
     * Both classes are kept at runtime, because erased generics cannot check the collection or its
     * elements.
     */
    private final Class<C> mCollectionClass;
    private final Class<V> mCollectionElementClass;
    
    public CollectionValueType(Class<C> collectionClass, Class<V> valueClass) {
        mCollectionClass = collectionClass;
        mCollectionElementClass = valueClass;
    }

    @Override
    public Class<C> getValueClass() {
        return mCollectionClass;
    }
    
    /**
     * A null value is accepted. Otherwise the value must be an instance of the collection class,
     * and every element must be an instance of the element class. A null element fails.
     */
    @Override
    public boolean acceptsValue(Object value) {
        if (value == null) {
            return true;
        }
        if (!mCollectionClass.isInstance(value)) {
            return false;
        }
        // This cast is unchecked, so the element type is verified in the loop below.
        C v = (C)value; // safe because of isInstance
        if (v.isEmpty()) {
            return true;
        }
        for (Object c : v) {
            if (!mCollectionElementClass.isInstance(c)) {
                return false;
            }
        }
        return true;
    }
    
}
