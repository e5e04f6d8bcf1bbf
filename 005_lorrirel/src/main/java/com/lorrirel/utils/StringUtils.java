/*
 * Null-tolerant string helpers cover conversion with a fallback, trimming to null, wrapping a
 * value or each of its lines in a prefix and suffix, joining with glue, and older implode and
 * explode splitting. Null or empty pieces are treated as absent: wrap returns null for them and
 * join skips them. Because wrapLines joins its wrapped lines with join, blank lines disappear
 * through that same path.
 */
package com.lorrirel.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StringUtils {
    /**
     * returns null if input either input is null or input.toString() returns null
     */
    public static String asStringOrNull(Object obj) {
        return asStringOrDefault(obj, null);
    }

    /**
     * returns def if input either input is null or input.toString() returns null
     */
    public static String asStringOrDefault(Object obj, String def) {
        // Also covers a toString that itself returns null, which falls back to def like a null
        // input does.
        String res = obj != null ? obj.toString() : null;
        return res != null ? res : def;
    }

    /**
     * Turns blank or all-whitespace input into null, so callers can test one value for "nothing".
     */
    public static String trim(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        if (str.isEmpty()) {
            return null;
        }
        return str;
    }

    public static String wrap(String prefix, Object elem, String suffix) {
        if (elem == null) {
            return null;
        }
        String str = elem.toString();
        if (str == null) {
            return null;
        }
        if (str.isEmpty()) {
            return null;
        }
        // An empty prefix or suffix counts as absent, and an empty element makes the whole result
        // null. For example, wrap("[", "", "]") gives null.
        prefix = "".equals(prefix) ? null : prefix;
        suffix = "".equals(suffix) ? null : suffix;
        if (prefix != null && suffix != null) {
            return prefix + str + suffix;
        } else if (prefix != null) {
            return prefix + str;
        } else if (suffix != null) {
            return str + suffix;
        }
        return str;
    }

    public static String wrapLines(String prefix, Object elem, String suffix) {
        if (elem == null) {
            return null;
        }
        String str = elem.toString();
        if (!str.contains("\n")) {
            return wrap(prefix, str, suffix);
        }

        // Blank lines wrap to null and join then skips them. For example, wrapLines("> ",
        // "a\n\nb", null) gives "> a\n> b". split also drops trailing empty strings.
        String[] lines = str.split("\n");
        for (int i=0; i<lines.length; i++) {
            lines[i] = wrap(prefix, lines[i], suffix);
        }
        // The cast makes the array itself the varargs argument rather than a single element.
        return join("\n", (Object[])lines);
    }

    public static String prefixLines(String prefix, Object elem) {
        return wrapLines(prefix, elem, null);
    }

    public static String join(Iterable<?> elems) {
        return join(null, elems);
    }

    public static String join(Object[] elems) {
        return join(null, elems);
    }

    public static String join(String glue, Iterable<?> elems) {
        StringBuilder sb = new StringBuilder();
        boolean isFirstElem = true;
        for (Object elem : elems) {
            // Glue is written only before an element that is actually appended, so skipped nulls
            // or empties never double it. For example, join(",", "a", null, "", "b") gives "a,b".
            if (joinElement(sb, isFirstElem ? null : glue, elem)) {
                isFirstElem = false;
            }
        }
        return sb.toString();
    }

    public static String join(String glue, Object ... elems) {
        if (elems == null || elems.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean isFirstElem = true;
        for (Object elem : elems) {
            if (joinElement(sb, isFirstElem ? null : glue, elem)) {
                isFirstElem = false;
            }
        }
        return sb.toString();
    }

    /**
     * Returns whether anything was appended, which tells the callers when the first real element
     * has been written.
     */
    private static boolean joinElement(StringBuilder b, String glue, Object elem) {
        if (elem == null) {
            return false;
        }
        String str = elem.toString();
        if (str == null) {
            return false;
        }
        if (str.isEmpty()) {
            return false;
        }
        if (glue != null && !glue.isEmpty()) {
            b.append(glue);
        }
        b.append(str);
        return true;
    }

    /**
     * @deprecated
     * use: join(String, Iterable)
     */
    @Deprecated
    public static String implode(String seperator, Set<String> data) {
        // Element order follows the set's iteration order.
        return implode(seperator, new ArrayList<String>(data));
    }

    /**
     * @deprecated
     * use: join(String, Iterable)
     */
    @Deprecated
    public static String implode(String seperator, List<String> data) {
        String[] stockArr = new String[data.size()];
        return implode(seperator, data.toArray(stockArr));
    }

    /**
     * @deprecated
     * use: join(String, Object[])
     */
    @Deprecated
    public static String implode(String separator, String[] data) {
        // Earlier elements that are empty or spaces only are skipped, and the others are each
        // followed by separator. The last element is always appended after trimming: ["a", " ", "b
        // "] with "," gives "a,b". No elements give "".
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < data.length - 1; i++) {
            // The " *" pattern matches only spaces, so an element made of tabs is still kept.
            if (!data[i].matches(" *")) {
                // add only if not empty or made of spaces only
                sb.append(data[i]);
                sb.append(separator);
            }
        }
        if (data.length > 0) {
            sb.append(data[data.length - 1].trim());
        }
        return sb.toString();
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static Set<String> explodeSet(String seperator, String data) {
        // split takes a regular expression, so separators such as "." or "|" need escaping.
        return new HashSet<String>(Arrays.asList(data.split(seperator)));
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static List<String> explodeList(String seperator, String data) {
        // Arrays.asList gives a fixed-size list, so add or remove on the result throws.
        return Arrays.asList(data.split(seperator));
    }

    /**
     * The result reveals only the length: one asterisk per character.
     */
    public static String maskPassword(String password) {
        if (password == null) {
            return null;
        }
        int len = password.length();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < len; i++) {
            s.append("*");
        }
        return s.toString();
    }

}
