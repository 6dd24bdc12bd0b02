/*
 * Renders objects as indented JSON-like text in which bean fields can carry comments supplied per
 * reflected Field. One recursive stringify dispatches on the runtime type: strings, numbers,
 * booleans and enums inline; collections and object arrays as bracketed lists; maps and beans as
 * braced objects; primitive arrays element by element; dates via the inherited appendDate. The
 * flags, set through the setters, decide whether a comment follows the value after "//" or sits
 * above the key, and in which block style. These settings are mutable state shared by every call
 * on the instance.
 */
package org.dallelia.common.json;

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
import java.util.function.Function;

import org.dallelia.common.util.ArrayUtil;
import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.ReflectUtil;
import org.dallelia.common.util.StringUtil;

/**
 * @see JSONWithComment
 */
public class JSONWithCommentStringer extends _AbstractObjectStringer {

    // whether to multiple line for comment
    private boolean multipleLine;

    // only for multipleline comment without "*" prefix. if true, output "/*\ncomment\n*/"
    private boolean wrapLineForMultipleLine;

    // prefix "*" for multipleline comment. ignore this if
    // not multipleline comment. output "/*\n * comment\n */"
    private boolean prefixStarForMultipleLine;

    // put the comment above the field even if not |multipleLine|. output "// comment"
    private boolean singleLineAtTop;

    // prefix term for one level
    private String prefixTerm = "    ";

    /**
     * The provider returns null for every field, so the output has no comments.
     */
    public String stringify(Object raw) {
        return stringify(raw, field -> null);
    }

    /**
     * Fields missing from the map get null from get and so no comment.
     */
    public String stringify(Object raw, Map<Field, String> fieldComments) {
        return stringify(raw, fieldComments::get);
    }

    public String stringify(Object raw, Function<Field, String> fieldCommentProvider) {
        // Output starts at depth 0 with no indent before the root value.
        StringBuilder s = new StringBuilder(expectSize);
        stringify(raw, s, 0, false, fieldCommentProvider);
        return s.toString();
    }

    /**
     * Writes prefixTerm number times; with the default four spaces, depth 2 gives eight spaces,
     * and zero writes nothing.
     */
    private StringBuilder appendPrefix(StringBuilder s, int number) {
        while (number-- > 0) {
            s.append(prefixTerm);
        }
        return s;
    }

    /**
     * Line breaks are stripped so the comment stays on the value's line; this method also ends
     * that line, so callers add no newline of their own.
     */
    private void appendRightComment(StringBuilder s, String comment) {
        s.append(" // ");
        StringUtil.remove(comment, s, new char[]{'\r', '\n'});
        s.append('\n');
    }

    /**
     * Precedence: single-line "//", then starred block, then wrapped block, then plain block across
     * lines.
     */
    private void appendTopComment(StringBuilder s, int nextDepth, String comment) {
        // Only the opening line is indented here; each block style indents its inner lines itself.
        appendPrefix(s, nextDepth);
        if (!multipleLine) {
            s.append("// ");
            StringUtil.remove(comment, s, new char[]{'\r', '\n'});
            s.append('\n');
        } else if (prefixStarForMultipleLine) {
            s.append("/*\n");
            if (ObjectUtil.isNotEmpty(comment)) {
                for (String line : comment.split("\n")) {
                    appendPrefix(s, nextDepth)
                        .append(" * ").append(line)
                        .append('\n');
                }
            } else {
                // When ObjectUtil.isNotEmpty reports the comment empty, one bare " * " line keeps
                // the block from being empty.
                appendPrefix(s, nextDepth)
                    .append(" * \n");
            }
            appendPrefix(s, nextDepth)
                .append(" */\n");
        } else if (wrapLineForMultipleLine) {
            // The comment lines go between "/*" and "*/", each on a line of its own.
            s.append("/*\n");
            for (String line : comment.split("\n")) {
                appendPrefix(s, nextDepth).append(line).append('\n');
            }
            appendPrefix(s, nextDepth).append("*/\n");
        } else {
            String[] lines = comment.split("\n");
            int n = lines.length;
            if (n == 1) {
                s.append("/* ").append(comment).append(" */\n");
            } else {
                s.append("/* ").append(lines[0]).append('\n');
                for (int i = 1; i < n - 1; i++) {
                    appendPrefix(s, nextDepth).append(lines[i]).append('\n');
                }
                appendPrefix(s, nextDepth).append(lines[n - 1]).append(" */\n");
            }
        }
    }

    /**
     * Top placement applies whenever multipleLine is set, whatever singleLineAtTop says.
     */
    private boolean isCommentAtTop() {
        return multipleLine || singleLineAtTop;
    }

    private void stringify(
        Object raw, StringBuilder s, int depth, boolean indentFirst,
        Function<Field, String> fieldCommentProvider) {
        // Only list and array elements ask for indentation; map and bean values follow their key
        // on the same line.
        if (indentFirst) appendPrefix(s, depth);

        if (raw == null) {
            s.append("null");
        } else if (raw instanceof String) {
            s.append('"');
            StringUtil.escape(raw.toString(), '"', s);
            s.append('"');
        } else if (raw instanceof Number
            || raw instanceof Boolean
            || raw instanceof Enum) {
            s.append(raw);
        } else if (raw instanceof Collection || raw instanceof Object[]) {
            // Object arrays are viewed as a List so both kinds share one loop; primitive arrays
            // fail instanceof Object[] and reach the later array branch.
            Collection<Object> array = raw instanceof Collection
                ? (Collection<Object>) raw
                : Arrays.asList(((Object[]) raw));
            s.append("[\n");
            int nextDepth = depth + 1;
            int i = 0;
            // size counts only elements ignoreType keeps, so the last kept element gets no
            // trailing comma. Example: [a, ignored] gives size 1, and a is followed by just a
            // newline.
            int size = (int) array.stream()
                .filter(it -> !ignoreType(it))
                .count();
            for (Object elem : array) {
                if (ignoreType(elem)) continue;

                stringify(elem, s, nextDepth, true, fieldCommentProvider);
                if (i++ == size - 1) {
                    s.append("\n");
                } else {
                    s.append(",\n");
                }
            }
            // An empty collection still writes "[\n" and then the closing bracket on its own line.
            appendPrefix(s, depth).append(']');
        } else if (raw instanceof Map) {
            // Map keys must be Strings, since each is passed to StringUtil.escape as one; ignored
            // values are left out of size as for collections.
            Map<String, Object> map = (Map<String, Object>) raw;
            s.append("{\n");
            int nextDepth = depth + 1;
            int i = 0;
            int size = (int) map.values().stream()
                .filter(it -> !ignoreType(it))
                .count();

            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (ignoreType(value)) continue;

                appendPrefix(s, nextDepth)
                    .append('"');
                StringUtil.escape(entry.getKey(), '"', s);
                s.append("\": ");
                stringify(value, s, nextDepth, false, fieldCommentProvider);
                if (i++ == size - 1) {
                    s.append("\n");
                } else {
                    s.append(",\n");
                }
            }
            appendPrefix(s, depth).append("}");
        } else {
            Class<?> clazz;
            // Only primitive arrays reach here; each element is appended as its plain text without
            // recursion or ignoreType.
            if ((clazz = raw.getClass()).isArray()) {
                s.append("[\n");
                int size = Array.getLength(raw);
                int nextDepth = depth + 1;
                ArrayUtil.forEach(raw, (index, elem) -> {
                    appendPrefix(s, nextDepth).append(elem);
                    if (index != size - 1) {
                        s.append(",\n");
                    } else {
                        s.append("\n");
                    }
                });
                appendPrefix(s, depth).append(']');
            } else if (raw instanceof Date
                || raw instanceof LocalDateTime
                || raw instanceof LocalDate
                || raw instanceof LocalTime) {
                appendDate(raw, s);
            } else {
                // size counts only the fields ignoreType keeps for this bean, so the comma logic
                // matches what is written.
                List<Field> fields = ReflectUtil.retrieveBeanFields(clazz);
                s.append("{\n");
                int nextDepth = depth + 1;
                int i = 0;
                int size = (int) fields.stream()
                    .filter(it -> !ignoreType(it, raw))
                    .count();

                for (Field field : fields) {
                    if (ignoreType(field, raw)) continue;

                    Object value = ReflectUtil.getValue(raw, field);
                    Annotation aliasAnnotation;
                    String key;
                    // When the field carries propertyNameAnnotation, the key is the value
                    // propertyNameAnnotationValue reads from it; keys here are not escaped, unlike
                    // map keys.
                    if (propertyNameAnnotation != null
                        && (aliasAnnotation = field.getAnnotation(propertyNameAnnotation)) != null) {
                        key = propertyNameAnnotationValue.apply(aliasAnnotation);
                    } else {
                        key = field.getName();
                    }
                    // Three layouts follow: no comment, comment above the key, or comment on the
                    // right; on the right, the comma goes before the comment, giving "a": 1, //
                    // note.
                    String comment = fieldCommentProvider.apply(field);
                    if (comment == null) {
                        appendPrefix(s, nextDepth).append('"')
                            .append(key)
                            .append("\": ");
                        stringify(value, s, nextDepth, false, fieldCommentProvider);
                        if (i++ == size - 1) {
                            s.append("\n");
                        } else {
                            s.append(",\n");
                        }
                    } else if (isCommentAtTop()) {
                        appendTopComment(s, nextDepth, comment);
                        appendPrefix(s, nextDepth).append('"')
                            .append(key)
                            .append("\": ");
                        stringify(value, s, nextDepth, false, fieldCommentProvider);
                        if (i++ == size - 1) {
                            s.append("\n");
                        } else {
                            s.append(",\n");
                        }
                    } else {
                        appendPrefix(s, nextDepth).append('"')
                            .append(key)
                            .append("\": ");
                        stringify(value, s, nextDepth, false, fieldCommentProvider);
                        // appendRightComment ends the line itself, so no separate newline is
                        // appended.
                        if (i++ == size - 1) {
                            appendRightComment(s, comment);
                        } else {
                            s.append(",");
                            appendRightComment(s, comment);
                        }
                    }
                }
                appendPrefix(s, depth).append('}');
            }
        }
    }

    /**
     * With multipleLine false the two block-style flags have no effect, and singleLineAtTop alone
     * moves "//" comments above the key.
     */
    public void setMultipleLine(boolean multipleLine) {
        this.multipleLine = multipleLine;
    }

    public void setWrapLineForMultipleLine(boolean wrapLineForMultipleLine) {
        this.wrapLineForMultipleLine = wrapLineForMultipleLine;
    }

    public void setPrefixStarForMultipleLine(boolean prefixStarForMultipleLine) {
        this.prefixStarForMultipleLine = prefixStarForMultipleLine;
    }

    public void setSingleLineAtTop(boolean singleLineAtTop) {
        this.singleLineAtTop = singleLineAtTop;
    }

    /**
     * Repeated once per depth level; an empty string removes indentation but keeps the line
     * breaks.
     */
    public void setPrefixTerm(String prefixTerm) {
        this.prefixTerm = prefixTerm;
    }
}
