/*
 * Checks combination counting, listing and iteration in CombinationUtil, and red-envelope splits
 * from RedEnvelopeUtil, whose shares must match the count, add up to the total and stay within the
 * bounds. The split checks run 300 times, and checkSplit must hold on every run.
 */
package org.dallelia.common.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CombinatoricsTest {

    @Test
    void combinations() {
        // The arguments are m then n, so this is C(5,2) = 10.
        assertEquals(10, CombinationUtil.count(2, 5));
        // Index arrays come in lexicographic order, C(4,2) = 6 of them.
        assertEquals("[0, 1][0, 2][0, 3][1, 2][1, 3][2, 3]", CombinationUtil.all(2, 4).stream()
                .map(Arrays::toString).collect(Collectors.joining()));
        assertEquals("require m(6) in [0, n(5)]",
                assertThrows(IllegalArgumentException.class, () -> CombinationUtil.count(6, 5)).getMessage());

        List<List<String>> seen = new ArrayList<>();
        // The iterator hands out the same list each time, so each combination is copied before the
        // next call.
        Iterator<List<String>> it = CombinationUtil.iter(List.of("a", "b", "c"), 2);
        it.forEachRemaining(c -> seen.add(List.copyOf(c)));  // one reused buffer
        assertEquals(List.of(List.of("a", "b"), List.of("a", "c"), List.of("b", "c")), seen);
    }

    @Test
    void redEnvelopeShares() {
        for (int run = 0; run < 300; run++) {
            checkSplit(100, 5, 1, 50, RedEnvelopeUtil.split(100, 5, 1, 50));
            // M11: the upper bound leaves every later share its minimum
            checkSplit(10, 2, 1, 10, RedEnvelopeUtil.split(10, 2, 1, 10));
            // Three shares of at least 3 leave 1 spare from 10, so the only split is 3, 3, 4 in
            // some order.
            checkSplit(10, 3, 3, 10, RedEnvelopeUtil.split(10, 3, 3, 10));
            // Since every valid split contains a 3, excluding 3 can only pass with an empty
            // result.
            List<Integer> unblocked = RedEnvelopeUtil.split(10, 3, 3, 10, Set.of(3));
            assertTrue(unblocked.isEmpty() || !unblocked.contains(3), unblocked::toString);
        }
        // Three shares of at most 20 reach only 60, short of 100, so the call is rejected.
        assertThrows(IllegalArgumentException.class, () -> RedEnvelopeUtil.split(100, 3, 10, 20));
    }

    /**
     * The three asserts together define a valid split: exactly count shares, summing to total,
     * each within [min, max].
     */
    static void checkSplit(int total, int count, int min, int max, List<Integer> shares) {
        assertEquals(count, shares.size(), shares::toString);
        assertEquals(total, shares.stream().mapToInt(Integer::intValue).sum());
        assertTrue(shares.stream().allMatch(s -> s >= min && s <= max), shares::toString);
    }
}
