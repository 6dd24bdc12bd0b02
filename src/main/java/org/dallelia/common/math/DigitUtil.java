package org.dallelia.common.math;

/**
 * A mixed-radix counter: digits[i] lies in [0, base[i]), and the last index is the least
 * significant one.
 */
public final class DigitUtil {

    private DigitUtil() {
    }

    /**
     * Adds n (n >= 0) to digits in place. On overflow returns false and leaves digits unchanged.
     */
    public static boolean add(int[] digits, int[] base, int n) {
        // Working on a copy lets a failed add return false with digits untouched.
        int[] result = digits.clone();
        long carry = n;
        for (int i = result.length - 1; i >= 0 && carry > 0; i--) {
            // Example: digits {1, 9}, base {10, 10}, n = 3: the last digit becomes 2 with carry 1,
            // giving {2, 2}.
            long sum = result[i] + carry;
            result[i] = (int) (sum % base[i]);
            carry = sum / base[i];
        }
        if (carry > 0) return false;
        System.arraycopy(result, 0, digits, 0, digits.length);
        return true;
    }

    /**
     * Subtracts n (n >= 0) from digits in place. If the result would be below 0 returns false and
     * leaves digits unchanged.
     */
    public static boolean subtract(int[] digits, int[] base, int n) {
        int[] result = digits.clone();
        long borrow = n;
        for (int i = result.length - 1; i >= 0 && borrow > 0; i--) {
            long diff = result[i] - borrow;
            // floorMod keeps the digit in [0, base[i]): digit 2, base 10, borrow 5 gives diff -3,
            // digit 7 and borrow 1.
            long r = Math.floorMod(diff, (long) base[i]);
            result[i] = (int) r;
            borrow = (r - diff) / base[i];
        }
        if (borrow > 0) return false;
        System.arraycopy(result, 0, digits, 0, digits.length);
        return true;
    }
}
