/*
 * Covers collection helpers: zip, partitioning, and lazily computed views such as cartesian
 * product, reversed list, power set and combinations, plus flattening of nested maps. Views are
 * compared with ordinary collections for equals, hashCode and iteration order, so a change to
 * their index arithmetic shows up as a mismatch.
 */
package org.dallelia.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.dallelia.common.Pair;
import org.junit.jupiter.api.Test;

class CollectionViewsTest {

    @Test
    void zipAndPartitioningBy() {
        // zip pairs elements by index, prints each tuple in parentheses, and needs equal sizes.
        assertEquals("[(1, a), (2, b), (3, c)]",
                ListUtil.zip(List.of(1, 2, 3), List.of("a", "b", "c")).toString());
        assertEquals("[(1, a, true), (2, b, false)]",
                ListUtil.zip(List.of(1, 2), List.of("a", "b"), List.of(true, false)).toString());
        assertEquals("require same size for list1(size=3) and list2(size=1)", assertThrows(
                IllegalArgumentException.class, () -> ListUtil.zip(List.of(1, 2, 3), List.of("a"))).getMessage());

        // partitioningBy returns (matching, non-matching), each in input order.
        Pair<List<Integer>, List<Integer>> p = CollectionUtil.partitioningBy(List.of(1, 2, 3, 4), i -> i % 2 == 0);
        assertEquals(Pair.of(List.of(2, 4), List.of(1, 3)), p);
        assertEquals("([2, 4], [1, 3])", p.toString());
    }

    @Test
    void listViews() {
        // rangeOf(1, 11) covers 1 to 10, and partition puts the remainder in a short last chunk.
        assertEquals(List.of(List.of(1, 2, 3), List.of(4, 5, 6), List.of(7, 8, 9), List.of(10)),
                ListUtil.partition(ListUtil.rangeOf(1, 11), 3));
        assertEquals("require size(0) > 0", assertThrows(IllegalArgumentException.class,
                () -> ListUtil.partition(List.of(1), 0)).getMessage());

        List<List<Integer>> product = ListUtil.cartesianProduct(List.of(List.of(1, 2), List.of(3, 4, 5)));
        List<List<Integer>> expected = List.of(List.of(1, 3), List.of(1, 4), List.of(1, 5),
                List.of(2, 3), List.of(2, 4), List.of(2, 5));
        assertEquals(expected, product);               // iterator: DigitUtil.add by 1
        // The last list varies fastest: index 4 of the 2 by 3 product is 1 * 3 + 1, so it takes
        // index 1 from each list and gives [2, 4].
        assertEquals(List.of(2, 4), product.get(4));   // get: DigitUtil.add by index
        // listIterator(2) starts between elements 1 and 2, and a next right after previous returns
        // the same element, as ListIterator requires.
        ListIterator<List<Integer>> it = product.listIterator(2);
        assertEquals(List.of(1, 4), it.previous());
        assertEquals(List.of(1, 4), it.next());
        assertEquals(List.of(1, 5), it.next());
        assertEquals(List.of(1, 5), it.previous());
        assertEquals(List.of(1, 4), it.previous());
        assertEquals(List.of(1, 3), it.previous());
        assertTrue(!it.hasPrevious());

        // head or tail of another class than the list's elements
        assertEquals(List.of(1, 2.5), new ArrayList<>(ListUtil.<Number>asList(1, List.of(2.5))));
        assertEquals(List.of(2.5, 1), new ArrayList<>(ListUtil.<Number>asList(List.of(2.5), 1)));

        // deepEquals compares arrays by content, including arrays held as map values.
        assertTrue(ListUtil.deepEquals(List.of(new int[]{1, 2}, Map.of("k", new String[]{"v"})),
                List.of(new int[]{1, 2}, Map.of("k", new String[]{"v"}))));
        assertTrue(!ListUtil.deepEquals(List.of(new int[]{1, 2}), List.of(new int[]{1, 3})));
    }

    @Test
    void reverseViewPositions() {
        // M2: inserts and lookups at the reversed positions; the empty view iterates
        assertEquals("[]", ListUtil.reverse(new ArrayList<>()).toString());
        // The reversed list is a live view that writes to mirrored positions in the backing list:
        // add(0, "x") appends to backing and add("y") inserts at its front. Index 7 is beyond size
        // 5, so that add throws.
        List<String> backing = new ArrayList<>(List.of("a", "b", "c"));
        List<String> r = ListUtil.reverse(backing);
        assertEquals(List.of("c", "b", "a"), r);
        assertEquals(List.of("b", "a"), r.subList(1, 3));
        assertEquals(2, r.lastIndexOf("a"));
        r.add(0, "x");
        assertEquals(List.of("x", "c", "b", "a"), r);
        r.add("y");
        assertEquals(List.of("x", "c", "b", "a", "y"), r);
        assertEquals(List.of("y", "a", "b", "c", "x"), backing);
        assertThrows(IndexOutOfBoundsException.class, () -> r.add(7, "z"));
    }

    @Test
    void setAlgebraPowerSetAndCombinations() {
        // The size counts the shared 2 once; contents are compared through a HashSet copy.
        Set<Integer> union = SetUtil.union(Set.of(1, 2), Set.of(2, 3));
        assertEquals(3, union.size());
        assertEquals(Set.of(1, 2, 3), new HashSet<>(union));
        // A null first set fails with a message naming set1.
        assertEquals("set1 is null", assertThrows(NullPointerException.class,
                () -> SetUtil.union(null, Set.of(1))).getMessage());

        // M4: the power set hashes like an equal HashSet
        Set<Set<String>> power = SetUtil.powerSet(Set.of("a", "b"));
        // {a, b} has 2^2 = 4 subsets, the empty set included, and the result does not depend on
        // the input's iteration order.
        Set<Set<String>> copy = new HashSet<>(power);
        assertEquals(Set.of(Set.of(), Set.of("a"), Set.of("b"), Set.of("a", "b")), copy);
        assertEquals(copy.hashCode(), power.hashCode());
        assertEquals(copy, power);
        assertEquals(SetUtil.powerSet(new LinkedHashSet<>(List.of("a", "b"))),
                SetUtil.powerSet(new LinkedHashSet<>(List.of("b", "a"))));

        // M3: every k-combination once, in size() steps (k = 0 and k = n are short cuts)
        Set<String> abcd = Set.of("a", "b", "c", "d");
        // counts[k] is C(4, k). Each k from 1 to 3 must yield exactly that many distinct k-element
        // subsets of the input, and then the iterator must be exhausted.
        int[] counts = {1, 4, 6, 4, 1};
        for (int k = 1; k <= 3; k++) {
            Set<Set<String>> combinations = SetUtil.combinations(abcd, k);
            assertEquals(counts[k], combinations.size());
            Set<Set<String>> seen = new HashSet<>();
            Iterator<Set<String>> it = combinations.iterator();
            for (int i = 0; i < counts[k]; i++) {
                Set<String> c = it.next();
                assertEquals(k, c.size(), c::toString);
                assertTrue(abcd.containsAll(c));
                seen.add(new HashSet<>(c));
            }
            assertEquals(counts[k], seen.size());
            assertTrue(!it.hasNext());
        }
    }

    @Test
    void mapAndFunctionHelpers() {
        // MapUtil.of takes alternating keys and values, and a lone key runs past the array. flat
        // joins nested keys with dots, and undoFlat rebuilds the nesting.
        Map<String, Object> nested = MapUtil.of("a", MapUtil.of("b", 1, "c", MapUtil.of("d", 2)));
        Map<String, Object> flat = MapUtil.flat(nested);
        assertEquals(Map.of("a.b", 1, "a.c.d", 2), flat);
        assertEquals(nested, MapUtil.undoFlat(flat));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> MapUtil.of("k"));
        // A lookup for user finds the key USER; invokeOrElse returns the fallback when the
        // callable throws a checked exception.
        assertEquals(1, FunctionUtil.getByIgnoreCaseKey(Map.of("USER", 1)::get, "user"));
        assertEquals("d", FunctionUtil.invokeOrElse(() -> {
            throw new IOException();
        }, "d"));
    }
}
