/*
 * Fills $name and ${name} placeholders from a Map or from alternating name/value varargs. formatEl
 * instead evaluates the braced text as an expression over the same bindings. A placeholder with no
 * value is kept as written, replaced by a default string, or raises MissingFormatArgumentException
 * when the throw flag is true. ${name:default} supplies its own fallback.
 */
package org.dallelia.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Map;
import java.util.MissingFormatArgumentException;

import org.junit.jupiter.api.Test;

class InterpolationUtilTest {

    @Test
    void formatsTemplateFromMap() {
        // Varargs are read as name/value pairs, so four arguments bind name and age, and the bare
        // $age ends at the '!'.
        assertEquals("Hello Bob, you are 30!",
                InterpolationUtil.format("Hello ${name}, you are $age!", "name", "Bob", "age", 30));
    }

    @Test
    void missingValues() {
        Map<String, Object> empty = Map.of();
        assertEquals("Hi ${who} and $who2", InterpolationUtil.format("Hi ${who} and $who2", empty));
        assertEquals("Hi ? and ?", InterpolationUtil.format("Hi ${who} and $who2", empty, "?"));
        // A null value counts as missing, so both forms stay as written.
        assertEquals("[${n}][$n]", InterpolationUtil.format("[${n}][$n]", "n", null));
        // an inline default wins over the default value and over throwOnMissing
        assertEquals("Hi guest", InterpolationUtil.format("Hi ${who:guest}", empty, "?"));
        assertEquals("Hi guest", InterpolationUtil.format("Hi ${who:guest}", empty, true, null));
        assertEquals("Hi Ann", InterpolationUtil.format("Hi ${who:guest}", "who", "Ann"));
        MissingFormatArgumentException e = assertThrows(MissingFormatArgumentException.class,
                () -> InterpolationUtil.format("x ${a} y", empty, true, null));
        // The exception message names the missing placeholder.
        assertEquals("Format specifier 'a'", e.getMessage());
        assertThrows(MissingFormatArgumentException.class,
                () -> InterpolationUtil.format("x $b", empty, true, "?"));
        // An odd number of varargs leaves the last name without a value, so reading that pair runs
        // past the end of the array.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> InterpolationUtil.format("x", "a", 1, "b"));
    }

    @Test
    void namesEscapesAndDollars() {
        // A backslash escapes a colon in both the name and the inline default.
        assertEquals("v=1", InterpolationUtil.format("v=${a\\:b}", "a:b", 1));
        assertEquals("t=12:00", InterpolationUtil.format("t=${time:12\\:00}", Map.of()));
        assertEquals("<ab k=42>txt</ab>", InterpolationUtil.format(
                "<$root $attr1=$val1>$content1</$root>",
                "root", "ab", "attr1", "k", "val1", 42, "content1", "txt"));
        // A $ not followed by a name, including a doubled $$, is copied literally.
        assertEquals("cost 5$ and $$", InterpolationUtil.format("cost 5$ and $$", "x", 1));
        // ${a:x} uses the bound value 1, not the default x.
        assertEquals("1:2,3", InterpolationUtil.format("${a:x}:${b},$c", "a", 1, "b", 2, "c", 3));
        // an unclosed ${ at the end is copied through
        assertEquals("1 ${b:c", InterpolationUtil.format("$a ${b:c", "a", 1, "b", 2));
    }

    @Test
    void formatsTemplateWithExpressions() {
        // Operators work on the bound values: 3 * 4 gives 12, and true && false gives false.
        assertEquals("total=12, ok=false", InterpolationUtil.formatEl(
                "total=${price * qty}, ok=${paid && shipped}",
                "price", 3, "qty", 4, "paid", true, "shipped", false));
    }

    @Test
    void expressionRules() {
        assertEquals("6", InterpolationUtil.formatEl("${ (a + b) * 2 }", "a", 1, "b", 2));
        // Only braced placeholders are evaluated, so $a + ${a + 1} becomes 1 + 2.
        assertEquals("1 + 2", InterpolationUtil.formatEl("$a + ${a + 1}", "a", 1));
        // A BigDecimal 7 divided by 2 renders as 4, not 3.5, so this quotient is rounded to a
        // whole number.
        assertEquals("4", InterpolationUtil.formatEl("${a / 2}", "a", new BigDecimal("7")));
        // a null evaluation is missing: kept as written, replaced by the default, or thrown
        assertEquals("x=${y}", InterpolationUtil.formatEl("x=${y}", Map.of()));
        assertEquals("x=N/A", InterpolationUtil.formatEl("x=${y}", Map.of(), "N/A"));
        assertThrows(MissingFormatArgumentException.class,
                () -> InterpolationUtil.formatEl("x=${y}", Map.of(), true, null));
        assertThrows(MissingFormatArgumentException.class,
                () -> InterpolationUtil.formatEl("$x", Map.of(), true, null));
        // A malformed expression throws IllegalArgumentException; formatEl reads ${a:1} as an
        // expression, not as a name with a default, so it fails too.
        assertThrows(IllegalArgumentException.class,
                () -> InterpolationUtil.formatEl("${1 +}", "a", 1));
        assertThrows(IllegalArgumentException.class,
                () -> InterpolationUtil.formatEl("${a:1}", "a", 1));
        // A custom evaluator that returns null makes every placeholder missing.
        assertEquals("[${x}]", InterpolationUtil.format("[${x}]", Map.of(), (el, c) -> null));
    }
}
