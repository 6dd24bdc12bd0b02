/*
 * Formats and parses date-time text as yyyy-MM-dd HH:mm:ss, also accepting the ISO T separator
 * when parsing. java.util.Date and java.sql.Date values are converted through the system default
 * zone.
 */
package org.dallelia.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DateUtilTest {

    @Test
    void formatAndParse() {
        LocalDateTime t = LocalDateTime.of(2024, 1, 2, 3, 4, 5);
        assertEquals("2024-01-02 03:04:05", DateUtil.format(t));
        assertEquals(t, DateUtil.parseLocalDateTime(DateUtil.format(t)));
        assertEquals(t, DateUtil.parseLocalDateTime("2024-01-02T03:04:05"));
        // Fractional seconds are dropped when a time is formatted.
        assertEquals("01:02:03", DateUtil.formatTime(LocalTime.of(1, 2, 3, 456)));

        // The Date is built in the system default zone, so formatting gives back the same
        // wall-clock text on any machine.
        Date date = Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
        assertEquals("2024-01-02 03:04:05", DateUtil.format(date));
        java.sql.Date sqlDate = java.sql.Date.valueOf("2024-01-02");
        assertEquals("2024-01-02", DateUtil.formatDate(sqlDate));
        assertEquals(LocalDate.of(2024, 1, 2).atStartOfDay(), DateUtil.ofDate(sqlDate));

        // The is* checks return false for a non-existent date (29 Feb 2023), trailing text or null
        // instead of throwing, while parseLocalDate throws on month 13.
        assertFalse(DateUtil.isLocalDate("2023-02-29"));
        assertFalse(DateUtil.isLocalDate("2024-01-02x"));
        assertFalse(DateUtil.isLocalTime(null));
        assertThrows(DateTimeParseException.class, () -> DateUtil.parseLocalDate("2024-13-01"));
    }
}
