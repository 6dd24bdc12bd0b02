/*
 * Argument checks that throw when a condition fails and otherwise hand the checked value back, so
 * a caller can validate and assign in one expression. requireNonNull throws NullPointerException,
 * the index checks throw IndexOutOfBoundsException, and every other check throws
 * IllegalArgumentException, most with a message that names the argument and shows its value. Most
 * sign checks delegate to the generic comparison methods with a zero bound. Emptiness and
 * blankness tests go through ObjectUtil, and the size checks read sizes through ReflectUtil.
 */
package org.dallelia.common.util;

import java.util.Collection;
import java.util.Map;

public class AssertUtil {

    /**
     * Returns o itself so calls nest, e.g. this.name = requireNonNull(name, "name"); the message
     * is built only when o is null.
     */
    public static <T> T requireNonNull(T o, String name) {
        if (o != null) return o;
        throw new NullPointerException(name + " is null");
    }

    /**
     * The CharSequence form asks ObjectUtil.isNotEmpty, while the collection, map and array forms
     * negate ObjectUtil.isEmpty; all of them return the argument unchanged.
     */
    public static <T extends CharSequence> T requireNotEmpty(T o, String name) {
        if (ObjectUtil.isNotEmpty(o)) return o;
        throw new IllegalArgumentException(name + " is empty");
    }

    public static <T extends Collection<?>> T requireNotEmpty(T o, String name) {
        if (!ObjectUtil.isEmpty(o)) return o;
        throw new IllegalArgumentException(name + " is empty");
    }

    public static <T extends Map<?, ?>> T requireNotEmpty(T o, String name) {
        if (!ObjectUtil.isEmpty(o)) return o;
        throw new IllegalArgumentException(name + " is empty");
    }

    public static <T> T[] requireNotEmpty(T[] o, String name) {
        if (!ObjectUtil.isEmpty(o)) return o;
        throw new IllegalArgumentException(name + " is empty");
    }

    /**
     * int[], long[] and double[] need their own overloads because a generic T[] cannot bind an
     * array of primitives.
     */
    public static int[] requireNotEmpty(int[] o, String name) {
        if (!ObjectUtil.isEmpty(o)) return o;
        throw new IllegalArgumentException(name + " is empty");
    }

    public static long[] requireNotEmpty(long[] o, String name) {
        if (!ObjectUtil.isEmpty(o)) return o;
        throw new IllegalArgumentException(name + " is empty");
    }

    public static double[] requireNotEmpty(double[] o, String name) {
        if (!ObjectUtil.isEmpty(o)) return o;
        throw new IllegalArgumentException(name + " is empty");
    }

    /**
     * Blankness is decided by ObjectUtil.isBlank, and a failure is reported as blank rather than
     * empty.
     */
    public static String requireNotBlank(String o, String name) {
        if (!ObjectUtil.isBlank(o)) return o;
        throw new IllegalArgumentException(name + " is blank");
    }

    /**
     * Positive means strictly above zero; a failure reads like "require count(0) > 0" because the
     * message comes from requireGt.
     */
    public static int requirePos(int o, String name) {
        return requireGt(o, 0, name);
    }

    public static long requirePos(long o, String name) {
        return requireGt(o, 0L, name);
    }

    public static double requirePos(double o, String name) {
        return requireGt(o, 0d, name);
    }

    /**
     * Zero passes here but fails requirePos.
     */
    public static int requireNotNeg(int o, String name) {
        return requireGe(o, 0, name);
    }

    public static long requireNotNeg(long o, String name) {
        return requireGe(o, 0L, name);
    }

    /**
     * No double overload of requireGe exists, so the comparison is written inline; NaN fails
     * because every comparison with NaN is false, while -0.0 passes.
     */
    public static double requireNotNeg(double o, String name) {
        if (o >= 0) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) >= 0", name, o));
    }

    public static int requireNeg(int o, String name) {
        return requireLt(o, 0, name);
    }

    public static long requireNeg(long o, String name) {
        return requireLt(o, 0L, name);
    }

    public static double requireNeg(double o, String name) {
        return requireLt(o, 0d, name);
    }

    public static int requireNotPos(int o, String name) {
        return requireLe(o, 0, name);
    }

    public static long requireNotPos(long o, String name) {
        return requireLe(o, 0L, name);
    }

    /**
     * Like the double requireNotNeg, this tests inline and rejects NaN; 0.0 and -0.0 both pass.
     */
    public static double requireNotPos(double o, String name) {
        if (o <= 0) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) <= 0", name, o));
    }

    /**
     * Testing the low bit works for negatives under two's complement: -3 & 1 is 1, so -3 passes,
     * and -4 & 1 is 0, so -4 throws.
     */
    public static int requireOdd(int o, String name) {
        if ((o & 1) == 1) return o;
        throw new IllegalArgumentException(
            String.format("%s(%s) must be odd", name, o));
    }

    public static long requireOdd(long o, String name) {
        if ((o & 1L) == 1L) return o;
        throw new IllegalArgumentException(
            String.format("%s(%s) must be odd", name, o));
    }

    /**
     * Even means the low bit is clear, so 0 and Integer.MIN_VALUE both pass.
     */
    public static int requireEven(int o, String name) {
        if ((o & 1) == 0) return o;
        throw new IllegalArgumentException(
            String.format("%s(%s) must be even", name, o));
    }

    public static long requireEven(long o, String name) {
        if ((o & 1L) == 0) return o;
        throw new IllegalArgumentException(
            String.format("%s(%s) must be even", name, o));
    }

    /**
     * The bound is printed next to the value, so a failure shows both sides, e.g. "require n(3) ==
     * 4".
     */
    public static int requireEq(int o, int bound, String name) {
        if (o == bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) == %s", name, o, bound));
    }

    public static long requireEq(long o, long bound, String name) {
        if (o == bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) == %s", name, o, bound));
    }

    public static int requireNe(int o, int bound, String name) {
        if (o != bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) != %s", name, o, bound));
    }

    public static long requireNe(long o, long bound, String name) {
        if (o != bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) != %s", name, o, bound));
    }

    public static int requireLt(int o, int bound, String name) {
        if (o < bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) < %s", name, o, bound));
    }

    public static long requireLt(long o, long bound, String name) {
        if (o < bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) < %s", name, o, bound));
    }

    /**
     * Any NaN, in o or in bound, fails the strict test and throws.
     */
    public static double requireLt(double o, double bound, String name) {
        if (o < bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) < %s", name, o, bound));
    }

    public static int requireLe(int o, int bound, String name) {
        if (o <= bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) <= %s", name, o, bound));
    }

    public static long requireLe(long o, long bound, String name) {
        if (o <= bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) <= %s", name, o, bound));
    }

    public static int requireGt(int o, int bound, String name) {
        if (o > bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) > %s", name, o, bound));
    }

    public static long requireGt(long o, long bound, String name) {
        if (o > bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) > %s", name, o, bound));
    }

    public static double requireGt(double o, double bound, String name) {
        if (o > bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) > %s", name, o, bound));
    }

    public static int requireGe(int o, int bound, String name) {
        if (o >= bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) >= %s", name, o, bound));
    }

    public static long requireGe(long o, long bound, String name) {
        if (o >= bound) return o;
        throw new IllegalArgumentException(
            String.format("require %s(%s) >= %s", name, o, bound));
    }

    /**
     * The template goes to String.format only when the condition fails, so a passing check does no
     * formatting; placeholders are filled from args.
     */
    public static void requireTrue(boolean condition, String template, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(template, args));
        }
    }

    /**
     * Valid indexes run from 0 to size - 1 inclusive; with size 0 every index fails, and the
     * message shows the range as [0, -1].
     */
    public static void requireIndex(int index, int size, String indexName) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(String.format(
                "%s(%d) is out of [0, %d]", indexName, index, size - 1));
        }
    }

    public static void requireRangeIndex(int start, int end, int size,
                                         String startName, String endName) {
        // Accepts a half-open range with start <= end <= size, so an empty range and end == size
        // both pass: start 2, end 5, size 5 is accepted, and end 6 is not; a start beyond size
        // fails because end must lie between start and size.
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(String.format(
                "range %s(%d), %s(%d) is out of [0, %d]",
                startName, start, endName, end, size - 1));
        }
    }

    public static void requireRange(int n, int start, int end, String name) {
        // Both ends are inclusive: with start 1 and end 10, both 1 and 10 pass while 0 and 11
        // throw; if start exceeds end, no n can pass.
        if (n < start || n > end) {
            throw new IllegalArgumentException(String.format(
                "require %s(%s) in [%s, %s]", name, n, start, end));
        }
    }

    public static void requireRange(long n, long start, long end, String name) {
        if (n < start || n > end) {
            throw new IllegalArgumentException(String.format(
                "require %s(%s) in [%s, %s]", name, n, start, end));
        }
    }

    /**
     * Both sizes come from ReflectUtil.getCollectionOrArraySize before the comparison, and the
     * shared size is returned so the caller can walk both with one bound.
     */
    public static int requireEqualSize(Object a1, String name1,
                                       Object a2, String name2) {
        int size1 = ReflectUtil.getCollectionOrArraySize(a1);
        int size2 = ReflectUtil.getCollectionOrArraySize(a2);
        if (size1 != size2) {
            throw new IllegalArgumentException(String.format(
                "require same size for %s(size=%s) and %s(size=%s)",
                name1, size1, name2, size2));
        }
        return size1;
    }

    public static int requireEqualSize(Object a1, String name1,
                                       Object a2, String name2,
                                       Object a3, String name3) {
        int size1 = ReflectUtil.getCollectionOrArraySize(a1);
        int size2 = ReflectUtil.getCollectionOrArraySize(a2);
        int size3 = ReflectUtil.getCollectionOrArraySize(a3);
        // Two comparisons against size1 are enough: if both hold, all three sizes are equal.
        if (size1 != size2 || size1 != size3) {
            throw new IllegalArgumentException(String.format(
                "require same size for %s(size=%s) and %s(size=%s) and %s(size=%s)",
                name1, size1, name2, size2, name3, size3));
        }
        return size1;
    }
}
