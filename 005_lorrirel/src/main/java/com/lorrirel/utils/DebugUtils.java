/*
 * Builds an indented, multi-line text dump of an object graph for debugging. describe chooses one
 * rendering per object, in this order: a public no-arg describe() returning String, then
 * collection or map formatting, then an overridden toString, and finally a reflective dump of the
 * class's declared instance fields. The nested renderers call back into describe with one shared
 * set of identity hash codes, so an object seen again prints as a ref marker instead of recursing.
 * endLineWithValue shifts each child's text under its parent.
 */
package com.lorrirel.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DebugUtils {

    private static final String DESCRIBE_MAGIC_FUNCTION = "describe";
    private static final String DESCRIBE_TOSTRING_FUNCTION = "toString";
    private static final Set<String> DESCRIBE_SKIP_FIELDS = Collections.singleton("serialVersionUID");
    private static final List<String> DESCRIBE_SKIP_FIELD_SYMBOLS = Collections.singletonList("$");

    private static final String DESCRIBE_NULL_VALUE = "<null>";
    private static final String DESCRIBE_INDENT = "  ";
    private static final String DESCRIBE_DOUBLE_INDENT = DESCRIBE_INDENT + DESCRIBE_INDENT;

    public static String describe(Object obj) {
        return describe(obj, new HashSet<Integer>());
    }

    public static String describeObject(Object obj) {
        return describeObject(obj, new HashSet<Integer>());
    }

    private static String describe(Object obj, Set<Integer> visited) {
        if (obj == null) {
            return DESCRIBE_NULL_VALUE;
        }
        // Objects are tracked by identity hash code rather than equals, so two equal but distinct
        // objects are both printed in full.
        int self = System.identityHashCode(obj);
        // A second visit prints a ref marker instead of recursing, which ends cycles. An object
        // merely shared by two fields is also shown in full only once.
        if (visited.contains(self)) {
            return "<ref:" + self + ">";
        } else {
            visited.add(self);
        }
        try {
            // A public no-arg describe() returning String wins over every other rendering. Lookup
            // or invocation failures are ignored and fall through to the next option.
            Method describeMethod = obj.getClass().getMethod(DESCRIBE_MAGIC_FUNCTION);
            if (String.class.equals(describeMethod.getReturnType())) {
                return (String)describeMethod.invoke(obj);
            }
        } catch (Exception e) {
            // ignore
        }
        // Collections and maps are handled before toString so that their elements go through
        // describe and share the visited set.
        if (obj instanceof Collection) {
            return describeCollection((Collection)obj, visited);
        } else if (obj instanceof Map) {
            return describeMap((Map)obj, visited);
        }
        try {
            Method toStringMethod = obj.getClass().getMethod(DESCRIBE_TOSTRING_FUNCTION);
            // Only a toString overridden below Object is used; the default one falls through to
            // the field dump.
            if (!toStringMethod.getDeclaringClass().equals(Object.class)) {
                return (String)toStringMethod.invoke(obj);
            }
        } catch (Exception e) {
            // ignore
        }
        return describeObject(obj, visited);
    }

    private static String describeCollection(Collection<?> coll, Set<Integer> visited) {
        if (coll == null) {
            return DESCRIBE_NULL_VALUE;
        }
        String label;
        if (coll instanceof List) {
            label = "List";
        } else if (coll instanceof Set) {
            label = "Set";
        } else {
            label = "Coll";
        }

        StringBuilder sb = new StringBuilder();
        // The header is the kind label plus the identity code, such as "List (123) [". An empty
        // collection stays on one line as "List (123) []".
        sb.append(label).append(" (").append(System.identityHashCode(coll)).append(") [");
        if (!coll.isEmpty()) {
            sb.append("\n");
            for (Object e : coll) {
                String val = describe(e, visited);
                printListElement(sb, val);
            }
        }
        sb.append("]");
        return sb.toString();
    }

    private static String describeMap(Map<?,?> map, Set<Integer> visited) {
        if (map == null) {
            return DESCRIBE_NULL_VALUE;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Map").append(" (").append(System.identityHashCode(map)).append(") {");
        if (!map.isEmpty()) {
            sb.append("\n");
            for (Map.Entry<?,?> e : map.entrySet()) {
                // Keys are converted by string concatenation rather than describe, so they never
                // mark anything as visited.
                String key = "" + e.getKey();
                String val = describe(e.getValue(), visited);
                printMapElement(sb, key, val);
            }
        }
        sb.append("}");
        return sb.toString();
    }

    private static String describeObject(Object obj, Set<Integer> visited) {
        if (obj == null) {
            return DESCRIBE_NULL_VALUE;
        }

        StringBuilder sb = new StringBuilder();
        Class<?> clazz = obj.getClass();
        boolean first = true;

        sb.append(clazz.getSimpleName()).append(" (").append(System.identityHashCode(obj)).append(") {");
        // getDeclaredFields lists only fields declared by this exact class, so inherited fields
        // are not shown.
        for (Field f : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            String key = f.getName();
            if (!shouldDescribeFieldWithName(key)) {
                continue;
            }
            Object val;
            try {
                // Private fields are opened with setAccessible. A field that still cannot be read
                // is skipped rather than aborting the dump.
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                val = f.get(obj);
            } catch (Exception e) {
                continue;
            }

            // The newline after the brace is written only once a field is printed, so an object
            // with no listed fields renders as "Name (id) {}".
            if (first) {
                first = false;
                sb.append("\n");
            }
            String valStr = describe(val, visited);
            printMapElement(sb, key, valStr);
        }
        sb.append("}");
        return sb.toString();
    }

    private static void printMapElement(StringBuilder out, String key, String value) {
        out.append(DESCRIBE_INDENT).append(key).append(": ");
        endLineWithValue(out, value, DESCRIBE_INDENT);
    }

    private static void printListElement(StringBuilder out, String value) {
        final String PLACEHOLDER = "\u00b7 ";
        out.append(DESCRIBE_INDENT).append(PLACEHOLDER);
        endLineWithValue(out, value, DESCRIBE_INDENT);
    }

    /**
     * Appends a child value after its key or bullet and ends the line. Multi-line values are
     * re-indented relative to currentIdentLevel.
     */
    private static void endLineWithValue(StringBuilder out, String str, String currentIdentLevel) {
        boolean isMultiline = str.contains("\n");
        if (isMultiline) {
            boolean newLineAtContainer  = str.endsWith("\n");
            String[] lines = str.split("\n");

            // A value ending in a closing brace or bracket is a nested container. Its first line
            // stays on the key line and each later line gets one indent: the lines "Map (1) {", "
            // k: v", "}" under key x become "  x: Map (1) {", "    k: v", "  }".
            if (str.endsWith("\n}\n") || str.endsWith("\n}") || str.endsWith("\n]\n") || str.endsWith("\n]")) {
                for (int i=0; i<lines.length; i++) {
                    String line = lines[i];
                    if (i == lines.length-1) {
                        out.append(currentIdentLevel);
                    } else if (i > 0) {
                        out.append(currentIdentLevel);
                    }
                    out.append(line).append("\n");
                }
            } else {
                // Other multi-line text, such as a multi-line toString, starts on a fresh line,
                // with every line indented one level deeper than the key.
                out.append("\n");
                for (String line : lines) {
                    out.append(currentIdentLevel).append(DESCRIBE_INDENT).append(line).append("\n");
                }
            }
        } else {
            out.append(str).append("\n");
        }
    }

    private static boolean shouldDescribeFieldWithName(String name) {
        if (DESCRIBE_SKIP_FIELDS.contains(name)) {
            return false;
        }
        for (String skipSymbol : DESCRIBE_SKIP_FIELD_SYMBOLS) {
            if (name.contains(skipSymbol)) {
                return false;
            }
        }
        return true;
    }

}
