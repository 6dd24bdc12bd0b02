package org.dallelia.common.util;

import java.lang.reflect.Array;
import java.util.function.BiConsumer;

public final class ArrayUtil {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtil() {
    }

    /**
     * {0, 1, ..., n-1}
     */
    public static int[] rangeOf(int n) {
        // A negative n throws NegativeArraySizeException, and 0 gives an empty array.
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = i;
        return a;
    }

    /**
     * array[index] if the array is not null and the index is in range, else the default value.
     */
    public static <T> T getOrElse(T[] array, int index, T defaultValue) {
        if (array == null || index < 0 || index >= array.length) return defaultValue;
        return array[index];
    }

    /**
     * Visits every element of an array of any component type, primitives boxed, as
     * (index, element).
     */
    public static void forEach(Object array, BiConsumer<Integer, Object> consumer) {
        // A non-array argument makes Array.getLength throw IllegalArgumentException.
        int size = Array.getLength(array);
        for (int i = 0; i < size; i++) {
            consumer.accept(i, Array.get(array, i));
        }
    }
}
