package org.dallelia.common.math;

public final class MathUtil {

    private MathUtil() {
    }

    /**
     * C(n, k), the number of k-subsets of n elements; 0 when k is out of [0, n], and
     * Integer.MAX_VALUE when the result does not fit in an int.
     */
    public static int binomial(int n, int k) {
        if (k < 0 || k > n) return 0;
        // C(n, k) equals C(n, n - k), so the loop runs at most n / 2 times.
        k = Math.min(k, n - k);
        long r = 1;
        for (int i = 1; i <= k; i++) {
            // r * (n - k + i) / i stays exact: r is C(n - k + i - 1, i - 1)
            r = r * (n - k + i) / i;
            // Stopping here keeps every product below 2^62, since both factors fit in an int.
            if (r > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        }
        return (int) r;
    }
}
