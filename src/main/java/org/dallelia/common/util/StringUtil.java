package org.dallelia.common.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * String helpers. Null counts as empty and as blank.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return ObjectUtil.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return ObjectUtil.isNotEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return ObjectUtil.isBlank(s);
    }

    /**
     * null stays null (meaning "missing"), anything else is its toString().
     */
    public static String toString(Object o) {
        return o == null ? null : o.toString();
    }

    /**
     * Appends s to out, with a backslash put before the quote char and before every backslash;
     * control chars are written as \n \r \t \b \f, other chars below 0x20 as a
     * four-hex-digit u-escape.
     * With '"' the result is a valid JSON string body. {@link #unescape(String)} reverses it.
     */
    public static void escape(String s, char quote, Appendable out) {
        escape(s, new char[]{quote}, out);
    }

    public static String escape(String s, String quotes) {
        return escape(s, quotes.toCharArray());
    }

    public static String escape(String s, char[] quotes) {
        // The extra 8 chars only leave room for a few escapes. The builder grows as needed.
        StringBuilder sb = new StringBuilder(s.length() + 8);
        escape(s, quotes, sb);
        return sb.toString();
    }

    private static void escape(String s, char[] quotes, Appendable out) {
        try {
            int size = s.length();
            for (int i = 0; i < size; i++) {
                char c = s.charAt(i);
                switch (c) {
                    // These cases run before the quote check, so a quote char that is a backslash
                    // or a control char still gets one escape, not two.
                    case '\\': out.append("\\\\"); continue;
                    case '\n': out.append("\\n"); continue;
                    case '\r': out.append("\\r"); continue;
                    case '\t': out.append("\\t"); continue;
                    case '\b': out.append("\\b"); continue;
                    case '\f': out.append("\\f"); continue;
                    default:
                }
                if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                    continue;
                }
                for (char quote : quotes) {
                    if (c == quote) {
                        out.append('\\');
                        break;
                    }
                }
                out.append(c);
            }
        } catch (IOException e) {
            // Only an Appendable that does I/O can throw here. A StringBuilder never does.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The inverse of escape: \n \r \t \b \f and u-escapes become the char, \X becomes X for any
     * other X, and a lone trailing backslash is kept.
     */
    public static String unescape(String s) {
        // Returns the same instance when there is nothing to unescape.
        if (s.indexOf('\\') < 0) return s;
        int size = s.length();
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            char c = s.charAt(i);
            // A backslash in the last position has nothing to escape and is copied as is.
            if (c != '\\' || i == size - 1) {
                sb.append(c);
                continue;
            }
            char next = s.charAt(++i);
            switch (next) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (i + 4 < size && isHex(s, i + 1, i + 5)) {
                        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else sb.append(next);
                    break;
                default: sb.append(next);
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int to) {
        for (int i = from; i < to; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) return false;
        }
        return true;
    }

    /**
     * Appends s to out without any of the given chars.
     */
    public static void remove(String s, StringBuilder out, char[] chars) {
        int size = s.length();
        outer:
        for (int i = 0; i < size; i++) {
            char c = s.charAt(i);
            for (char ch : chars) {
                if (c == ch) continue outer;
            }
            out.append(c);
        }
    }

    public static String repeat(char c, int n) {
        // A negative n is treated as 0 and gives an empty string.
        return String.valueOf(c).repeat(Math.max(n, 0));
    }

    /**
     * Pads s with spaces on the right up to width; a longer s is returned as is.
     */
    public static String paddingRight(String s, int width) {
        if (s.length() >= width) return s;
        return s + repeat(' ', width - s.length());
    }

    /**
     * maxSize -> max-size, SubcommandArgParser -> subcommand-arg-parser
     */
    public static String toHyphenCase(String s) {
        return toLowerCaseWith(s, '-');
    }

    /**
     * userName -> user_name
     */
    public static String toSnakeCase(String s) {
        return toLowerCaseWith(s, '_');
    }

    private static String toLowerCaseWith(String s, char sep) {
        StringBuilder sb = new StringBuilder(s.length() + 4);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Every upper-case char starts a new part, so a run of capitals splits per char:
            // URLParser becomes u-r-l-parser. The i > 0 test stops a leading capital from
            // producing a leading separator.
            if (Character.isUpperCase(c)) {
                if (i > 0) sb.append(sep);
                sb.append(Character.toLowerCase(c));
            } else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Lower-cases the first char only: UserService -> userService
     */
    public static String toCapitalLowerCase(String s) {
        // Null and empty strings are returned unchanged.
        if (isEmpty(s)) return s;
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    public static boolean isVariableChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    public static boolean isFirstVariableChar(char c) {
        return Character.isLetter(c) || c == '_';
    }

    public static String reverse(CharSequence s) {
        return new StringBuilder(s).reverse().toString();
    }

    public static String join(String separator, Collection<?> items) {
        // Null items are written as "null" by String.valueOf.
        return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
