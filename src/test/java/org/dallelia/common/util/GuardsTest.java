/*
 * Checks emptiness tests that accept null and argument guards. The is*Empty checks treat null as
 * empty. The require* guards return their argument when it passes and otherwise throw with a
 * message naming it.
 */
package org.dallelia.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GuardsTest {

    @Test
    void nullSafeEmptyAndBlank() {
        // Blank means whitespace only, and an array holding one null element is not empty.
        assertTrue(ObjectUtil.isBlank(" \t"));
        assertFalse(ObjectUtil.isBlank(" x "));
        assertTrue(ObjectUtil.isEmpty((String) null));
        assertTrue(CollectionUtil.isEmpty((List<?>) null));
        assertTrue(MapUtil.isEmpty(null));
        assertTrue(ObjectUtil.isNotEmpty(new Object[]{null}));
        assertTrue(CollectionUtil.isNotEmpty(Map.of(1, 2)));
    }

    @Test
    void argumentGuards() {
        assertEquals(3, AssertUtil.requirePos(3, "n"));
        assertEquals("require size(0) > 0",
                assertThrows(IllegalArgumentException.class, () -> AssertUtil.requirePos(0, "size")).getMessage());
        // requireIndex takes the index, the size and a name; with size 3 the message shows the
        // inclusive range [0, 2].
        assertEquals("i(3) is out of [0, 2]",
                assertThrows(IndexOutOfBoundsException.class, () -> AssertUtil.requireIndex(3, 3, "i")).getMessage());

        String s = "x";
        assertSame(s, AssertUtil.requireNotEmpty(s, "s"));
        // requireNotEmpty also covers a StringBuilder and primitive arrays.
        assertThrows(IllegalArgumentException.class, () -> AssertUtil.requireNotEmpty(new StringBuilder(), "sb"));
        assertThrows(IllegalArgumentException.class, () -> AssertUtil.requireNotEmpty(new int[0], "ints"));
        assertThrows(IllegalArgumentException.class, () -> AssertUtil.requireNotBlank(" ", "name"));

        // sizes of arrays (primitive too) and collections; null counts as size 0
        assertEquals(2, AssertUtil.requireEqualSize(new int[2], "a", List.of(1, 2), "b"));
        // The shared size is returned, and strings are rejected even when their lengths match.
        assertEquals(0, AssertUtil.requireEqualSize(null, "a", new String[0], "b", List.of(), "c"));
        assertThrows(IllegalArgumentException.class, () -> AssertUtil.requireEqualSize("ab", "a", "cd", "b"));
    }
}
