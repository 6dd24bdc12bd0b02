package org.dallelia.common.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Stream;

import org.dallelia.common.math.CombinationUtil;
import org.dallelia.common.math.MathUtil;

/**
 * Static helpers only. The set operations return live views over the argument sets and never copy
 * them, so later changes to either argument show through.
 */
public class SetUtil {

    private SetUtil() {
    }

    /**
     * create a HashSet
     *
     * @param elements target elements
     * @param <E>      the element to type
     * @return a HashSet
     */
    @SafeVarargs
    public static <E> Set<E> of(E... elements) {
        // Duplicate arguments collapse into one element, and the order of the arguments is not
        // kept.
        return new HashSet<>(Arrays.asList(elements));
    }

    /**
     * given two sets,
     * create a {@link UnionSet} which contains elements in set1 and set2
     *
     * @param set1 the set1
     * @param set2 the set2
     * @param <E>  the element to type
     * @return a {@link UnionSet}
     */
    public static <E> Set<E> union(final Set<E> set1, final Set<E> set2) {
        AssertUtil.requireNonNull(set1, "set1");
        AssertUtil.requireNonNull(set2, "set2");

        // The view is backed by both sets. AbstractSet leaves add unsupported, so the view is
        // read-only through this API.
        return new UnionSet<>(set1, set2);
    }

    /**
     * given two sets,
     * create a {@link IntersectionSet} which means
     * the elements which in both set1 and set2
     *
     * @param set1 the set1
     * @param set2 the set2
     * @param <E>  the element to type
     * @return a {@link IntersectionSet}
     */
    public static <E> Set<E> intersection(final Set<E> set1, final Set<E> set2) {
        AssertUtil.requireNonNull(set1, "set1");
        AssertUtil.requireNonNull(set2, "set2");

        return new IntersectionSet<>(set1, set2);
    }

    /**
     * given two sets,
     * create a {@link DifferenceSet} which means
     * the elements which in set1 but not in set2
     *
     * @param set1 the set1
     * @param set2 the set2
     * @param <E>  the element to type
     * @return a {@link DifferenceSet}
     */
    public static <E> Set<E> difference(final Set<E> set1, final Set<E> set2) {
        AssertUtil.requireNonNull(set1, "set1");
        AssertUtil.requireNonNull(set2, "set2");

        return new DifferenceSet<>(set1, set2);
    }

    /**
     * given two sets,
     * create a {@link SymmetricDifferenceSet} which means
     * the elements which in set1 or set2, but not both
     *
     * @param set1 the set1
     * @param set2 the set2
     * @param <E>  the element to type
     * @return a {@link SymmetricDifferenceSet}
     */
    public static <E> Set<E> symmetricDifference(final Set<E> set1, final Set<E> set2) {
        AssertUtil.requireNonNull(set1, "set1");
        AssertUtil.requireNonNull(set2, "set2");

        return new SymmetricDifferenceSet<>(set1, set2);
    }

    /**
     * a View for union of two sets
     *
     * @param <E> the element to type
     * @see #union(Set, Set)
     */
    private static class UnionSet<E> extends AbstractSet<E> {
        private final Set<E> set1;
        private final Set<E> set2;

        @Override
        public Iterator<E> iterator() {
            return new Iter();
        }

        /**
         * Yields every element of set1 first, then the elements of set2 that are not in set1, so
         * each element appears once. For example, {1,2} with {2,3} yields 1, 2, 3.
         */
        private class Iter implements Iterator<E> {
            final Iterator<? extends E> iter1;
            final Iterator<? extends E> iter2;
            E nextElement;

            {
                this.iter1 = set1.iterator();
                this.iter2 = set2.iterator();
            }

            @Override
            public boolean hasNext() {
                // While iter1 still has elements, this returns true without advancing anything.
                // nextElement only buffers a set2 element once set1 is used up.
                if (!iter1.hasNext() && nextElement == null) {
                    // first, get rid of elements in set1 from iter2
                    while (iter2.hasNext()) {
                        final E e = iter2.next();
                        if (!set1.contains(e)) {
                            nextElement = e;
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                // A buffered set2 element exists only after iter1 is exhausted, so it is returned
                // before falling back to iter1.
                if (nextElement != null) {
                    final E v = nextElement;
                    nextElement = null;
                    return v;
                }

                return iter1.next();
            }
        }

        @Override
        public int size() {
            // Counts set1, then adds the set2 elements missing from set1. For example, {1,2} with
            // {2,3} gives 2 + 1 = 3. Every call walks set2 again.
            int size = set1.size();
            for (E e : set2) {
                if (!set1.contains(e)) {
                    size++;
                }
            }
            return size;
        }

        @Override
        public boolean isEmpty() {
            // A union is empty only when both sides are empty.
            return set1.isEmpty() && set2.isEmpty();
        }

        @Override
        public Stream<E> stream() {
            // Produces the same elements in the same order as the iterator.
            return Stream.concat(set1.stream(), set2.stream().filter(e -> !set1.contains(e)));
        }

        @Override
        public Stream<E> parallelStream() {
            return stream().parallel();
        }

        @Override
        public boolean contains(Object o) {
            return set1.contains(o) || set2.contains(o);
        }

        /**
         * @param set1 the set1
         * @param set2 the set2
         */
        public UnionSet(final Set<E> set1, final Set<E> set2) {
            this.set1 = set1;
            this.set2 = set2;
        }
    }

    /**
     * a View for intersection of two sets
     *
     * @param <E> the element to type
     * @see #intersection(Set, Set)
     */
    private static class IntersectionSet<E> extends AbstractSet<E> {
        private final Set<E> set1;
        private final Set<E> set2;

        @Override
        public Iterator<E> iterator() {
            return new Iter();
        }

        /**
         * Walks set1 and prefetches the next element that set2 also contains. nextElement holds it
         * until next() hands it out.
         */
        private class Iter implements Iterator<E> {
            final Iterator<? extends E> iter1;
            E nextElement;

            {
                this.iter1 = set1.iterator();
            }

            @Override
            public boolean hasNext() {
                // if already set up, return true
                if (nextElement != null) {
                    return true;
                }
                // if iter1 does not have anything left, return false
                if (!iter1.hasNext()) {
                    return false;
                }

                while (iter1.hasNext()) {
                    final E e = iter1.next();
                    if (set2.contains(e)) {
                        nextElement = e;
                        return true;
                    }
                }

                return false;
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                final E v = nextElement;
                nextElement = null;
                return v;
            }
        }

        @Override
        public int size() {
            // Walks set2 instead of set1. Either side gives the same count of common elements.
            int size = 0;
            for (E e : set2) {
                if (set1.contains(e)) {
                    size++;
                }
            }
            return size;
        }

        @Override
        public boolean isEmpty() {
            // No common element means the intersection is empty.
            return Collections.disjoint(set2, set1);
        }

        @Override
        public Stream<E> stream() {
            return set1.stream().filter(set2::contains);
        }

        @Override
        public Stream<E> parallelStream() {
            return set1.parallelStream().filter(set2::contains);
        }

        @Override
        public boolean contains(Object o) {
            return set1.contains(o) && set2.contains(o);
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            // Every element of c must be in both sets.
            return set1.containsAll(c) && set2.containsAll(c);
        }

        public IntersectionSet(final Set<E> set1, final Set<E> set2) {
            this.set1 = set1;
            this.set2 = set2;
        }
    }

    /**
     * a View for difference of two sets
     *
     * @param <E> the element to type
     * @see #difference(Set, Set)
     */
    private static class DifferenceSet<E> extends AbstractSet<E> {
        private final Set<E> set1;
        private final Set<E> set2;

        @Override
        public Iterator<E> iterator() {
            return new Iter();
        }

        /**
         * Walks set1 and prefetches the next element that set2 does not contain.
         */
        private class Iter implements Iterator<E> {
            final Iterator<? extends E> iter1;
            E nextElement;

            {
                this.iter1 = set1.iterator();
            }

            @Override
            public boolean hasNext() {
                // if already set up, return true
                if (nextElement != null) {
                    return true;
                }
                // if iter1 does not have anything left, return false
                if (!iter1.hasNext()) {
                    return false;
                }

                while (iter1.hasNext()) {
                    E e = iter1.next();
                    if (!set2.contains(e)) {
                        nextElement = e;
                        return true;
                    }
                }

                return false;
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                final E v = nextElement;
                nextElement = null;
                return v;
            }
        }

        @Override
        public int size() {
            int size = 0;
            for (E e : set1) {
                if (!set2.contains(e)) {
                    size++;
                }
            }
            return size;
        }

        @Override
        public boolean isEmpty() {
            // The difference is empty exactly when set2 covers all of set1. For example, {1} minus
            // {1,2} is empty.
            return set2.containsAll(set1);
        }

        @Override
        public Stream<E> stream() {
            return set1.stream().filter(e -> !set2.contains(e));
        }

        @Override
        public Stream<E> parallelStream() {
            return set1.parallelStream().filter(e -> !set2.contains(e));
        }

        @Override
        public boolean contains(Object o) {
            return set1.contains(o) && !set2.contains(o);
        }

        public DifferenceSet(final Set<E> set1, final Set<E> set2) {
            this.set1 = set1;
            this.set2 = set2;
        }
    }

    /**
     * a View for symmetric difference of two sets
     *
     * @param <E> the element to type
     * @see #symmetricDifference(Set, Set)
     */
    private static class SymmetricDifferenceSet<E> extends AbstractSet<E> {
        private final Set<E> set1;
        private final Set<E> set2;

        @Override
        public Iterator<E> iterator() {
            return new Iter();
        }

        /**
         * First yields set1 minus set2, then set2 minus set1. Each part is prefetched into
         * nextElement.
         */
        private class Iter implements Iterator<E> {
            final Iterator<? extends E> iter1;
            final Iterator<? extends E> iter2;
            E nextElement;

            {
                this.iter1 = set1.iterator();
                this.iter2 = set2.iterator();
            }

            @Override
            public boolean hasNext() {
                // if already set up, return true
                if (nextElement != null) {
                    return true;
                }

                // first, get rid of elements in set2 from iter1
                while (iter1.hasNext()) {
                    E elem1 = iter1.next();
                    if (!set2.contains(elem1)) {
                        nextElement = elem1;
                        return true;
                    }
                }

                // second, get rid of elements in set1 from iter2
                while (iter2.hasNext()) {
                    E elem2 = iter2.next();
                    if (!set1.contains(elem2)) {
                        nextElement = elem2;
                        return true;
                    }
                }

                return false;
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                final E v = nextElement;
                nextElement = null;
                return v;
            }
        }

        @Override
        public int size() {
            // Counts both one-sided parts. For example, {1,2} with {2,3} gives 1 + 1 = 2.
            int size = 0;
            for (E e : set1) {
                if (!set2.contains(e)) {
                    size++;
                }
            }
            for (E e : set2) {
                if (!set1.contains(e)) {
                    size++;
                }
            }
            return size;
        }

        @Override
        public boolean isEmpty() {
            // Set.equals compares contents, so equal sets leave nothing that is in exactly one of
            // them.
            return set1.equals(set2);
        }

        @Override
        public boolean contains(Object o) {
            // The XOR is true only when exactly one of the sets holds o.
            return set1.contains(o) ^ set2.contains(o);
        }

        public SymmetricDifferenceSet(final Set<E> set1, final Set<E> set2) {
            this.set1 = set1;
            this.set2 = set2;
        }
    }

    // set manipulations

    /**
     * given a set of {@code set}, create a {@link PowerSet} of {@code set}.
     * <ul>
     *     <li>size - 2^source set size</li>
     *     <li>contains - only if all the elements in source set</li>
     *     <li>elements - all possible subsets of the source set</li>
     * </ul>
     *
     * @param set  the source set
     * @param <E>  the element to type
     * @return power set
     */
    public static <E> Set<Set<E>> powerSet(final Set<E> set) {
        AssertUtil.requireNonNull(set, "set");

        // Copying into a list fixes an index for each element. Bit i of a subset mask stands for
        // elements.get(i). Later changes to the source set do not affect this power set.
        return new PowerSet<>(new ArrayList<>(set));
    }

    /**
     * @see #powerSet(Set)
     */
    private static class PowerSet<E> extends AbstractSet<Set<E>> {
        final List<E> elements;

        @Override
        public Iterator<Set<E>> iterator() {
            return new ListIter();
        }

        private class ListIter implements ListIterator<Set<E>> {
            /**
             * size is captured when the iterator is created. position is the mask of the next
             * subset, running from 0 to size - 1.
             */
            private final int size = size();
            private int position;

            @Override
            public boolean hasNext() {
                return position < size;
            }

            @Override
            public Set<E> next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                // Mask 0 is the empty set and mask size - 1 is the full set. For example, with 3
                // elements, mask 5 (binary 101) picks elements 0 and 2.
                return new SubSet<>(elements, position++);
            }

            @Override
            public boolean hasPrevious() {
                return position > 0;
            }

            @Override
            public Set<E> previous() {
                if (!hasPrevious()) {
                    throw new NoSuchElementException();
                }

                return new SubSet<>(elements, --position);
            }

            @Override
            public int nextIndex() {
                return position;
            }

            @Override
            public int previousIndex() {
                return position - 1;
            }

            /**
             * power set is an unmodifiable set.
             */
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void set(Set<E> es) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void add(Set<E> es) {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        public int size() {
            // One subset per bit mask. For example, 3 elements give 1 << 3 = 8.
            return 1 << elements.size();
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean contains(final Object o) {
            if (o instanceof Set) {
                final Set<?> s = (Set) o;
                // Any set whose elements all come from the source counts as a member, and that
                // includes the empty set.
                return elements.containsAll(s);
            }

            return false;
        }

        @Override
        public boolean equals(final Object o) {
            if (o instanceof PowerSet) {
                final PowerSet<?> that = (PowerSet) o;
                return new HashSet<>(this.elements).equals(new HashSet<>(that.elements));
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            // the set hash of the elements * 2^(n - 1), since each element is in half of the
            // subsets; optimized to `setHash << (n - 1)`
            return new HashSet<>(elements).hashCode() << (elements.size() - 1);
        }

        @Override
        public String toString() {
            return "powerSet(" + elements + ")";
        }

        public PowerSet(final List<E> elements) {
            this.elements = elements;
        }
    }

    /**
     * one of the sets in {@link PowerSet}.
     * @see #powerSet(Set)
     */
    private static class SubSet<E> extends AbstractSet<E> {

        final List<E> elements;
        final int mask;

        @Override
        public Iterator<E> iterator() {
            return new Iter();
        }

        private class Iter implements Iterator<E> {
            int remainingSetBits = mask;

            @Override
            public boolean hasNext() {
                return remainingSetBits != 0;
            }

            @Override
            public E next() {
                // The lowest remaining set bit is the index of the next element.
                // numberOfTrailingZeros returns 32 once no bits are left.
                final int index = Integer.numberOfTrailingZeros(remainingSetBits);
                if (index == 32) {
                    throw new NoSuchElementException();
                }

                // Clears the bit just consumed. For example, 101 becomes 100, so the next call
                // returns index 2.
                remainingSetBits &= ~(1 << index);
                return elements.get(index);
            }
        }

        @Override
        public int size() {
            // The number of set bits is the subset size. For example, mask 101 gives 2.
            return Integer.bitCount(mask);
        }

        @Override
        public boolean contains(final Object o) {
            int index = elements.indexOf(o);
            // The list was built from a set, so indexOf finds the single position whose bit
            // decides membership.
            return index != -1 && (mask & (1 << index)) != 0;
        }

        public SubSet(final List<E> elements, final int mask) {
            this.elements = elements;
            this.mask = mask;
        }
    }

    /**
     * create a {@link CombinationsSet} of source set.
     * <ul>
     *   <li>size - n choose k (C(n, k))</li>
     *   <li>contains - only if the elements of source set, and size equals k</li>
     *   <li>elements - all combinations from the source set</li>
     * </ul>
     *
     * @param set the source set
     * @param k   the number of elements in each set of combinations
     * @param <E> the element to type
     * @return {@link CombinationsSet}
     */
    public static <E> Set<Set<E>> combinations(final Set<E> set, final int k) {
        // Short cuts. k = 0 has only the empty combination, and k = n has only the whole set,
        // returned as an unmodifiable view.
        if (k == 0) {
            return Collections.singleton(Collections.emptySet());
        } else if (k == set.size()) {
            return Collections.singleton(Collections.unmodifiableSet(set));
        }
        return new CombinationsSet<>(new ArrayList<>(set), k);
    }

    /**
     * @see #combinations(Set, int)
     */
    private static class CombinationsSet<E> extends AbstractSet<Set<E>> {
        final List<E> elements;
        final int k;

        @Override
        public Iterator<Set<E>> iterator() {
            return new Iter();
        }

        private class Iter implements Iterator<Set<E>> {
            final int[] nth = ArrayUtil.rangeOf(k);
            boolean hasMore = true;

            @Override
            public boolean hasNext() {
                return hasMore;
            }

            @Override
            public Set<E> next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                // The returned combination keeps a BitSet snapshot of nth, because
                // CombinationUtil.next then advances nth in place. Iteration ends once next
                // reports false, and the last snapshot is still returned.
                BitSet copy = new BitSet(elements.size());
                for (int i : nth) copy.set(i);
                if (!CombinationUtil.next(nth, k, elements.size())) {
                    hasMore = false;
                }
                return new CombinationsBitSet<>(elements, k, copy);
            }
        }

        @Override
        public int size() {
            // The count is C(n, k). For example, 4 elements taken 2 at a time give 6.
            return MathUtil.binomial(elements.size(), k);
        }

        @Override
        public boolean contains(final Object o) {
            if (o instanceof Set) {
                final Set<?> s = (Set) o;
                // Members must have exactly k elements, all drawn from the source.
                return s.size() == k && elements.containsAll(s);
            }

            return false;
        }

        @Override
        public String toString() {
            return "combinationsSet(" + elements + ", " + k + ")";
        }

        public CombinationsSet(final List<E> elements, final int k) {
            this.elements = elements;
            this.k = k;
        }
    }

    /**
     * one of the combinations of {@link CombinationsSet}.
     *
     * @see #combinations(Set, int)
     */
    private static class CombinationsBitSet<E> extends AbstractSet<E> {
        final List<E> elements;
        final int size;
        final BitSet bits;

        @Override
        public Iterator<E> iterator() {
            return new Iter();
        }

        private class Iter implements Iterator<E> {
            int i = 0;
            E nextElement;
            boolean noMore = false;

            @Override
            public boolean hasNext() {
                if (nextElement != null) {
                    return true;
                }
                if (noMore) {
                    return false;
                }
                // nextSetBit searches from i and returns -1 when no set bit remains. The i++ below
                // moves the search past the bit just used.
                i = bits.nextSetBit(i);
                if (i == -1) {
                    noMore = true;
                    return false;
                }
                nextElement = elements.get(i++);
                return true;
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                final E v = nextElement;
                nextElement = null;
                return v;
            }
        }

        @Override
        public int size() {
            // Returns the k given at construction. It is not recounted from bits.
            return size;
        }

        @Override
        public boolean contains(final Object o) {
            int i = elements.indexOf(o);
            return i != -1 && bits.get(i);
        }

        public CombinationsBitSet(final List<E> elements, final int size,
                                  final BitSet bits) {
            this.elements = elements;
            this.size = size;
            this.bits = bits;
        }
    }
}
