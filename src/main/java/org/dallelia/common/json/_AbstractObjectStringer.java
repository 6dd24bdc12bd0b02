/*
 * Holds the settings that a reflective object-to-text writer shares with its subclass: a buffer
 * size hint, which values or fields to skip, how fields are renamed, and how date and time values
 * are rendered. The subclass calls ignoreType while it walks values and appendDate for the four
 * date and time types. Both read these mutable fields, so a setting changed between calls affects
 * the next output.
 */
package org.dallelia.common.json;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Set;
import java.util.function.Function;

import lombok.SneakyThrows;
import org.dallelia.common.util.DateUtil;
import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.ReflectUtil;

class _AbstractObjectStringer {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The initial capacity given to the output buffer. It affects only how often the buffer
     * reallocates, not what is written.
     */
    int expectSize = 256;
    Set<Class<?>> ignoreTypes;
    Class<? extends Annotation> ignoreTypeAnnotation;
    Class<? extends Annotation> propertyNameAnnotation;
    Function<Annotation, String> propertyNameAnnotationValue;

    String dateFormat = DEFAULT_PATTERN;
    DateTimeFormatter localDateTimeFormat = DateTimeFormatter.ofPattern(DEFAULT_PATTERN);
    DateTimeFormatter localDateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    DateTimeFormatter localTimeFormat = DateTimeFormatter.ofPattern("HH:mm:ss");

    boolean ignoreType(Object value) {
        // A value is skipped only when its exact runtime class is in ignoreTypes. Subclasses do
        // not match, and null is never skipped.
        return ObjectUtil.isNotEmpty(ignoreTypes) && value != null
                && ignoreTypes.contains(value.getClass());
    }

    boolean ignoreType(Field field, Object raw) {
        // The annotation is checked first, so an annotated field is skipped without reading its
        // value.
        if (ignoreTypeAnnotation != null && field.getAnnotation(ignoreTypeAnnotation) != null)
            return true;

        Object value = ReflectUtil.getValue(raw, field);
        return ignoreType(value);
    }

    @SneakyThrows
    void appendDate(Object raw, Appendable s) {
        if (raw instanceof Date) {
            Date date = (Date) raw;
            if (dateFormat == null) {
                // When dateFormat is null, a Date is written unquoted as its epoch milliseconds,
                // as a bare number.
                s.append(Long.toString(date.getTime()));
            } else {
                // The formatted text goes between the quotes as is, with no escaping.
                String formatted = DateUtil.format(date, dateFormat);
                localDateTimeFormat.format(DateUtil.ofDate(date));
                s.append('"').append(formatted)
                        .append('"');
            }
        } else if (raw instanceof LocalDateTime) {
            s.append('"').append(localDateTimeFormat.format((LocalDateTime) raw))
                    .append('"');
        } else if (raw instanceof LocalDate) {
            s.append('"').append(localDateFormat.format((LocalDate) raw))
                    .append('"');
        } else {
            // Every type other than the three above reaches this cast, so callers must pass only
            // LocalTime here; anything else throws ClassCastException.
            s.append('"').append(localTimeFormat.format((LocalTime) raw))
                    .append('"');
        }
    }

    public void setExpectSize(int expectSize) {
        this.expectSize = expectSize;
    }

    public void setIgnoreTypes(Set<Class<?>> ignoreTypes) {
        this.ignoreTypes = ignoreTypes;
    }

    public void setIgnoreTypeAnnotation(Class<? extends Annotation> ignoreTypeAnnotation) {
        this.ignoreTypeAnnotation = ignoreTypeAnnotation;
    }

    public void setPropertyNameAnnotation(Class<? extends Annotation> propertyNameAnnotation) {
        this.propertyNameAnnotation = propertyNameAnnotation;
    }

    public void setPropertyNameAnnotationValue(Function<Annotation, String> propertyNameAnnotationValue) {
        this.propertyNameAnnotationValue = propertyNameAnnotationValue;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setLocalDateTimeFormat(DateTimeFormatter localDateTimeFormat) {
        this.localDateTimeFormat = localDateTimeFormat;
    }

    public void setLocalDateFormat(DateTimeFormatter localDateFormat) {
        this.localDateFormat = localDateFormat;
    }

    public void setLocalTimeFormat(DateTimeFormatter localTimeFormat) {
        this.localTimeFormat = localTimeFormat;
    }
}
