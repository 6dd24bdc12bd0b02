/*
 * Checks ParameterContext, which reads raw map values as typed results. Strings are trimmed and
 * parsed, numbers are narrowed, and arrays, lists and comma-separated strings become typed lists
 * element by element. A missing or unparsable value gives null, or the default passed to get. The
 * first test reads one key as several types in turn. The second shows that a failed read is not
 * remembered, so a later change to the backing map is seen.
 */
package org.dallelia.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParameterContextTest {

    @Test
    void typedLookups() {
        ParameterContext ctx = new ParameterContext(
                Map.of("n", "42", "b", "true", "d", "2.5", "l", "1, 2,3", "s", "a, b"));
        assertEquals(42, ctx.getInt("n"));
        assertEquals(42L, ctx.getLong("n"));
        // The type of the default chooses the parse: with false as default, "true" is read as a
        // boolean, and a missing key returns the default as is.
        assertTrue(ctx.get("b", false));
        assertEquals(2.5, ctx.getDouble("d"));
        assertEquals(List.of(1, 2, 3), ctx.getIntList("l"));
        assertEquals(List.of("a", "b"), ctx.getStringList("s"));
        assertEquals(7, ctx.get("missing", 7));
        assertNull(ctx.getInt("missing"));

        // a key read as one type and then as another is parsed again for the new type
        ParameterContext mixed = new ParameterContext(Map.of("a", "1", "b", "2", "l", "1,2"));
        assertEquals(1, mixed.getInt("a"));
        assertEquals("1", mixed.get("a"));
        // "1" read as a boolean gives true, just as "0" gives false further down.
        assertTrue(mixed.getBool("a"));
        assertEquals("2", mixed.get("b"));
        assertEquals(2.0, mixed.getDouble("b"));
        assertEquals(List.of(1L, 2L), mixed.getLongList("l"));
        assertEquals(List.of(1, 2), mixed.getIntList("l"));
    }

    @Test
    void unparsableValuesAndOtherSources() {
        Map<String, Object> map = new HashMap<>();
        map.put("x", "abc");
        map.put("no", " FALSE ");
        map.put("zero", "0");
        map.put("num", 1.9);
        map.put("arr", new int[]{4, 5});
        map.put("list", Arrays.asList("6", 7L));
        map.put("ds", "0.5, x");
        ParameterContext ctx = new ParameterContext(map);

        assertNull(ctx.getInt("x"));
        assertNull(ctx.getBool("x"));
        assertNull(ctx.getDouble("x"));
        assertEquals(3, ctx.get("x", 3));
        // null results are not cached, so a later value is read
        map.put("x", " 5 ");
        assertEquals(5L, ctx.getLong("x"));

        assertFalse(ctx.getBool("no"));
        assertFalse(ctx.get("zero", true));
        // The Double 1.9 read as an int gives 1, so the fraction is dropped rather than rounded.
        assertEquals(1, ctx.getInt("num"));
        assertEquals(List.of(4L, 5L), ctx.getLongList("arr"));
        assertEquals(List.of(6, 7), ctx.getIntList("list"));
        // Each element is parsed on its own: the unparsable "x" becomes a null entry instead of
        // failing the whole list.
        assertEquals(Arrays.asList(0.5, null), ctx.getDoubleList("ds"));
        assertNull(ctx.getIntList("missing"));
    }
}
