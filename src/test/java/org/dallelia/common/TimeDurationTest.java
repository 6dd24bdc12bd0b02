/*
 * Checks TimeDuration strings built from unit-suffixed parts, how they are added to dates and
 * date-times, and their round trip through toString and parse. It also checks millisecond
 * conversion, including negative and multi-second millisecond sums.
 */
package org.dallelia.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class TimeDurationTest {

    @Test
    void parseArithmeticAndFormat() {
        // 1d2h30m is 86400 + 7200 + 1800 = 95400 seconds.
        assertEquals(95400, TimeDuration.parse("1d2h30m").getSeconds());
        // Jan 31 plus one month lands on Feb 29, clamped to the end of the shorter month in the
        // leap year 2024.
        assertEquals(LocalDate.of(2024, 2, 29), TimeDuration.parse("1mo").addTo(LocalDate.of(2024, 1, 31)));
        assertEquals(LocalDateTime.of(2025, 3, 1, 1, 0),
                TimeDuration.parse("1y1mo1h").addTo(LocalDateTime.of(2024, 2, 1, 0, 0)));
        TimeDuration d = TimeDuration.parse("1d2h3m4s5ms6us7ns");
        assertEquals("1d2h3m4s5ms6us7ns", d.toString());
        assertEquals(d, TimeDuration.parse(d.toString()));
        // 86400 + 7200 + 180 + 4 = 93784 s, giving 93784000 ms plus 5 ms; the 6 µs and 7 ns fall
        // below a millisecond and are dropped.
        assertEquals(93784005L, d.toMillis());
        // A number with no unit is rejected, and the message quotes the input.
        assertEquals("cannot be parsed to a duration: 15",
                assertThrows(IllegalArgumentException.class, () -> TimeDuration.parse("15")).getMessage());
    }

    @Test
    void negativeMillis() {
        // M10: an exact negative second count leaves no nanos behind
        assertEquals(-1000, TimeDuration.parse("-1000ms").toMillis());
        assertEquals(0, TimeDuration.parse("-2000ms").getNanos());
        assertEquals(-1500, TimeDuration.parse("-1500ms").toMillis());
        assertEquals(TimeDuration.parse("-1s"), TimeDuration.parse("-1000ms"));
        // millisecond sums of 3 s or more, past the int range of nanos
        assertEquals(3000, TimeDuration.parse("3000ms").toMillis());
        assertEquals(-4500, TimeDuration.parse("-1500ms1500ms1500ms").toMillis());
    }

    @Test
    void negativePartsFormat() {
        // A leading minus negates every part after it, and a later minus flips the sign again:
        // "-1mo-5s" reads as -(1mo - 5s), that is -1 month plus 5 seconds.
        assertEquals("-1y2mo", TimeDuration.ofMonths(-14).toString());
        TimeDuration d = TimeDuration.ofMonths(-1).addSeconds(5);
        assertEquals("-1mo-5s", d.toString());
        assertEquals(d, TimeDuration.parse(d.toString()));
        assertEquals("-1m30s", TimeDuration.parse("-90s").toString());
        // Under that rule, -1500 ms after one month prints as one negated group, "-1s500ms".
        assertEquals("1mo-1s500ms", TimeDuration.parse("1mo-1500ms").toString());
        assertEquals(TimeDuration.parse("1mo-1500ms"), TimeDuration.parse("1mo-1s500ms"));
    }
}
