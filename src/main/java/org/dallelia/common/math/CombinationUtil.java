package org.dallelia.common.math;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.dallelia.common.util.ArrayUtil;
import org.dallelia.common.util.AssertUtil;

public class CombinationUtil {

    private CombinationUtil() {
    }

    /**
     * <p> calculate count of C<sub>m</sub> <sup>n</sup>, m in [0, n]
     *
     * @param m integer m in [0, n]
     * @param n integer n in [0, 30]
     * @return count of combinations
     */
    public static int count(int m, int n) {
        AssertUtil.requireRange(n, 0, 30, "n");
        AssertUtil.requireTrue(m <= n && m >= 0, "require m(%d) in [0, n(%d)]", m, n);

        // multiplicative form keeps every intermediate value an exact binomial coefficient
        int k = Math.min(m, n - m);
        long c = 1;
        // Each step multiplies before dividing, so c stays an exact binomial; for C(2,5), k=2
        // gives 1*4/1=4, then 4*5/2=10.
        for (int i = 1; i <= k; i++) c = c * (n - k + i) / i;
        // The narrowing cast is exact because C(15,30), the largest allowed value, fits in an int.
        return (int) c;
    }

    /**
     * <p> list all combinations
     *
     * @param n integer n in [0, 30]
     * @return list, size as 2<sup>n</sup>, each element is an array of integer
     */
    public static List<int[]> all(int n) {
        AssertUtil.requireRange(n, 0, 30, "n");

        // Every subset of n is listed once, so the capacity is 2^n.
        List<int[]> list = new ArrayList<>((int) Math.pow(2, n));
        // Walks the sizes in order, starting with the empty combination; next returns null after
        // the full set.
        for (int[] nth = new int[0]; nth != null; nth = next(nth, n)) {
            list.add(nth);
        }
        return list;
    }

    /**
     * <p> list all combinations
     *
     * @param m integer m in [0, n]
     * @param n integer n in [0, 30]
     * @return list, size as C<sub>m</sub> <sup>n</sup>, each element is an array of integer
     */
    public static List<int[]> all(int m, int n) {
        List<int[]> list = new ArrayList<>(count(m, n));
        // Starts from the lowest combination {0..m-1}; each step is copied because next overwrites
        // nth in place.
        int[] nth = ArrayUtil.rangeOf(m);
        list.add(Arrays.copyOf(nth, m));
        while (next(nth, m, n)) {
            list.add(Arrays.copyOf(nth, m));
        }
        return list;
    }

    /**
     * <p> get next combination, whose count satisfies C<sub>m</sub> <sup>n</sup>, m in [0, n]
     * <pre>
     * // create an initial combination, whose m = 0
     * int[] nth = new int[0];
     * for (int i = 0; i < combinationCount; i++) {
     *     nth = next(nth, n);
     *     if (nth == null) break;
     *     for (i : nth) {
     *         // ...
     *     }
     *     // ...
     * }
     * </pre>
     *
     * @param nth current combination
     * @param n   integer n
     * @return if next is null, it means no more combination exists;
     * otherwise, next combination
     */
    public static int[] next(int[] nth, int n) {
        int m = nth.length;
        // Once the combination already holds all n elements, there is no larger size left.
        if (m >= n) return null;

        int[] copied = Arrays.copyOf(nth, m);
        if (next(copied, m, n)) {
            return copied;
        } else {
            m++;
            // When the current size runs out, restarts at the lowest combination of the next size.
            return ArrayUtil.rangeOf(m);
        }
    }

    /**
     * @apiNote destructive func. Input array will be modified
     */
    public static boolean next(int[] nth, int m, int n) {
        // With m equal to n, the only combination is the whole set, so there is no successor.
        if (m == n) return false;

        int max = n - 1;
        // Finds the rightmost slot still below its maximum; slot i can be at most n-m+i.
        for (int i = m - 1; i >= 0; i--) {
            int tail = nth[i];
            if (tail < max) {
                int prev = ++nth[i];
                // Slots after the bumped one are reset to consecutive values, which gives the next
                // combination in lexicographic order.
                for (int j = i + 1; j < m; j++) {
                    prev++;
                    nth[j] = prev;
                }
                return true;
            }
            max--;
        }
        return false;
    }

    public static Iterator<int[]> iter(int[] source, int m) {
        return new Iter<>(source, m);
    }

    public static <T> Iterator<T[]> iter(T[] source, int m) {
        return new Iter<>(source, m);
    }

    public static <T> Iterator<List<T>> iter(List<T> source, int m) {
        return new Iter<>(source, m);
    }

    /**
     * Reuses a single comb buffer, so each value returned by next is overwritten by the following
     * call and must be copied to be kept.
     */
    private static class Iter<T> implements Iterator<T> {

        final T source;
        final boolean isArray;
        final int n;
        final int m;
        int[] nth;

        final T comb;

        private Iter(T source, int m) {
            this.source = source;
            this.m = m;

            isArray = source.getClass().isArray();
            if (isArray) {
                n = Array.getLength(source);
                comb = (T) Array.newInstance(source.getClass().getComponentType(), m);
            } else {
                n = ((List<?>) source).size();
                comb = (T) IntStream.range(0, m)
                        .mapToObj(i -> null)
                        .collect(Collectors.toList());
            }

            // For m greater than n this still builds a full range, and indexing the source then
            // fails.
            nth = ArrayUtil.rangeOf(m);
        }

        @Override
        public boolean hasNext() {
            return nth != null;
        }

        @Override
        public T next() {
            if (!hasNext()) throw new NoSuchElementException();

            for (int i = 0; i < m; i++) {
                if (isArray) {
                    Array.set(comb, i, Array.get(source, nth[i]));
                } else {
                    ((List<Object>) comb).set(i, ((List<?>) source).get(nth[i]));
                }
            }

            // nth is advanced only after comb is filled; null marks that the last combination has
            // been returned.
            if (!CombinationUtil.next(nth, m, n)) {
                nth = null;
            }
            return comb;
        }

    }

    // binary format
    // only fit for n = BitSet.size

    /**
     * @apiNote destructive func. Input bits will be modified
     */
    public static boolean next(BitSet bits) {
        // size() is the allocated bit length, not the logical length, so the walk covers every
        // allocated bit.
        int size = bits.size();
        if (size == bits.cardinality()) return false;

        int firstFalse = -1;
        for (int i = 0; i < size; i++) {
            if (!bits.get(i)) {
                firstFalse = i;
                break;
            }
        }

        // Works like a binary increment: the trailing set bits are cleared and the first clear bit
        // is set.
        if (firstFalse > 0) {
            bits.clear(0, firstFalse);
        }
        bits.set(firstFalse);
        return true;
    }

}
