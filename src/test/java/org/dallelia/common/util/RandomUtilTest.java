/*
 * In RandomUtil, randi(lo, hi) includes lo and excludes hi, and rand(x) with a negative x lies in
 * (x, 0]. The choose helpers return null for empty or null input.
 */
package org.dallelia.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class RandomUtilTest {

    @Test
    void halfOpenRangesAndChoices() {
        Set<Integer> seen = new TreeSet<>();
        // 2000 draws from 12 values should hit each of 1 to 12, and draws with large long and int
        // bounds must stay at or above the lower bound.
        for (int i = 0; i < 2000; i++) {
            seen.add(RandomUtil.randi(1, 13));
            long big = RandomUtil.randi(1L << 32, Long.MAX_VALUE);
            assertTrue(big >= 1L << 32);
            assertTrue(RandomUtil.randi(1 << 16, Integer.MAX_VALUE) >= 1 << 16);
            double d = RandomUtil.rand(-2.0);
            assertTrue(d <= 0 && d > -2.0);
        }
        assertEquals(new TreeSet<>(ListUtil.rangeOf(1, 13)), seen);
        // An empty range (lo equal to hi) and a zero bound both throw.
        assertThrows(IllegalArgumentException.class, () -> RandomUtil.randi(1, 1));
        assertThrows(IllegalArgumentException.class, () -> RandomUtil.randi(0));

        assertNull(RandomUtil.chooseOne(List.of()));
        assertNull(RandomUtil.chooseOne((String[]) null));
        assertEquals("x", RandomUtil.chooseOne(new String[]{"x"}));
        // Zero characters give the empty string; choose16 and choose72 draw from the 16- and
        // 72-character alphabets in the regexes.
        assertEquals("", RandomUtil.choose(0, "ab"));
        assertTrue(RandomUtil.choose16(64).matches("[0-9a-f]{64}"));
        assertTrue(RandomUtil.choose72(500).matches("[0-9a-zA-Z+\\-*/=_.,:;]{500}"));
    }
}
