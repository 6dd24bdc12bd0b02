package org.dallelia.common.util;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dallelia.common.Pair;
import org.dallelia.common.Triple;
import org.dallelia.common.function.TriFunction;
import org.dallelia.common.math.DigitUtil;

/**
 * Utilities for {@link List}
 */
public class ListUtil {

    private ListUtil() {
    }

    /**
     * Return a modifiable list containing elements of parameters.
     */
    @SafeVarargs
    public static <E> List<E> of(E... elements) {
        ArrayList<E> list = new ArrayList<>(elements.length);
        // Wrapping in ArrayAsList avoids an extra copy; addAll copies the elements once into the
        // new ArrayList.
        list.addAll(asList(elements));
        return list;
    }

    /**
     * Returns a fixed-size list backed by the specified array.
     */
    @SafeVarargs
    public static <E> List<E> asList(E... elements) {
        return new ArrayAsList<>(elements);
    }

    /**
     * Return a view list, the elements of which consist of one element and an array.
     */
    public static <E> List<E> asList(E one, E[] elements) {
        return new OnePlusArrayList<>(one, elements);
    }

    /**
     * Return a view list, the elements of which consist of one element and a list.
     */
    public static <E> List<E> asList(E one, List<E> elements) {
        return new OnePlusListList<>(one, elements);
    }

    /**
     * Return a view list, the elements of which consist of an array and one element.
     */
    public static <E> List<E> asList(E[] elements, E one) {
        return new ArrayPlusOneList<>(elements, one);
    }

    /**
     * Return a view list, the elements of which consist of a list and one element.
     */
    public static <E> List<E> asList(List<E> elements, E one) {
        return new ListPlusOneList<>(elements, one);
    }

    private static class ArrayAsList<E> extends AbstractList<E> {
        final E[] array;

        @Override
        public E get(int index) {
            return array[index];
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public Object[] toArray() {
            // Returns the backing array itself, so writes to the result change this list, and the
            // array's runtime type is kept.
            return array;
        }

        public ArrayAsList(E[] array) {
            this.array = array;
        }
    }

    private static class OnePlusArrayList<E> extends AbstractList<E> {
        final E one;
        final E[] array;

        @Override
        public E get(int index) {
            // Valid indexes are 0..array.length inclusive because the extra element takes one
            // slot.
            if (index < 0 || index > array.length) {
                throw new IndexOutOfBoundsException(
                        String.format("require index in [%s, %s] but got %s", 0, array.length, index));
            }
            return index > 0 ? array[index - 1] : one;
        }

        @Override
        public int size() {
            return array.length + 1;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object[] toArray() {
            // Creates the result with the array's component type, so callers can cast it to E[].
            Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), size());
            result[0] = one;
            System.arraycopy(array, 0, result, 1, array.length);
            return result;
        }

        public OnePlusArrayList(E one, E[] array) {
            this.one = one;
            this.array = array;
        }
    }

    private static class OnePlusListList<E> extends AbstractList<E> {
        final E one;
        final List<E> list;

        @Override
        public E get(int index) {
            if (index < 0 || index > list.size()) {
                throw new IndexOutOfBoundsException(
                        String.format("require index in [%s, %s] but got %s", 0, list.size(), index));
            }
            return index > 0 ? list.get(index - 1) : one;
        }

        @Override
        public int size() {
            return list.size() + 1;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object[] toArray() {
            Object[] arr = list.toArray();
            Object[] result;
            // With a null head there is no class to take, so a plain Object[] is used and slot 0
            // stays null.
            if (one == null) {
                result = new Object[size()];
            } else {
                // A plain Object[] too, as the list may hold elements of another class than one.
                result = new Object[size()];
                result[0] = one;
            }
            System.arraycopy(arr, 0, result, 1, arr.length);
            return result;
        }

        public OnePlusListList(E one, List<E> list) {
            this.one = one;
            this.list = list;
        }
    }

    private static class ArrayPlusOneList<E> extends AbstractList<E> {
        final E[] array;
        final E one;

        @Override
        public E get(int index) {
            if (index < 0 || index > array.length) {
                throw new IndexOutOfBoundsException(
                        String.format("require index in [%s, %s] but got %s", 0, array.length, index));
            }
            return index < array.length ? array[index] : one;
        }

        @Override
        public int size() {
            return array.length + 1;
        }

        @Override
        public Object[] toArray() {
            // Arrays.copyOf keeps the runtime type of array and leaves room for one extra slot at
            // the end.
            Object[] result = Arrays.copyOf(array, size());
            result[array.length] = one;
            return result;
        }

        public ArrayPlusOneList(E[] array, E one) {
            this.array = array;
            this.one = one;
        }
    }

    private static class ListPlusOneList<E> extends AbstractList<E> {
        final List<E> list;
        final E one;

        @Override
        public E get(int index) {
            if (index < 0 || index > list.size()) {
                throw new IndexOutOfBoundsException(
                        String.format("require index in [%s, %s] but got %s", 0, list.size(), index));
            }
            return index < list.size() ? list.get(index) : one;
        }

        @Override
        public int size() {
            return list.size() + 1;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object[] toArray() {
            Object[] arr = list.toArray();
            Object[] result;
            if (one == null) {
                // With null as the tail, the padded slot left by copyOf already holds the trailing
                // null.
                result = Arrays.copyOf(arr, size());
            } else {
                result = new Object[size()];
                result[list.size()] = one;
                System.arraycopy(arr, 0, result, 0, arr.length);
            }
            return result;
        }

        public ListPlusOneList(List<E> list, E one) {
            this.list = list;
            this.one = one;
        }
    }

    /**
     * Returns a list [0, size)
     */
    public static List<Integer> rangeOf(int size) {
        return rangeOf(0, size);
    }

    /**
     * Returns a list [start, end)
     */
    public static List<Integer> rangeOf(int start, int end) {
        return rangeOf(start, end, 1);
    }

    /**
     * Returns a list [start, end, step)
     */
    public static List<Integer> rangeOf(int start, int end, int step) {
        // count of steps, rounded up when a partial step remains
        int size = (end - start) / step
                + ((end - start) % step != 0 && (end - start > 0) == (step > 0) ? 1 : 0);
        List<Integer> result = new ArrayList<>(Math.max(size, 0));
        for (int i = 0; i < size; i++) {
            result.add(start + i * step);
        }
        return result;
    }

    /**
     * Return a sub list between pageSize * (pageNum - 1) <br/>
     * and pageSize * pageNum with safety
     */
    public static <T> List<T> subList(List<T> list, int pageNum, int pageSize) {
        AssertUtil.requirePos(pageNum, "pageNum");
        AssertUtil.requireNotNeg(pageSize, "pageSize");
        int total = list.size();
        // pageNum is 1-based; page 3 of size 10 starts at offset 20. A page past the end yields an
        // empty list rather than an exception.
        int offset = (pageNum - 1) * pageSize;
        // The result is a subList view, so later structural changes to the source list invalidate
        // it.
        return offset < total
                ? list.subList(offset, Math.min(total, offset + pageSize))
                : Collections.emptyList();
    }

    /**
     * Returns consecutive sublists of a list, each of the same size
     * (the final list may be smaller).
     */
    public static <E> List<List<E>> partition(List<E> list, int size) {
        AssertUtil.requireNonNull(list, "list");
        AssertUtil.requirePos(size, "size");
        // Keeps the RandomAccess marker, so callers that test for it still pick indexed access on
        // the partitions.
        if (list instanceof RandomAccess) {
            return new RandomAccessPartition<>(list, size);
        }
        return new Partition<>(list, size);
    }

    private static class Partition<E> extends AbstractList<List<E>> {
        private final List<E> list;
        private final int size;

        @Override
        public List<E> get(int index) {
            AssertUtil.requireIndex(index, size(), "index");
            int start = index * size;
            int end = Math.min(start + size, list.size());
            return list.subList(start, end);
        }

        @Override
        public int size() {
            int total = list.size();
            // Ceiling division without overflow: 10 elements in size 3 gives 3 full chunks plus 1
            // for the remainder.
            int div = total / size;
            int rem = total - div * size;
            return rem == 0 ? div : div + 1;
        }

        public Partition(List<E> list, int size) {
            this.list = list;
            this.size = size;
        }
    }

    private static class RandomAccessPartition<E> extends Partition<E> implements RandomAccess {
        public RandomAccessPartition(List<E> list, int size) {
            super(list, size);
        }
    }

    /**
     * Returns a reversed view of the specified list. For example, {@code
     * reverse(Arrays.asList(1, 2, 3))} returns a list containing {@code 3, 2, 1}.
     */
    public static <E> List<E> reverse(List<E> list) {
        AssertUtil.requireNonNull(list, "list");
        // Reversing a reversed view returns the original list instead of stacking wrappers. The
        // RandomAccess subclass extends ReverseList, so it is unwrapped too.
        if (list instanceof ReverseList) {
            return ((ReverseList<E>) list).list;
        }
        if (list instanceof RandomAccess) {
            return new RandomAccessReverseList<>(list);
        }
        return new ReverseList<>(list);
    }

    private static class ReverseList<E> extends AbstractList<E> {
        final List<E> list;

        @Override
        public int size() {
            return list.size();
        }

        @Override
        public void clear() {
            list.clear();
        }

        @Override
        public void add(int index, E element) {
            // An insert at reversed position p becomes an insert at size - p in the backing list.
            // For size 3, adding at 0 goes to index 3, the end.
            list.add(reversePosition(index), element);
        }

        @Override
        public E remove(int index) {
            return list.remove(reverseIndex(index));
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            subList(fromIndex, toIndex).clear();
        }

        @Override
        public E set(int index, E element) {
            return list.set(reverseIndex(index), element);
        }

        @Override
        public E get(int index) {
            return list.get(reverseIndex(index));
        }

        @Override
        public List<E> subList(int fromIndex, int toIndex) {
            AssertUtil.requireRangeIndex(fromIndex, toIndex, size(), "fromIndex", "toIndex");
            // Bounds are swapped and mirrored: the reversed range [1,3) of size 5 maps to [2,4) of
            // the backing list.
            return reverse(list.subList(reversePosition(toIndex), reversePosition(fromIndex)));
        }

        @Override
        public Iterator<E> iterator() {
            return listIterator();
        }

        @Override
        public ListIterator<E> listIterator(int index) {
            // A reverse cursor at index i sits before backing position size - i, so its next() is
            // the backing previous().
            int start = reversePosition(index);
            ListIterator<E> iter = list.listIterator(start);
            return new Iter(iter);
        }

        private int reverseIndex(int index) {
            int size = size();
            AssertUtil.requireIndex(index, size, "index");
            return size - 1 - index;
        }

        /**
         * Maps a cursor position between elements, unlike reverseIndex which maps an element
         * index; hence size - index without the -1.
         */
        private int reversePosition(int index) {
            int size = size();
            AssertUtil.requireIndex(index, size + 1, "index");
            return size - index;
        }

        public ReverseList(List<E> list) {
            this.list = list;
        }

        private class Iter implements ListIterator<E> {
            private final ListIterator<E> iter;
            private boolean canRemoveOrSet;

            @Override
            public boolean hasNext() {
                return iter.hasPrevious();
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                canRemoveOrSet = true;
                return iter.previous();
            }

            @Override
            public boolean hasPrevious() {
                return iter.hasNext();
            }

            @Override
            public E previous() {
                if (!hasPrevious()) {
                    throw new NoSuchElementException();
                }
                canRemoveOrSet = true;
                return iter.next();
            }

            @Override
            public int nextIndex() {
                return reversePosition(iter.nextIndex());
            }

            @Override
            public int previousIndex() {
                return nextIndex() - 1;
            }

            @Override
            public void remove() {
                if (!canRemoveOrSet) {
                    throw new IllegalStateException("no calls to next() since the last call to remove()");
                }
                iter.remove();
                canRemoveOrSet = false;
            }

            @Override
            public void set(E e) {
                if (!canRemoveOrSet) {
                    throw new IllegalStateException("no calls to next() since the last call to set()");
                }
                iter.set(e);
            }

            @Override
            public void add(E e) {
                iter.add(e);
                // Steps back after adding so the new element is passed over in the reversed order
                // and the next call to next() is unchanged.
                iter.previous();
                canRemoveOrSet = false;
            }

            public Iter(ListIterator<E> iter) {
                this.iter = iter;
            }
        }
    }

    private static class RandomAccessReverseList<E> extends ReverseList<E> {
        public RandomAccessReverseList(List<E> list) {
            super(list);
        }
    }

    /**
     * Returns every possible list that can be formed by choosing one element
     * from each of the given lists in order; the "n-ary
     * cartesian product" of the lists.
     */
    public static <E> List<List<E>> cartesianProduct(
            List<? extends List<? extends E>> lists) {
        // An empty input list has no factors and gives one empty combination; any empty factor
        // gives no combinations at all.
        int size = lists.size();
        int i = 0;
        int[] base = new int[size];
        boolean needNew = false;
        for (List<? extends E> list : lists) {
            if (list.isEmpty()) {
                return Collections.emptyList();
            }
            if (!(list instanceof RandomAccess)) {
                needNew = true;
            }
            base[i++] = list.size();
        }
        // get() is called on each factor for every element read, so factors without RandomAccess
        // are copied once to ArrayLists.
        if (needNew) {
            List<List<? extends E>> randomAccessLists = new ArrayList<>(size);
            for (List<? extends E> list : lists) {
                if (list instanceof RandomAccess) {
                    randomAccessLists.add(list);
                } else {
                    randomAccessLists.add(new ArrayList<>(list));
                }
            }
            lists = randomAccessLists;
        }

        return new CartesianList<>(lists, base);
    }

    private static class CartesianList<E> extends AbstractList<List<E>> {
        final List<? extends List<? extends E>> lists;
        final int[] base;
        final int size;

        private CartesianList(List<? extends List<? extends E>> lists, int[] base) {
            this.lists = lists;
            this.base = base;
            // The product of the sizes; a product past int range throws ArithmeticException.
            this.size = Arrays.stream(base).reduce(1, Math::multiplyExact);
        }

        @Override
        public Iterator<List<E>> iterator() {
            return listIterator(0);
        }

        @Override
        public ListIterator<List<E>> listIterator(int index) {
            AssertUtil.requireIndex(index, size + 1, "index");
            // At the end there are no digits for index, so step there from the last element.
            if (index == size) {
                ListIterator<List<E>> iter = listIterator(index - 1);
                iter.next();
                return iter;
            }
            // bits holds one digit per factor, each below its base; adding index turns index into
            // a mixed-radix number.
            int[] bits = new int[base.length];
            if (index != 0) {
                DigitUtil.add(bits, base, index);
            }
            return new ListItr(bits, index);
        }

        @Override
        public List<E> get(int index) {
            AssertUtil.requireIndex(index, size, "index");
            int[] bits = new int[base.length];
            DigitUtil.add(bits, base, index);
            return new CartesianBitList<>(lists, bits);
        }

        @Override
        public int size() {
            return size;
        }

        private class ListItr implements ListIterator<List<E>> {
            final int[] bits;
            int index;
            int[] nextBits;
            int[] prevBits;
            boolean noPrevMore = false;
            boolean noNextMore = false;

            /**
             * nextBits starts as a copy of the current digits, so the first next() returns the
             * element at index without moving bits.
             */
            public ListItr(int[] bits, int index) {
                this.bits = bits;
                this.index = index;
                this.nextBits = bits.clone();
            }

            @Override
            public boolean hasNext() {
                if (nextBits != null) {
                    return true;
                } else if (noNextMore) {
                    return false;
                } else if (DigitUtil.add(bits, base,1)) {
                    nextBits = bits.clone();
                    return true;
                } else {
                    noNextMore = true;
                    return false;
                }
            }

            @Override
            public List<E> next() {
                if (!hasNext()) throw new NoSuchElementException();
                int[] dup = nextBits;
                nextBits = null;
                // bits moves to the element returned, which previous() returns again
                System.arraycopy(dup, 0, bits, 0, bits.length);
                prevBits = dup.clone();
                noPrevMore = false;
                ++index;
                return new CartesianBitList<>(lists, dup);
            }

            @Override
            public boolean hasPrevious() {
                if (prevBits != null) {
                    return true;
                } else if (noPrevMore) {
                    return false;
                } else if (DigitUtil.subtract(bits, base,1)) {
                    prevBits = bits.clone();
                    return true;
                } else {
                    noPrevMore = true;
                    return false;
                }
            }

            @Override
            public List<E> previous() {
                if (!hasPrevious()) throw new NoSuchElementException();
                int[] dup = prevBits;
                prevBits = null;
                // bits moves to the element returned, which next() returns again
                System.arraycopy(dup, 0, bits, 0, bits.length);
                nextBits = dup.clone();
                noNextMore = false;
                --index;
                return new CartesianBitList<>(lists, dup);
            }

            @Override
            public int nextIndex() {
                return index;
            }

            @Override
            public int previousIndex() {
                return index - 1;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void set(List<E> es) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void add(List<E> es) {
                throw new UnsupportedOperationException();
            }
        }
    }

    private static class CartesianBitList<E> extends AbstractList<E> implements RandomAccess {
        final List<? extends List<? extends E>> lists;
        final int[] bits;

        @Override
        public E get(int index) {
            // Each element is taken from factor index at the digit recorded for that factor, so
            // the row is a view and is never copied.
            return lists.get(index).get(bits[index]);
        }

        @Override
        public int size() {
            return lists.size();
        }

        public CartesianBitList(List<? extends List<? extends E>> lists, int[] bits) {
            this.lists = lists;
            this.bits = bits;
        }
    }

    /**
     * Zip two list : [1, 2, 3] and ['a', 'b', 'c'] => ['(1, 'a')', '(2, 'b')', '(3, 'c')']
     */
    public static <T1, T2> List<Pair<T1, T2>> zip(List<T1> list1, List<T2> list2) {
        // Both lists must be the same size; the helper returns that size.
        int n = AssertUtil.requireEqualSize(list1, "list1", list2, "list2");
        List<Pair<T1, T2>> res = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            res.add(Pair.of(list1.get(i), list2.get(i)));
        }
        return res;
    }

    /**
     * Zip three list : [1, 2, 3], ['a', 'b', 'c'], and [true, false, true] =>
     * ['(1, 'a', true)', '(2, 'b', false)', '(3, 'c', true)']
     */
    public static <T1, T2, T3> List<Triple<T1, T2, T3>> zip(List<T1> list1, List<T2> list2, List<T3> list3) {
        int n = AssertUtil.requireEqualSize(list1, "list1", list2, "list2", list3, "list3");
        List<Triple<T1, T2, T3>> res = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            res.add(Triple.of(list1.get(i), list2.get(i), list3.get(i)));
        }
        return res;
    }

    /**
     * Get the first element or <code>null</code> if {@link List} is {@link ObjectUtil#isEmpty}
     */
    public static <T> T getFirst(List<T> list) {
        return getOrNull(list, 0);
    }

    /**
     * Get the last element or <code>null</code> if {@link List} is {@link ObjectUtil#isEmpty}
     */
    public static <T> T getLast(List<T> list) {
        if (ObjectUtil.isEmpty(list)) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    /**
     * Get the element at the index position or <code>null</code> if it not a valid index
     */
    public static <T> T getOrNull(List<T> list, int index) {
        return getOrElse(list, index, null);
    }

    /**
     * Get the element at the index position or default value if it not a valid index
     */
    public static <T> T getOrElse(List<T> list, int index, T defaultValue) {
        if (list != null && index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return defaultValue;
    }

    /**
     * Returns a new {@link List} of rows with the mapper function applied to
     * the elements; <code>null</code> rows stay <code>null</code>.
     *
     * @param list   the list to map
     * @param mapper the function to apply
     * @param <T>    the type of this {@link List} object
     * @param <R>    the type of the result
     * @return result
     */
    public static <T, R> List<List<R>> map(List<List<T>> list, TriFunction<T, Integer, Integer, R> mapper) {
        int m = list.size();
        List<List<R>> result = new ArrayList<>(m);
        for (int i = 0; i < m; i++) {
            // Null rows stay null in the result, so result rows line up with the input by index.
            List<T> row = list.get(i);
            if (row == null) {
                result.add(null);
                continue;
            }
            int n = row.size();
            List<R> col = new ArrayList<>(n);
            result.add(col);
            for (int j = 0; j < n; j++) {
                col.add(mapper.apply(row.get(j), i, j));
            }
        }
        return result;
    }

    /**
     * Returns a new {@link List} with the mapper function applied to
     * the elements.
     *
     * @param list   the list to map
     * @param mapper the function to apply
     * @param <T>    the type of this {@link List} object
     * @param <R>    the type of the result
     * @return result
     */
    public static <T, R> List<R> map(List<T> list, BiFunction<T, Integer, R> mapper) {
        int n = list.size();
        List<R> result = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            result.add(mapper.apply(list.get(i), i));
        }
        return result;
    }

    /**
     * Returns a view of the sub-{@link List} centered as index, radius as radius
     */
    public static <T> List<T> radiusSubList(
            List<T> list, int index, int radius) {
        int size = list.size();
        // width is the window length 2*radius+1. With radius 2, the window has 5 elements.
        int width = (radius << 1) + 1;
        if (size <= width) {
            return list;
        }
        // Near either end the window slides inward and keeps its full width. For size 10, radius 2
        // and index 9 the window is [5,10).
        if (index + radius + 1 > size) {
            return list.subList(size - width, size);
        } else if (index - radius < 0) {
            return list.subList(0, width);
        } else {
            return list.subList(index - radius, index + radius + 1);
        }
    }

    /**
     * Remove duplicate values with the same key, and the first duplicate value is retained
     */
    public static <T, K> List<T> remainFirstDuplicatedKey(
            List<T> list, Function<T, K> keyGetter) {
        // Map.values() is not a list, so it is copied into an ArrayList
        return new ArrayList<>(list.stream()
                .collect(Collectors.toMap(keyGetter, v -> v, (first, second) -> first, LinkedHashMap::new))
                .values());
    }

    /**
     * Remove duplicate values with the same key, and the last duplicate value is retained
     */
    public static <T, K> List<T> remainLastDuplicatedKey(
            List<T> list, Function<T, K> keyGetter) {
        // Map.values() is not a list, so it is copied into an ArrayList
        return new ArrayList<>(list.stream()
                .collect(Collectors.toMap(keyGetter, v -> v, (first, second) -> second, LinkedHashMap::new))
                .values());
    }

    public static <T> boolean deepEquals(List<T> a, List<T> b) {
        return ObjectUtil.deepEquals(a, b);
    }
}
