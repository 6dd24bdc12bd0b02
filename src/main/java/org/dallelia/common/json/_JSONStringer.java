/*
 * Recursively writes an object graph as JSON-style text into one Appendable, choosing how to write
 * each value by its runtime type. Null, strings, numbers, booleans and enums become scalars.
 * Collections and object arrays become arrays, maps and beans become objects, and primitive arrays
 * and date and time values take their own branches. When a string is too long, a container has too
 * many elements or nesting is too deep, that part is replaced by truncateToken instead of failing.
 * The public stringify creates the buffer and starts at depth 0, and the private overload passes
 * the depth down, one level deeper for each container entered.
 */
package org.dallelia.common.json;

import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.dallelia.common.util.ArrayUtil;
import org.dallelia.common.util.ExceptionUtil;
import org.dallelia.common.util.ReflectUtil;
import org.dallelia.common.util.StringUtil;

class _JSONStringer extends _AbstractObjectStringer {
    /**
     * With these MAX_VALUE defaults, nothing is truncated until a setter lowers a limit.
     */
    private int stringLengthLimit = Integer.MAX_VALUE;
    private int elementLengthLimit = Integer.MAX_VALUE;
    private int nestedDepthLimit = Integer.MAX_VALUE;

    // default to ...
    private String truncateToken = "...";

    // default to string builder
    private boolean useWriter = false;

    public String stringify(Object raw) {
        Appendable s;
        if (useWriter) {
            // Both buffers start at expectSize and produce the same text.
            s = new StringWriter(expectSize);
        } else {
            s = new StringBuilder(expectSize);
        }
        stringify(raw, s, 0);
        return s.toString();
    }

    /**
     * SneakyThrows lets the checked IOException from append escape without a throws clause.
     */
    @SneakyThrows
    private void stringify(Object raw, Appendable s, int depth) {
        if (raw == null) {
            s.append("null");
        } else if (raw instanceof String) {
            String string = raw.toString();
            int size = string.length();
            // A string of exactly the limit length is still written. A longer one is replaced
            // entirely by the token, with no quotes around it.
            if (size <= stringLengthLimit) {
                s.append('"');
                StringUtil.escape(string, '"', s);
                s.append('"');
            } else {
                s.append(truncateToken);
            }
        } else if (raw instanceof Number
                || raw instanceof Boolean || raw instanceof Enum) {
            // Enums are written with toString and left unquoted, just like numbers and booleans.
            s.append(raw.toString());
        } else if (raw instanceof Collection || raw instanceof Object[]) {
            Collection<Object> array;
            if (raw instanceof Collection) {
                array = (Collection<Object>) raw;
            } else {
                // Object[] matches every reference-type array, String[] for example, so the
                // isArray branch further down only ever sees primitive arrays.
                array = Arrays.asList((Object[]) raw);
            }
            s.append('[');
            int size = array.size();
            // The truncate token is written when either limit is reached, that is too many
            // elements or at or below the depth limit; otherwise the whole collection is written.
            if (size > elementLengthLimit || depth >= nestedDepthLimit) {
                s.append(truncateToken);
            } else {
                // The flag puts commas only between elements that are actually written, so skipped
                // values leave no leading or doubled comma.
                boolean append = false;
                // The depth rises only after the limit check, so children are tested one level
                // deeper. With nestedDepthLimit 1, [[1]] is written as [[...]].
                depth++;
                for (Object elem : array) {
                    if (ignoreType(elem)) continue;
                    if (append) s.append(",");
                    stringify(elem, s, depth);
                    if (!append) append = true;
                }
            }
            s.append(']');
        } else if (raw instanceof Map) {
            // Keys must be Strings, because each one is passed to StringUtil.escape as a String.
            Map<String, Object> object = (Map<String, Object>) raw;
            s.append('{');
            int size = object.size();
            // The count includes entries that ignoreType will skip, so a map can be truncated even
            // when most of its values would be left out.
            if (size > elementLengthLimit || depth >= nestedDepthLimit) {
                s.append(truncateToken);
            } else {
                boolean append = false;
                depth++;
                for (Map.Entry<String, Object> entry : object.entrySet()) {
                    Object value = entry.getValue();
                    if (ignoreType(value)) continue;

                    if (append) s.append(",");
                    s.append('"');
                    StringUtil.escape(entry.getKey(), '"', s);
                    s.append("\":");
                    stringify(value, s, depth);
                    if (!append) append = true;
                }
            }
            s.append('}');
        } else {
            Class<?> clazz = raw.getClass();
            if (clazz.isArray()) {
                s.append('[');
                int size = Array.getLength(raw);
                if (size > elementLengthLimit || depth >= nestedDepthLimit) {
                    s.append(truncateToken);
                } else {
                    // A separate local is used because the lambda can capture only effectively
                    // final variables.
                    int newDepth = depth + 1;
                    // Primitive array elements bypass ignoreType. The lambda cannot throw append's
                    // checked IOException, so the comma is written through ExceptionUtil.tryDo.
                    ArrayUtil.forEach(raw, (i, elem) -> {
                        if (i != 0) ExceptionUtil.tryDo(() -> s.append(','));
                        stringify(elem, s, newDepth);
                    });
                }
                s.append(']');
            } else if (raw instanceof Date
                    || raw instanceof LocalDateTime
                    || raw instanceof LocalDate
                    || raw instanceof LocalTime) {
                appendDate(raw, s);
            } else {
                List<Field> fields = ReflectUtil.retrieveBeanFields(clazz);
                s.append('{');
                // The limit is compared against the field count before any field is skipped.
                int size = fields.size();
                if (size > elementLengthLimit || depth >= nestedDepthLimit) {
                    s.append(truncateToken);
                } else {
                    boolean append = false;
                    int newDepth = depth + 1;
                    for (Field field : fields) {
                        Object value = ReflectUtil.getValue(raw, field);
                        // A field is skipped when its value's class is ignored or when it carries
                        // ignoreTypeAnnotation. Unlike ignoreType(Field, Object), this reads the
                        // value before checking the annotation.
                        if (ignoreType(value) || ignoreTypeAnnotation != null
                                && field.getAnnotation(ignoreTypeAnnotation) != null) continue;

                        String key;
                        Annotation aliasAnnotation;
                        if (propertyNameAnnotation != null
                                && (aliasAnnotation = field.getAnnotation(propertyNameAnnotation)) != null) {
                            // If propertyNameAnnotation is set, propertyNameAnnotationValue must
                            // be set too, since it is applied to every annotated field.
                            key = propertyNameAnnotationValue.apply(aliasAnnotation);
                        } else {
                            key = field.getName();
                        }

                        if (append) s.append(",");
                        // Keys from field names or aliases are written without escaping.
                        s.append('"').append(key).append("\":");
                        stringify(value, s, newDepth);
                        if (!append) append = true;
                    }
                }
                s.append('}');
            }
        }
    }

    public _JSONStringer setStringLengthLimit(int stringLengthLimit) {
        // Each setter returns this, so configuration calls can be chained.
        this.stringLengthLimit = stringLengthLimit;
        return this;
    }

    public _JSONStringer setElementLengthLimit(int elementLengthLimit) {
        this.elementLengthLimit = elementLengthLimit;
        return this;
    }

    public _JSONStringer setNestedDepthLimit(int nestedDepthLimit) {
        this.nestedDepthLimit = nestedDepthLimit;
        return this;
    }

    public _JSONStringer setTruncateToken(String truncateToken) {
        this.truncateToken = truncateToken;
        return this;
    }

    public _JSONStringer setUseWriter(boolean useWriter) {
        this.useWriter = useWriter;
        return this;
    }
}
