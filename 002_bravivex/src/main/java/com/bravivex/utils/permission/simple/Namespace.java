/*
 * Identifies a position in a hierarchy as an ordered array of string parts and acts as a Selector
 * whose contains test is a prefix match. Instances come from with, root or parse, and format and
 * toJsonValue write them back out. Value-based equals and hashCode let them serve as keys in hash
 * collections such as the sets and map in SelectorForest.
 */
package com.bravivex.utils.permission.simple;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;
import com.bravivex.utils.permission.Selector;
import com.bravivex.utils.serialization.JsonSerializable;
import com.lorrirel.datasync.util.JsonUtils;
import com.lorrirel.utils.CompareUtils;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Represents a hierarchical identification of a resource as an array of Strings, representing the position in that
 * hierarchy. A namespace contains every namespace that starts with all of its parts; the empty (root) namespace
 * therefore contains all namespaces. In textual form the parts are separated by ":" by default.
 */
public class Namespace implements Selector<Namespace>, JsonSerializable {

    /**
     * Single shared instance with zero parts; with and parse return it for empty input.
     */
    private static final Namespace ROOT = new Namespace();

    private final String[] parts;

    private static final String DEFAULT_DELIMITER = ":";

    private Namespace(String... parts) {
        this.parts = parts;
    }

    /**
     * Rejects a null array, maps an empty one to the shared root, and otherwise keeps the given
     * array itself as the parts.
     */
    public static Namespace with(String... parts) {
        if (parts == null) {
            throw new IllegalArgumentException("parts must not be null");
        } else if (parts.length == 0) {
            return root();
        } else {
            return new Namespace(parts);
        }
    }

    /**
     * Returns the shared root namespace, which has no parts and contains every other namespace.
     */
    public static Namespace root() {
        return ROOT;
    }

    public static Namespace parse(String str) {
        return parse(str, DEFAULT_DELIMITER);
    }

    /**
     * The delimiter is quoted, so it is matched literally and not as a regular expression. An
     * empty string splits into one empty part and becomes root. "a:b" gives [a, b], and
     * String.split drops trailing empty parts, so "a:b:" also gives [a, b].
     */
    public static Namespace parse(String str, String delimiter) {
        String pattern = Pattern.quote(delimiter);
        String[] parts = str.split(pattern);
        if (parts.length == 1 && "".equals(parts[0])) {
            return root();
        } else {
            return new Namespace(parts);
        }
    }

    public String[] getParts() {
        return parts;
    }

    /**
     * Puts the delimiter only between parts, so root formats as an empty string.
     */
    public String format(String delimiter) {
        StringBuilder b = new StringBuilder();
        boolean first = true;
        for (String part : parts) {
            if (first) {
                first = false;
            } else {
                b.append(delimiter);
            }
            b.append(part);
        }
        return b.toString();
    }

    public String format() {
        return format(DEFAULT_DELIMITER);
    }

    @Override
    public String toString() {
        return "NamespaceSelector{" +
                "parts=" + Arrays.toString(parts) +
                '}';
    }

    /**
     * True when every part of this namespace equals the part at the same index in other. So a:b
     * contains a:b and a:b:c but not a or a:c, and root contains everything.
     */
    @Override
    public boolean contains(Namespace other) {
        if (parts.length > other.parts.length) {
            return false;
        } else {
            for (int i = 0; i < parts.length; i++) {
                if (!CompareUtils.equals(parts[i], other.parts[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Namespace that = (Namespace) o;

        return Arrays.equals(parts, that.parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public JsonValue toJsonValue() {
        JsonArray arr = JsonUtils.jsonArray();
        for (String part : parts) {
            arr.add(part);
        }
        return arr;
    }
}
