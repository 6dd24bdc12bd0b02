package org.dallelia.common.text;

import org.dallelia.common.Pair;
import org.dallelia.common.util.NumberUtil;
import org.dallelia.common.util.StringUtil;

/**
 * Lexing helpers for hand-written parsers. Quoted text keeps its escapes raw; callers unescape
 * it themselves.
 */
public final class LexUtil {

    private LexUtil() {
    }

    /**
     * Scans a number ([+-]?(digits[.digits*] | .digits)([eE][+-]?digits)?) at the start of s.
     *
     * @return (end index exclusive, whether it is a float), or null if s does not start with a
     * number
     */
    public static Pair<Integer, Boolean> nextNum(String s) {
        // Only the start of s is scanned, so chars after the number do not lead to null.
        return nextNum(s, 0);
    }

    /**
     * The number that starts at offset, parsed by NumberUtil.parseNumber, and the length of its
     * literal; null if there is none or it is out of the long range.
     */
    public static Pair<Number, Integer> nextNumVal(String s, int offset) {
        Pair<Integer, Boolean> pair = nextNum(s, offset);
        if (pair == null) return null;
        // The literal passed on includes any sign. For example, s "-12abc" passes "-12".
        Number value = NumberUtil.parseNumber(s.substring(offset, pair.first()), pair.second());
        if (value == null) return null;
        return Pair.of(value, pair.first() - offset);
    }

    private static Pair<Integer, Boolean> nextNum(String s, int offset) {
        int n = s.length(), i = offset;
        // A lone sign with no digits after it leads to null.
        if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
        int intEnd = skipDigits(s, i);
        boolean isFloat = false;
        int end;
        if (intEnd > i) {
            end = intEnd;
            // "1." is accepted as a float that ends after the dot, with no fraction digits.
            if (end < n && s.charAt(end) == '.') {
                end = skipDigits(s, end + 1);
                isFloat = true;
            }
        } else if (i < n && s.charAt(i) == '.' && skipDigits(s, i + 1) > i + 1) {
            end = skipDigits(s, i + 1);
            isFloat = true;
        } else {
            return null;
        }
        if (end < n && (s.charAt(end) == 'e' || s.charAt(end) == 'E')) {
            int j = end + 1;
            if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) j++;
            int expEnd = skipDigits(s, j);
            // An exponent is taken only when it has digits. So "1e" and "1e+" scan as the integer
            // 1 and end before the e.
            if (expEnd > j) {
                end = expEnd;
                isFloat = true;
            }
        }
        return Pair.of(end, isFloat);
    }

    private static int skipDigits(String s, int i) {
        int n = s.length();
        while (i < n && s.charAt(i) >= '0' && s.charAt(i) <= '9') i++;
        return i;
    }

    /**
     * The index of the quote that closes the one at offset (s.charAt(offset) is the quote),
     * skipping backslash pairs; -1 if it is unclosed.
     */
    public static int nextStrOffset(String s, int offset) {
        // charAt throws StringIndexOutOfBoundsException when offset is out of range.
        return indexOfUnescaped(s, offset + 1, s.charAt(offset));
    }

    /**
     * The raw text between the quote at offset and its closing twin, or null if unclosed.
     */
    public static String nextStr(String s, int offset) {
        int end = nextStrOffset(s, offset);
        if (end < 0) return null;
        return s.substring(offset + 1, end);
    }

    /**
     * The raw text from offset up to (not including) the first end char, skipping backslash
     * pairs, or null if there is none.
     */
    public static String nextStr(String s, int offset, char end) {
        int i = indexOfUnescaped(s, offset, end);
        return i < 0 ? null : s.substring(offset, i);
    }

    /**
     * The index of the first end char from offset on, skipping backslash pairs; -1 if there is
     * none.
     */
    private static int indexOfUnescaped(String s, int offset, char end) {
        int n = s.length();
        for (int i = offset; i < n; i++) {
            char c = s.charAt(i);
            // A backslash also skips the char after it, so an escaped end char is passed over. A
            // trailing backslash leads to -1.
            if (c == '\\') i++;
            else if (c == end) return i;
        }
        return -1;
    }

    /**
     * A variable name at offset: a first variable char, then any variable chars; null if the
     * first char does not qualify.
     */
    public static String nextVar(String s, int offset) {
        int n = s.length();
        if (offset >= n || !StringUtil.isFirstVariableChar(s.charAt(offset))) return null;
        int i = offset + 1;
        while (i < n && StringUtil.isVariableChar(s.charAt(i))) i++;
        return s.substring(offset, i);
    }
}
