/*
 * Scans one token from a string at an offset. nextNum gives the length of a leading number and
 * whether it is a float. nextNumVal parses the number and returns its value with the count of
 * characters used. nextStr and nextStrOffset read quoted or delimiter-ended text, and nextVar
 * reads an identifier. null or -1 means no token was found.
 */
package org.dallelia.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.dallelia.common.Pair;
import org.junit.jupiter.api.Test;

class LexUtilTest {

    @Test
    void numbers() {
        // The pair is (characters consumed, is float): -1.5e3 uses all 6 and is a float, while
        // 12abc stops after 2 as an integer.
        assertEquals(Pair.of(6, true), LexUtil.nextNum("-1.5e3"));
        assertEquals(Pair.of(2, false), LexUtil.nextNum("12abc"));
        assertEquals(Pair.of(1, false), LexUtil.nextNum("1e"));    // incomplete exponent stops before e
        assertEquals(Pair.of(2, true), LexUtil.nextNum(".5"));
        assertEquals(Pair.of(4, true), LexUtil.nextNum("2E+1"));
        assertNull(LexUtil.nextNum("-"));
        assertNull(LexUtil.nextNum("."));

        // The second element counts the characters read from the offset: 2 for 42, 4 for -0.5. A
        // value past int range becomes a Long, and 20 nines overflow long and give null.
        assertEquals(Pair.of(42, 2), LexUtil.nextNumVal("a=42,", 2));
        assertEquals(Pair.of(3000000000L, 10), LexUtil.nextNumVal("3000000000", 0));
        assertEquals(Pair.of(-0.5, 4), LexUtil.nextNumVal("x-0.5", 1));
        assertNull(LexUtil.nextNumVal("99999999999999999999", 0));
    }

    @Test
    void quotedTextAndNames() {
        // The returned text keeps its escape backslashes, and nextStrOffset gives the index of the
        // closing quote, 7 here.
        assertEquals("a\\'b", LexUtil.nextStr("x 'a\\'b' y", 2));
        assertEquals(7, LexUtil.nextStrOffset("x 'a\\'b' y", 2));
        // An unclosed quote gives -1 or null, including a quote whose only closing mark is
        // escaped.
        assertEquals(-1, LexUtil.nextStrOffset("'abc", 0));
        assertNull(LexUtil.nextStr("\"abc\\\"", 0));
        // With a delimiter, text runs up to the first unescaped delimiter, and text with no
        // delimiter gives null.
        assertEquals("a\\,b", LexUtil.nextStr("a\\,b,c", 0, ','));
        assertNull(LexUtil.nextStr("abc", 0, ','));

        assertEquals("name", LexUtil.nextVar("name: int", 0));
        assertEquals("_x1", LexUtil.nextVar("${_x1}", 2));
        // A name cannot start with a digit or with '$'.
        assertNull(LexUtil.nextVar("1x", 0));
        assertNull(LexUtil.nextVar("${", 0));
    }
}
