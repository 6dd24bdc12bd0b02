package org.dallelia.common.text;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.function.BiFunction;

import org.dallelia.common.eval.EvalContext;
import org.dallelia.common.eval.EvalEngine;
import org.dallelia.common.util.FunctionUtil;
import org.dallelia.common.util.MapUtil;
import org.dallelia.common.util.StringUtil;

public final class InterpolationUtil {

    private InterpolationUtil() {
    }

    /**
     * Replace ${var} as var found in ctx.
     * If it is null, then keep `${var}`
     */
    public static String format(
            String s, String key1, Object value1, Object... kv) {
        Map<String, Object> map = new HashMap<>(kv.length / 2 + 1);
        map.put(key1, value1);
        map.putAll(MapUtil.of(kv));
        return format(s, map);
    }

    /**
     * Replace ${var} as ctx.get(var).
     * If it is null, then keep `${var}`
     */
    public static String format(String s, Map<String, ?> ctx) {
        return format(s, ctx, (String) null);
    }

    /**
     * Eval ${el1} as value by the given evaluator
     * If it is null, then keep raw string value such as `${el1}`
     */
    public static String format(String s, Map<String, ?> ctx,
                                BiFunction<String, Map<String, ?>, ?> evaluator) {
        return format(s, ctx, null, evaluator);
    }

    /**
     * Replace ${var} as ctx.get(var).
     * If it is null, then the variable will be replaced with the given default String value
     */
    public static String format(String s, Map<String, ?> ctx, String defaultValue) {
        return format(s, ctx, false, defaultValue);
    }

    /**
     * Eval ${el1} as value by the given evaluator
     * If it is null, then the el variable will be replaced with the given default String value
     */
    public static String format(String s, Map<String, ?> ctx, String defaultValue,
                                BiFunction<String, Map<String, ?>, ?> evaluator) {
        return format(s, ctx, false, defaultValue, evaluator);
    }

    /**
     * replace ${var} as ctx.get(var).
     * If it is null,
     * then throw MissingFormatArgumentException when throwOnMissing is true,
     * otherwise replace with the given default String value
     *
     * @param s            the given String
     * @param ctx          the given Map context
     * @param throwOnMissing whether to throw MissingFormatArgumentException on missing
     * @param defaultValue if throwOnMissing=false and the variable does not exist in the context,
     *                     the variable is replaced with it
     * @return s with variables replaced from the given context
     */
    public static String format(String s, Map<String, ?> ctx, boolean throwOnMissing, String defaultValue) {
        return format(s, ctx, throwOnMissing, defaultValue, null);
    }

    /**
     * Support ${el} as ${var}
     *
     * @param s            the given String
     * @param ctx          the given Map context
     * @param throwOnMissing whether to throw MissingFormatArgumentException on missing
     * @param defaultValue if throwOnMissing=false and the el variable does not exist in the context,
     *                     the el is replaced with it
     * @return s with el replaced from the given context
     */
    public static String format(String s, Map<String, ?> ctx, boolean throwOnMissing,
                                String defaultValue, BiFunction<String, Map<String, ?>, ?> evaluator) {
        final int size = s.length();
        // Because of operator precedence this is (size + size) >> 1, which equals size, not size *
        // 1.5.
        final StringBuilder sb = new StringBuilder(size + size >> 1);

        boolean enterDollar = false;
        boolean enterDollarBrace = false;
        int leftIndex = -1;
        int colonIndex = -1;

        for (int i = 0; i < size; i++) {
            char c = s.charAt(i);
            // Inside ${...}, chars are only scanned for escapes, the first colon and the closing
            // brace; output is written only when the brace is found.
            if (enterDollarBrace) {
                // enter ${ var }
                if (c == '\\') {
                    // escape
                    if (i == size - 1) {
                        // without right brace
                        sb.append(s.substring(leftIndex - 2));
                        // An unterminated ${ at the end of input is copied through, the leading ${
                        // included.
                        return sb.toString();
                    } else {
                        // Skipping the escaped char stops an escaped ':' or '}' from being taken
                        // as a separator or the end.
                        i++; // skip the escaped char
                    }
                } else if (c == ':' && colonIndex == -1) {
                    // first colon
                    colonIndex = i;
                } else if (c == '}') {
                    // found right brace
                    String variable, value;
                    // With an evaluator the whole body, colons included, goes to it, and the
                    // ${var:default} form is not used.
                    if (evaluator != null) {
                        variable = s.substring(leftIndex, i);
                        value = StringUtil.toString(evaluator.apply(variable, ctx));
                    } else {
                        // evaluate ${var} or ${var:defaultValue}
                        int rightIndex = colonIndex != -1 ? colonIndex : i;
                        variable = s.substring(leftIndex, rightIndex);
                        // s: ${ 变 量 名 }
                        //              ^ colon
                        //            ^   i
                        //    ^         leftIndex
                        //     ^^^^^    variable
                        // s: ${a\\:b:d}
                        // s: ${a\\:b}
                        variable = StringUtil.unescape(variable);
                        value = StringUtil.toString(ctx.get(variable));
                    }
                    if (value == null) {
                        // An inline default applies only without an evaluator, and it wins over
                        // throwOnMissing and defaultValue.
                        if (evaluator == null && colonIndex != -1) {
                            // value not found but default value exists
                            // replace inline `\\:` with `:`
                            sb.append(StringUtil.unescape(s.substring(colonIndex + 1, i)));
                        } else {
                            // value not found and colon not found
                            if (throwOnMissing) {
                                throw new MissingFormatArgumentException(variable);
                            }
                            if (defaultValue == null) {
                                // append origin string
                                sb.append("${").append(variable).append("}");
                            } else {
                                // replace the variable with default value
                                sb.append(defaultValue);
                            }
                        }
                    } else {
                        // found and then append
                        sb.append(value);
                    }
                    // Resetting colonIndex matters: a stale colon position would split the next
                    // ${...}.
                    enterDollarBrace = false;
                    colonIndex = -1;
                }
            } else if (enterDollar) {
                // A $var name runs as long as variable chars continue; the first other char ends
                // it and is then handled again by the outer loop.
                if (StringUtil.isVariableChar(c)) {
                    if (i == size - 1) {
                        // A name that reaches the end of input is taken through the last char;
                        // setting i to size also ends the loop.
                        i = size;
                    } else {
                        continue;
                    }
                }
                // at the end
                String variable = s.substring(leftIndex, i);
                String value = FunctionUtil.mapOrNull(ctx.get(variable), Object::toString);
                if (value == null) {
                    if (throwOnMissing) {
                        throw new MissingFormatArgumentException(variable);
                    }
                    if (defaultValue == null) {
                        // append origin string
                        sb.append("$").append(variable);
                    } else {
                        // replace the variable with default value
                        sb.append(defaultValue);
                    }
                } else {
                    sb.append(value);
                }
                // Step back so the char that ended the name is handled as plain text on the next
                // pass.
                i--; // revert
                enterDollar = false;
            } else {
                // no enter `$` or `${`
                if (c == '$') {
                    if (i == size - 1) {
                        // end with `$`
                        sb.append(c);
                        break;
                    } else {
                        // The char after $ is consumed here; a non-variable char other than '{' is
                        // copied with the $ unchanged, so $$ stays $$.
                        char nextChar = s.charAt(++i);
                        if (StringUtil.isVariableChar(nextChar)) {
                            // `$` is followed by a variable char
                            leftIndex = i; // after `$`
                            enterDollar = true;
                            // Step back so the enterDollar branch sees the first name char on the
                            // next pass.
                            i--; // include
                        } else if (nextChar == '{') {
                            leftIndex = i + 1; // after `${`
                            enterDollarBrace = true;
                        } else {
                            // `$` is followed by another char
                            sb.append(c).append(nextChar);
                        }
                    }
                } else {
                    sb.append(c);
                }
            }
        }
        // without right brace: copy the unterminated ${ through
        if (enterDollarBrace) sb.append(s.substring(leftIndex - 2));
        return sb.toString();
    }

    /**
     * A null evaluation comes back as null, so the missing-value handling applies to ${...} in the
     * formatEl methods.
     */
    private static final BiFunction<String, Map<String, ?>, ?> default_evaluator = (el, ctx) -> {
        EvalContext ec = EvalContext.createContext(ctx);
        return EvalEngine.getEngine().evaluate(el, ec);
    };

    public static String formatEl(
            String s, String key1, Object value1, Object... kv) {
        Map<String, Object> map = new HashMap<>(kv.length / 2 + 1);
        map.put(key1, value1);
        map.putAll(MapUtil.of(kv));
        return formatEl(s, map);
    }

    public static String formatEl(String s, Map<String, ?> ctx) {
        return format(s, ctx, default_evaluator);
    }

    public static String formatEl(String s, Map<String, ?> ctx, String defaultValue) {
        return formatEl(s, ctx, false, defaultValue);
    }

    public static String formatEl(String s, Map<String, ?> ctx, boolean throwOnMissing,
                                  String defaultValue) {
        return format(s, ctx, throwOnMissing, defaultValue, default_evaluator);
    }
}
