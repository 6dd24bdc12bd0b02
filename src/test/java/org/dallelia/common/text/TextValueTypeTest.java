/*
 * Sorts strings by the kind of value they spell: integer, float, date, time, datetime, boolean,
 * null or plain string. It parses them into BigInteger, BigDecimal, java.time values or null, and
 * detectObject sorts existing Java objects the same way. PatternUtil.match tests a string against
 * a list of regexes, searching anywhere in it, with an optional flag that inverts the result.
 */
package org.dallelia.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class TextValueTypeTest {

    @Test
    void detectAndParse() {
        // Texts and expected types pair up by index. Month 13, the version-like 1.2.3, a bare
        // exponent and the empty string all fall back to STRING, and TRUE is read as BOOLEAN
        // despite its case.
        String[] texts = {"123", "-1.5", "2024-01-02", "12:30:00", "2024-01-02 03:04:05", "1.2.3",
                "2024-13-01", "TRUE", "null", "1e", ""};
        TextValueType[] types = {TextValueType.INTEGER, TextValueType.FLOAT, TextValueType.DATE,
                TextValueType.TIME, TextValueType.DATETIME, TextValueType.STRING, TextValueType.STRING,
                TextValueType.BOOLEAN, TextValueType.NULL, TextValueType.STRING, TextValueType.STRING};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(types[i], TextValueType.detect(texts[i]), texts[i]);
        }
        assertEquals(new BigInteger("123"), TextValueType.parse("123"));
        assertEquals(new BigDecimal("-1.5"), TextValueType.parse("-1.5"));
        assertEquals(LocalDate.of(2024, 1, 2), TextValueType.parse("2024-01-02"));
        assertEquals(LocalTime.of(12, 30), TextValueType.parse("12:30:00"));
        assertEquals(LocalDateTime.of(2024, 1, 2, 3, 4, 5), TextValueType.parse("2024-01-02 03:04:05"));
        // Text detected as STRING parses back to the same string.
        assertEquals("2024-13-01", TextValueType.parse("2024-13-01"));
        assertNull(TextValueType.parse("null"));

        // java.sql.Date counts as DATE and null as NULL.
        assertEquals(TextValueType.DATE, TextValueType.detectObject(java.sql.Date.valueOf("2024-01-02")));
        assertEquals(TextValueType.FLOAT, TextValueType.detectObject(1.5));
        assertEquals(TextValueType.NULL, TextValueType.detectObject(null));
    }

    @Test
    void regexFilter() {
        List<Pattern> txt = List.of(Pattern.compile("\\.txt$"));
        assertTrue(PatternUtil.match("a.txt", txt));
        assertFalse(PatternUtil.match("a.txt.bak", txt));
        // With the third argument true, a string must match none of the patterns. A null list
        // matches everything, and an empty list with inversion also gives true.
        assertFalse(PatternUtil.match("a.txt", txt, true));
        assertTrue(PatternUtil.match("a.bak", txt, true));
        assertTrue(PatternUtil.match("x", null));
        assertTrue(PatternUtil.match("x", List.of(), true));
    }
}
