package org.dallelia.common.sql;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BinaryOperator;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;
import org.dallelia.common.util.ByteUtil;
import org.dallelia.common.util.DateUtil;
import org.dallelia.common.util.NumberUtil;
import org.dallelia.common.util.ReflectUtil;
import org.dallelia.common.util.StringUtil;

/**
 * SQL value converter. It will format the object as a SQL literal, which can be
 * directly wrapped into a query Sql.
 * <p>
 * For example, for a string value {@code "foo"}, it will be automatically
 * formatted as {@code 'foo'};
 * <p>
 * For a float value {@code 3.1415926}, it will be formatted as {@code 3.141593}
 * with default float scale {@code  6}.
 * <p>
 * It can also be customized, and can be registered in specified type of value.
 * It can also be applied to a global typeName among all value types.
 * <p>
 * The priority of {@code typeConvertor} is higher than {@link #formatAsLiteral}, and
 * the priority of {@code globalConvertor} is higher than {@code typeConvertor}.
 *
 */
@Slf4j
@Data
public class SqlLiteralConvertor {
    protected String nullLiteral = "null";
    protected int floatScale = 6;

    /**
     * typeName -> BinaryOperator (value, typeName)
     */
    @Getter(AccessLevel.NONE)
    private Map<String, BinaryOperator<String>> convertors = new ConcurrentHashMap<>();

    /**
     * convertor (value, typeName)
     */
    private BinaryOperator<String> globalConvertor;

    public String convertLiteral(String literal, String typeName) {
        // A non-null result from the global convertor overrides any per-type convertor, and
        // returning null hands control to the type convertor.
        if (globalConvertor != null) {
            String converted = globalConvertor.apply(literal, typeName);
            if (converted != null) return converted;
        }
        BinaryOperator<String> convertor = convertors.get(typeName);
        if (convertor == null) return literal;
        return convertor.apply(literal, typeName);
    }

    /**
     * format the value as Sql Literal
     *
     */
    public String formatAsLiteral(Object value) {
        return formatAsLiteral(value, false);
    }

    private String formatAsLiteral(Object value, boolean inner) {
        if (value instanceof String) {
            // Elements inside an array literal are double-quoted with both quote kinds escaped, so
            // ["a","b"] becomes '{"a","b"}'.
            if (inner)
                return String.format("\"%s\"", StringUtil.escape((String) value, "'\""));
            else return String.format("'%s'", StringUtil.escape((String) value, "'"));
        } else if (value instanceof Number) {
            Number n = (Number) value;
            if (floatScale >= 0 && NumberUtil.isFloatLike(n)) {
                String s = n.toString();
                int dotIndex = s.lastIndexOf('.');
                // The scale counts the dot as well, so 3.14 gives 2 digits plus the dot, 3; a
                // string with no dot gives length+1, and a value whose digit count is one more
                // than floatScale is still returned unrounded.
                int scale = s.length() - dotIndex;
                if (scale <= floatScale) {
                    return s;
                } else if (floatScale == 0) {
                    return new BigDecimal(s).setScale(0, RoundingMode.HALF_UP).toString();
                }
                if (n instanceof BigDecimal) {
                    return ((BigDecimal) n).setScale(floatScale, RoundingMode.HALF_UP).toString();
                } else {
                    // The double is formatted with the root locale, so the decimal mark is a dot.
                    return String.format(Locale.ROOT, "%." + floatScale + "f", n.doubleValue());
                }
            }
            return n.toString();
        } else if (value == null) {
            return nullLiteral;
        } else if (value instanceof LocalDateTime) { // check as early as possible
            return formatAsLiteral(DateUtil.format((LocalDateTime) value), inner);
        } else if (value instanceof LocalDate) { // check as early as possible
            return formatAsLiteral(DateUtil.formatDate((LocalDate) value), inner);
        } else if (value instanceof LocalTime) { // check as early as possible
            return formatAsLiteral(DateUtil.formatTime((LocalTime) value), inner);
        } else if (value instanceof Date) {
            return formatAsLiteral(((Date) value).toLocalDate(), inner);
        } else if (value instanceof Time) {
            return formatAsLiteral(((Time) value).toLocalTime(), inner);
        } else if (value instanceof Timestamp) {
            return formatAsLiteral(((Timestamp) value).toLocalDateTime(), inner);
        } else if (value instanceof java.util.Date) {
            return formatAsLiteral(DateUtil.format((java.util.Date) value), inner);
        } else if (value instanceof byte[]) { // maybe clob or blob
            byte[] bytes = ByteUtil.trim((byte[]) value);
            // The bytes are decoded with the platform charset and formatted like a string.
            return formatAsLiteral(new String(bytes), inner);
        } else if (value instanceof Supplier) {
            Object raw = ((Supplier<?>) value).get();
            if (raw instanceof String) {
                // A Supplier yielding a String is inserted verbatim as raw SQL, unquoted; any
                // other result is formatted as a value.
                return (String) raw;
            }
            return formatAsLiteral(raw, inner);
        }
        if (ReflectUtil.isCollectionOrArray(value.getClass())) {
            String values = ReflectUtil.castAsCollection(value)
                    .stream().map(it -> formatAsLiteral(it, true))
                    .collect(Collectors.joining(","));
            if (inner) {
                return String.format("{%s}", values);
            }
            return String.format("'{%s}'", values);
        }
        return Objects.toString(value);
    }

    /**
     * {@link BinaryOperator#apply} (value, typeName) -> value_literal
     */
    public void register(BinaryOperator<String> convertor, String... typeNames) {
        for (String typeName : typeNames) {
            // A later registration for the same typeName replaces the earlier convertor.
            Object oldCon = convertors.put(typeName, convertor);
            if (oldCon != null) {
                if (log.isDebugEnabled()) {
                    log.debug("overwrite convertor for type {}", typeName);
                }
            }
        }
    }
}
