package com.lorrirel.value.utils;

/**
 * Emptiness is decided by equals against getEmptyInstance, so subclasses must implement equals
 * over their content.
 */
public abstract class UpdateCommand<C extends UpdateCommand,E> {

    protected abstract C getEmptyInstance();

    /**
     * Lese alle Informationen aus der UpdateCommand aus, welche von bisherigen Informationen nicht bereits enthalten sind und kein reines Duplikat sind.
     * @param value Bisherige/kombinierte Kommandos
     * @return UpdateCommand, welche nur die entsprechend reduzierten Informationen enthält.
     */
    protected abstract C reduceAgainstImpl(E value);

    public C reduceAgainst(E value) {
        // An empty command skips reduceAgainstImpl entirely.
        if (isEmpty()) {
            return getEmptyInstance();
        } else {
            C reduced = reduceAgainstImpl(value);
            // Normalises null and empty results to the empty instance, so reduceAgainst never
            // returns null.
            return reduced == null || reduced.isEmpty() ? getEmptyInstance() : reduced;
        }
    }

    public boolean isEmpty() {
        return equals(getEmptyInstance());
    }

    public boolean containsChanges(E sample) {
        C reduced = reduceAgainst(sample);
        return !reduced.isEmpty();
    }


    /**
     * A null value never counts as a change, even when otherValue is non-null.
     */
    public static <T> boolean containsChange(T value, T otherValue) {
        return value != null && !value.equals(otherValue);
    }
}
