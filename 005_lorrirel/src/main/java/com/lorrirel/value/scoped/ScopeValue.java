package com.lorrirel.value.scoped;

/**
 * A simple class that pairs a scope S with a value V in scope.
 */
public class ScopeValue<S, V> {
    private final S scope;
    private final V value;

    public ScopeValue(final S scope, final V value) {
        this.scope = scope;
        this.value = value;
    }

    /**
     * Shorthand for {@code new ScopeValue<>(scope, value)},
     * but verifies that value isn't null and returns null in this case.
     *
     * @param scope the scope in which the value is provided
     * @param value  the value in scope
     * @return an instance of {@link ScopeValue}
     */
    public static <S, V> ScopeValue<S, V> with(final S scope, final V value) {
        // A null value yields null instead of a pair, so callers must check the result before use.
        return (value != null) ? new ScopeValue<>(scope, value) : null;
    }

    public S getScope() {
        return scope;
    }

    public V getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ScopeValue<?, ?> that = (ScopeValue<?, ?>) o;

        // The scope must be non-null, because equals and hashCode call its methods directly; only
        // value may be null.
        if (!scope.equals(that.scope)) return false;
        return (value != null) ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        int result = scope.hashCode();
        // The usual 31-based combination. A null value contributes 0, so the hash matches equals.
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // This gives for example "v [s]" for value v in scope s.
        return value + " [" + scope + "]";
    }
}
