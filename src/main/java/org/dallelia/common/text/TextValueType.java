/*
 * Sorts values into the kinds listed here, from raw text or from a Java object, and converts text
 * into a matching typed value. detect and parse run the same tests in the same order: null and
 * boolean words first, then a number through LexUtil.nextNum, then date, time and date-time
 * through DateUtil. Text that passes none of these falls back to STRING, and parse returns it
 * unchanged.
 */
package org.dallelia.common.text;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.dallelia.common.Pair;
import org.dallelia.common.util.DateUtil;
import org.dallelia.common.util.NumberUtil;

public enum TextValueType {
    STRING, BOOLEAN, INTEGER, FLOAT,
    DATE, TIME, DATETIME, NULL;

    public static TextValueType detect(String s) {
        // Only the exact lowercase or uppercase spellings count, so "True" or "Null" falls through
        // to the later checks.
        if ("null".equals(s) || "NULL".equals(s)) {
            return NULL;
        } else if ("true".equals(s) || "TRUE".equals(s)
                || "false".equals(s) || "FALSE".equals(s)) {
            return BOOLEAN;
        }
        Pair<Integer, Boolean> numPair = LexUtil.nextNum(s);
        // Text counts as a number only when the pair's first element equals the string length; the
        // second element picks FLOAT over INTEGER.
        if (numPair != null && numPair.first() == s.length()) {
            if (numPair.second()) {
                return FLOAT;
            }
            return INTEGER;
        }
        if (DateUtil.isLocalDate(s)) {
            return DATE;
        } else if (DateUtil.isLocalTime(s)) {
            return TIME;
        } else if (DateUtil.isLocalDateTime(s)) {
            return DATETIME;
        }

        return STRING;
    }

    public static TextValueType detectObject(Object o) {
        if (o instanceof Number) {
            if (NumberUtil.isIntegerLike(((Number) o))) {
                return INTEGER;
            }
            return FLOAT;
        } else if (o instanceof Boolean) {
            return BOOLEAN;
        } else if (o instanceof CharSequence) {
            return STRING;
        } else if (o instanceof LocalDate || o instanceof java.sql.Date) {
            return DATE;
        } else if (o instanceof LocalTime || o instanceof java.sql.Time) {
            return TIME;
        } else if (o instanceof java.util.Date || o instanceof LocalDateTime) {
            return DATETIME;
        } else if (o != null) {
            return STRING;
        }
        return NULL;
    }

    // lexical
    public static Object parse(String s) {
        if ("null".equals(s) || "NULL".equals(s)) {
            return null;
        } else if ("true".equals(s) || "TRUE".equals(s)) {
            return true;
        } else if ("false".equals(s) || "FALSE".equals(s)) {
            return false;
        }
        Pair<Integer, Boolean> numPair = LexUtil.nextNum(s);
        if (numPair != null && numPair.first() == s.length()) {
            if (numPair.second()) {
                return new BigDecimal(s);
            }
            return new BigInteger(s);
        }
        // A DateUtil parse that throws is ignored and the next form is tried; text that no form
        // accepts is returned as is.
        try {
            return DateUtil.parseLocalDate(s);
        } catch (Exception ignored) {
        }
        try {
            return DateUtil.parseLocalTime(s);
        } catch (Exception ignored) {
        }
        try {
            return DateUtil.parseLocalDateTime(s);
        } catch (Exception ignored) {
        }
        return s;
    }
}
