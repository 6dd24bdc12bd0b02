/*
 * Formats and parses date and time text with fixed patterns. ofDate bridges Date to LocalDateTime
 * through the system default zone, and every Date overload calls it first. The is* tests run the
 * matching parse method and report whether it succeeded.
 */
package org.dallelia.common.util;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.function.Function;

/**
 * Date and time text in the system default zone: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" and
 * "HH:mm:ss".
 */
public final class DateUtil {

    /**
     * DateTimeFormatter instances are immutable and thread-safe, so these shared constants serve
     * all callers.
     */
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");

    private DateUtil() {
    }

    public static String format(Date date) {
        return format(ofDate(date));
    }

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat is built per call because that class holds mutable state; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String format(LocalDateTime dateTime) {
        return DATE_TIME_FORMAT.format(dateTime);
    }

    public static String formatDate(Date date) {
        return formatDate(ofDate(date).toLocalDate());
    }

    public static String formatDate(LocalDate date) {
        return DATE_FORMAT.format(date);
    }

    public static String formatTime(LocalTime time) {
        return TIME_FORMAT.format(time);
    }

    /**
     * Works for java.sql.Date too, whose toInstant() throws.
     */
    public static LocalDateTime ofDate(Date date) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    }

    public static boolean isLocalDate(String s) {
        return canParse(s, DateUtil::parseLocalDate);
    }

    public static boolean isLocalTime(String s) {
        return canParse(s, DateUtil::parseLocalTime);
    }

    public static boolean isLocalDateTime(String s) {
        return canParse(s, DateUtil::parseLocalDateTime);
    }

    private static boolean canParse(String s, Function<String, ?> parser) {
        try {
            // Null yields false without calling the parser; only DateTimeParseException is caught,
            // so other runtime errors propagate.
            return s != null && parser.apply(s) != null;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    public static LocalDate parseLocalDate(String s) {
        return LocalDate.parse(s, DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static LocalTime parseLocalTime(String s) {
        // ISO_LOCAL_TIME also takes HH:mm without seconds, and a fraction of a second, so it is
        // looser than TIME_FORMAT.
        return LocalTime.parse(s, DateTimeFormatter.ISO_LOCAL_TIME);
    }

    /**
     * Takes "yyyy-MM-dd HH:mm:ss" and the ISO form with a 'T' (a fraction of a second allowed).
     */
    public static LocalDateTime parseLocalDateTime(String s) {
        // Only the first space is turned into 'T', so "yyyy-MM-dd HH:mm:ss" becomes ISO text; a
        // string with both a 'T' and a space is parsed unchanged and fails.
        return LocalDateTime.parse(s.indexOf('T') < 0 ? s.replaceFirst(" ", "T") : s);
    }
}
