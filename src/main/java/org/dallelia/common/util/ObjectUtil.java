/*
 * Provides null-tolerant emptiness and blankness tests, each isNotX being the negation of its isX,
 * plus a recursive structural deepEquals. deepEquals tries arrays, then maps, then collections,
 * and otherwise uses equals. It recurses into elements, so arrays nested in lists or in map values
 * compare by content.
 */
package org.dallelia.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Null-safe tests: null counts as empty and as blank.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNotEmpty(Object[] a) {
        return !isEmpty(a);
    }

    public static boolean isEmpty(int[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isEmpty(long[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isEmpty(double[] a) {
        return a == null || a.length == 0;
    }

    /**
     * Empty text is blank too; blankness follows Character.isWhitespace, which does not count the
     * non-breaking space.
     */
    public static boolean isBlank(CharSequence s) {
        if (s == null) return true;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /**
     * Structural equality: lists and other collections element by element (in iteration
     * order), maps entry by entry, arrays (primitive ones included) by content, anything else
     * by equals.
     */
    public static boolean deepEquals(Object a, Object b) {
        // Covers the same reference and two nulls.
        if (a == b) return true;
        if (a == null || b == null) return false;
        // Array.get boxes primitives, so an int[] and an Integer[] holding 1, 2 compare equal.
        if (a.getClass().isArray() && b.getClass().isArray()) {
            int n = Array.getLength(a);
            if (n != Array.getLength(b)) return false;
            for (int i = 0; i < n; i++) {
                if (!deepEquals(Array.get(a, i), Array.get(b, i))) return false;
            }
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> m1 = (Map<?, ?>) a, m2 = (Map<?, ?>) b;
            // Equal sizes plus every key of m1 found in m2 means the key sets match; keys use m2's
            // own lookup, while values recurse.
            if (m1.size() != m2.size()) return false;
            for (Map.Entry<?, ?> e : m1.entrySet()) {
                // containsKey is needed because get returns null both for a missing key and for a
                // key mapped to null.
                if (!m2.containsKey(e.getKey()) || !deepEquals(e.getValue(), m2.get(e.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        // A List only matches another List here; a List against a Set falls through to equals.
        if (a instanceof Collection && b instanceof Collection
                && (a instanceof List) == (b instanceof List)) {
            Collection<?> c1 = (Collection<?>) a, c2 = (Collection<?>) b;
            if (c1.size() != c2.size()) return false;
            // Non-list collections such as sets first try equals; if that fails, elements are
            // compared in iteration order, so two sets holding equal arrays match only when both
            // iterate them in the same order.
            if (!(a instanceof List) && Objects.equals(a, b)) return true;
            Iterator<?> it1 = c1.iterator(), it2 = c2.iterator();
            while (it1.hasNext()) {
                if (!deepEquals(it1.next(), it2.next())) return false;
            }
            return true;
        }
        return a.equals(b);
    }
}
