/*
 * Static helpers that accept null: equality, case-insensitive containment, ordering with null
 * first, element-by-element list comparison, and unmodifiable snapshots of collections and arrays.
 */
package com.brarovia.tad.tools.qml.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Null-safe comparisons and immutable copies.
 */
public final class TypeUtil {

    /** Null-safe equality; never calls hashCode, nor equals(null). */
    public static boolean equals(Object a, Object b) {
        // The identity check covers both a pair of nulls and an object compared with itself before
        // any call is made.
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        return a.equals(b);
    }

    /** True when part occurs in s, ignoring case; false for a null s. */
    public static boolean containsIgnoreCase(String s, String part) {
        if (s == null || part == null)
            return false;
        // Both strings are lower-cased with the default locale before searching, so an empty part
        // matches any non-null s.
        return s.toLowerCase().contains(part.toLowerCase());
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }

    /** Null-safe; null sorts first. */
    public static int compare(String a, String b) {
        // Orders null before any string: compare(null, "a") is -1 and compare(null, null) is 0.
        if (a == null)
            return b == null ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareTo(b);
    }

    /** An unmodifiable copy. */
    public static <T> List<T> immutableList(Collection<? extends T> src, Class<T> type) {
        // The new ArrayList detaches the result from later changes to src, and a null src throws.
        return Collections.unmodifiableList(new ArrayList<T>(src));
    }

    /** An unmodifiable copy. */
    @SafeVarargs
    public static <T> List<T> immutableList(T... array) {
        return Collections.unmodifiableList(new ArrayList<T>(Arrays.asList(array)));
    }

    /** An unmodifiable copy. */
    public static <T> Set<T> immutableSet(Set<? extends T> src) {
        // LinkedHashSet keeps src's iteration order in the copy.
        return Collections.unmodifiableSet(new LinkedHashSet<T>(src));
    }

    /** True when both lists have the same size and pairwise equal elements. */
    public static boolean equalsFirstLevelOfLists(List<?> a, List<?> b) {
        if (a == b)
            return true;
        // Sizes are compared before any element, so [a] and [a, b] differ without looping;
        // elements are then compared with the null-safe equals above.
        if (a == null || b == null || a.size() != b.size())
            return false;
        for (int i = 0; i < a.size(); i++)
            if (!equals(a.get(i), b.get(i)))
                return false;
        return true;
    }

    private TypeUtil() {
    }
}
