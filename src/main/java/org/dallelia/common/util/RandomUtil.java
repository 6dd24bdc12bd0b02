package org.dallelia.common.util;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Random values; every range is half-open [lo, hi).
 */
public final class RandomUtil {

    private static final String CHARS_16 = "0123456789abcdef";
    private static final String CHARS_26 = "abcdefghijklmnopqrstuvwxyz";
    private static final String CHARS_36 = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final String CHARS_72 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+-*/=_.,:;";

    private RandomUtil() {
    }

    /**
     * The generator is fetched on every call rather than kept in a field, because each instance
     * belongs to the thread that obtained it.
     */
    private static ThreadLocalRandom random() {
        return ThreadLocalRandom.current();
    }

    /**
     * bound must be positive; nextInt throws IllegalArgumentException for zero or a negative
     * bound.
     */
    public static int randi(int bound) {
        return random().nextInt(bound);
    }

    public static long randi(long bound) {
        return random().nextLong(bound);
    }

    /**
     * lo must be below hi, otherwise nextInt throws IllegalArgumentException. For example, (3, 6)
     * gives 3, 4 or 5.
     */
    public static int randi(int lo, int hi) {
        return random().nextInt(lo, hi);
    }

    public static long randi(long lo, long hi) {
        return random().nextLong(lo, hi);
    }

    public static double rand() {
        return random().nextDouble();
    }

    /**
     * nextDouble() * bound, with no check of the sign of bound.
     */
    public static double rand(double bound) {
        return random().nextDouble() * bound;
    }

    public static double rand(double lo, double hi) {
        return random().nextDouble(lo, hi);
    }

    /**
     * A uniform element, or null for a null or empty list.
     */
    public static <T> T chooseOne(List<T> list) {
        // A null result cannot be told apart from a null element picked from the list.
        if (ObjectUtil.isEmpty(list)) return null;
        return list.get(randi(list.size()));
    }

    public static <T> T chooseOne(T[] array) {
        if (ObjectUtil.isEmpty(array)) return null;
        return array[randi(array.length)];
    }

    /**
     * n chars drawn from chars; "" for n <= 0.
     */
    public static String choose(int n, String chars) {
        // For n > 0, chars must be nonempty, since randi(0) throws IllegalArgumentException.
        if (n <= 0) return "";
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(randi(chars.length())));
        }
        return sb.toString();
    }

    public static String choose16(int n) {
        return choose(n, CHARS_16);
    }

    public static String choose26(int n) {
        return choose(n, CHARS_26);
    }

    public static String choose36(int n) {
        return choose(n, CHARS_36);
    }

    /**
     * Alphanumerics and the marks +-*&#47;=_.,:; (none of them needs escaping in XML content).
     */
    public static String choose72(int n) {
        return choose(n, CHARS_72);
    }
}
