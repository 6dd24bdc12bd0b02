/*
 * Static helpers for arithmetic, comparison, parsing and clamping over boxed Number values of
 * mixed types. Each binary operation first sorts its left operand into one of five groups using
 * the type predicates: Byte/Short/Integer, Float/Double, Long, BigDecimal or BigInteger. It then
 * picks the representation the pair needs: int, long, double, BigInteger or BigDecimal. A pair
 * involving a type outside these groups usually yields null rather than an exception, so callers
 * must check. The parse helpers also return null on bad text, and parseNumber narrows to Integer
 * where it can so that its result takes the int paths.
 */
package org.dallelia.common.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Holds no state and every member is static, so calls need no set-up and no particular order.
 */
public final class NumberUtil {

    /**
     * Private so the class cannot be instantiated.
     */
    private NumberUtil() {
    }

    /**
     * True when a and b differ by strictly less than ten to the minus scale. With scale 2 the
     * bound is 0.01, so 1.004 and 1.0 match but 1.02 and 1.0 do not. A negative scale widens the
     * bound (scale -1 gives 10), and a NaN on either side gives false.
     */
    public static boolean almostEq(double a, double b, int scale) {
        return Math.abs(a - b) < Math.pow(10, -scale);
    }

    /**
     * Types whose values all fit in an int. The arithmetic methods compute such pairs in int, so
     * results can wrap on overflow. Long is left out so that it takes its own long branch.
     */
    public static boolean isIntCast(Number n) {
        return n instanceof Byte || n instanceof Short || n instanceof Integer;
    }

    /**
     * Types the arithmetic methods combine in double when paired with a fixed-width integer or
     * with each other.
     */
    public static boolean isDoubleCast(Number n) {
        return n instanceof Double || n instanceof Float;
    }

    /**
     * Every integral type, fixed-width or BigInteger; toBigNumber uses it to choose BigInteger
     * over BigDecimal.
     */
    public static boolean isIntegerLike(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Byte
                || n instanceof BigInteger || n instanceof Short;
    }

    /**
     * The floating counterpart of isIntegerLike: both primitive floating boxes plus BigDecimal.
     */
    public static boolean isFloatLike(Number n) {
        return n instanceof Double || n instanceof BigDecimal
                || n instanceof Float;
    }

    /**
     * Fixed-width integer boxes only, so longValue() is exact for all of them; BigInteger is
     * excluded because its longValue() keeps only the low 64 bits.
     */
    public static boolean isIntegerBox(Number n) {
        return n instanceof Integer || n instanceof Long
                || n instanceof Byte || n instanceof Short;
    }

    /**
     * Both bounds are inclusive: 2147483648L is out, while -2147483648L is in.
     */
    public static boolean isIntRange(long n) {
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE;
    }

    public static boolean isIntRange(BigInteger n) {
        return n.compareTo(int_min) >= 0 && n.compareTo(int_max) <= 0;
    }

    /**
     * compareTo ignores scale, so 5.00 counts as in range, and so does a fractional value such as
     * 3.7 that lies between the bounds.
     */
    public static boolean isIntRange(BigDecimal n) {
        return n.compareTo(int_min_decimal) >= 0 && n.compareTo(int_max_decimal) <= 0;
    }

    /**
     * Zero is excluded, so the accepted range is 1 through Integer.MAX_VALUE.
     */
    public static boolean isPositiveIntRange(long n) {
        return n > 0 && n <= Integer.MAX_VALUE;
    }

    public static boolean isPositiveIntRange(BigInteger n) {
        return n.compareTo(BigInteger.ZERO) > 0 && n.compareTo(int_max) <= 0;
    }

    /**
     * Same test as the long overload; compareTo ignores scale, so 0.00 is rejected as zero and 0.5
     * is accepted.
     */
    public static boolean isPositiveIntRange(BigDecimal n) {
        return n.compareTo(BigDecimal.ZERO) > 0 && n.compareTo(int_max_decimal) <= 0;
    }

    /**
     * pow uses this to decide whether an integral result can be handed back as a Long.
     */
    public static boolean isLongRange(BigInteger n) {
        return n.compareTo(long_min) >= 0 && n.compareTo(long_max) <= 0;
    }

    /**
     * Checks magnitude only, against plus and minus Double.MAX_VALUE; pow uses it to decide
     * whether a result can be returned as a Double.
     */
    public static boolean isDoubleRange(BigDecimal n) {
        return n.compareTo(double_min) >= 0 && n.compareTo(double_max) <= 0;
    }

    /**
     * These are read only inside the methods, so declaring them after the methods makes no
     * difference at run time.
     */
    private static final BigInteger int_min = BigInteger.valueOf(Integer.MIN_VALUE),
            int_max = BigInteger.valueOf(Integer.MAX_VALUE),
            long_min = BigInteger.valueOf(Long.MIN_VALUE),
            long_max = BigInteger.valueOf(Long.MAX_VALUE);
    /**
     * int_min_decimal and int_max_decimal are built from int_min and int_max, so the BigInteger
     * declaration must stay above this one; a reference by simple name before its declaration
     * would not compile.
     */
    private static final BigDecimal double_min = BigDecimal.valueOf(-Double.MAX_VALUE),
            double_max = BigDecimal.valueOf(Double.MAX_VALUE),
            int_min_decimal = new BigDecimal(int_min),
            int_max_decimal = new BigDecimal(int_max);

    /**
     * BigInteger and BigDecimal come back unchanged. Other integral boxes go through longValue
     * into BigInteger, and anything else goes through doubleValue into BigDecimal.valueOf, which
     * uses the double's shortest decimal string, so Double 0.1 becomes exactly 0.1. A NaN or
     * infinite value throws NumberFormatException, and null throws NullPointerException at
     * doubleValue.
     */
    public static Number toBigNumber(Number n) {
        if (n instanceof BigInteger || n instanceof BigDecimal) return n;
        if (isIntegerLike(n)) return BigInteger.valueOf(n.longValue());
        return BigDecimal.valueOf(n.doubleValue());
    }

    /**
     * Integer.valueOf reports both null and malformed text as NumberFormatException, so both
     * return null here. Surrounding spaces and values beyond the int range also give null.
     */
    public static Integer parseInt(String num) {
        try {
            return Integer.valueOf(num);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Same contract as parseInt, over the long range; "9223372036854775808" returns null.
     */
    public static Long parseLong(String num) {
        try {
            return Long.valueOf(num);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Unlike the integer parsers, Double.valueOf throws NullPointerException for null text, hence
     * the second caught type. It trims surrounding whitespace and accepts forms such as "1e3",
     * "NaN" and "Infinity".
     */
    public static Double parseDouble(String num) {
        try {
            return Double.valueOf(num);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * With floating false, "42" gives Integer 42, "3000000000" gives a Long, and "1.5" gives null
     * because parseLong rejects it.
     */
    public static Number parseNumber(String num, boolean floating) {
        if (floating) return parseDouble(num);
        Long n = parseLong(num);
        if (n == null) return null;
        // Narrowing to Integer sends the result through the int branches of the arithmetic
        // methods; values outside the int range stay Long.
        if (n <= Integer.MAX_VALUE && n >= Integer.MIN_VALUE)
            return n.intValue();
        return n;
    }

    /**
     * Each branch keeps the operand's own type, except that Byte and Short come back as Integer.
     * Negating Integer.MIN_VALUE or Long.MIN_VALUE wraps back to the same value. Null and any
     * other type return null.
     */
    public static Number neg(Number n) {
        if (n instanceof Integer) return -(Integer) n;
        if (n instanceof Long) return -(Long) n;
        if (n instanceof Double) return -(Double) n;
        if (n instanceof BigDecimal) return ((BigDecimal) n).negate();
        if (n instanceof BigInteger) return ((BigInteger) n).negate();
        if (n instanceof Float) return -n.doubleValue(); // widened to double
        if (n instanceof Byte || n instanceof Short) return -n.intValue();
        return null;
    }

    /**
     * Branches are tried on a's type in this order: int-sized, Float/Double, Long, BigDecimal,
     * BigInteger. Each then widens to what b needs: Integer 1 plus Long 2 gives Long 3, and
     * Integer 1 plus a BigInteger gives a BigInteger. A null or unrecognised operand reaches the
     * final return null, except a b paired with a BigDecimal a.
     */
    public static Number add(Number a, Number b) {
        if (isIntCast(a)) {
            if (isIntCast(b)) {
                // int addition, so Integer.MAX_VALUE plus 1 wraps to Integer.MIN_VALUE.
                return a.intValue() + b.intValue();
            } else if (isDoubleCast(b)) {
                // The result is a Double even when b is a Float.
                return a.doubleValue() + b.doubleValue();
            } else if (b instanceof Long) {
                return a.longValue() + b.longValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).add((BigInteger) b);
            } else if (b instanceof BigDecimal) {
                return BigDecimal.valueOf(a.longValue()).add((BigDecimal) b);
            }
        } else if (isDoubleCast(a)) {
            if (isIntegerBox(b) || isDoubleCast(b)) {
                return a.doubleValue() + b.doubleValue();
            } else if (b instanceof BigInteger) {
                // Building the BigDecimal from toString keeps the double's printed digits, so 0.1
                // adds as exactly 0.1 rather than as its binary expansion. A NaN or infinite a
                // throws NumberFormatException here.
                return new BigDecimal(a.toString()).add(new BigDecimal((BigInteger) b));
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.toString()).add((BigDecimal) b);
            }
        } else if (a instanceof Long) {
            if (isIntegerBox(b)) {
                // long addition wraps on overflow, just as the int case does.
                return a.longValue() + b.longValue();
            } else if (isDoubleCast(b)) {
                // A long above 2^53 is rounded when widened to double, so the sum may lose low
                // digits.
                return a.doubleValue() + b.doubleValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).add((BigInteger) b);
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.longValue()).add((BigDecimal) b);
            }
        } else if (a instanceof BigDecimal) {
            // v holds b converted to BigDecimal, so one add call covers every kind of b.
            BigDecimal v;
            if (isIntegerBox(b)) {
                v = BigDecimal.valueOf(b.longValue());
            } else if (isDoubleCast(b)) {
                v = new BigDecimal(b.toString());
            } else if (b instanceof BigInteger) {
                v = new BigDecimal((BigInteger) b);
            } else {
                // Anything not matched above is cast, so an unsupported b throws
                // ClassCastException here instead of returning null, and a null b throws
                // NullPointerException in add.
                v = (BigDecimal) b;
            }
            return ((BigDecimal) a).add(v);
        } else if (a instanceof BigInteger) {
            // With an integral b the sum stays exact in BigInteger; only a floating b moves it to
            // BigDecimal.
            if (isIntegerBox(b)) {
                return ((BigInteger) a).add(BigInteger.valueOf(b.longValue()));
            } else if (b instanceof BigInteger) {
                return ((BigInteger) a).add((BigInteger) b);
            } else if (isDoubleCast(b)) {
                return new BigDecimal((BigInteger) a).add(new BigDecimal(b.toString()));
            } else if (b instanceof BigDecimal) {
                return new BigDecimal((BigInteger) a).add((BigDecimal) b);
            }
        }
        // Reached for a null a, for an unsupported type on either side, or for a b that no inner
        // branch of a's group accepts.
        return null;
    }

    /**
     * Same dispatch, widening and null rules as add, with subtraction in every branch.
     */
    public static Number subtract(Number a, Number b) {
        if (isIntCast(a)) {
            if (isIntCast(b)) {
                // int subtraction wraps: Integer.MIN_VALUE minus 1 gives Integer.MAX_VALUE.
                return a.intValue() - b.intValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() - b.doubleValue();
            } else if (b instanceof Long) {
                return a.longValue() - b.longValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).subtract((BigInteger) b);
            } else if (b instanceof BigDecimal) {
                return BigDecimal.valueOf(a.longValue()).subtract((BigDecimal) b);
            }
        } else if (isDoubleCast(a)) {
            if (isIntegerBox(b) || isDoubleCast(b)) {
                return a.doubleValue() - b.doubleValue();
            } else if (b instanceof BigInteger) {
                return new BigDecimal(a.toString()).subtract(new BigDecimal((BigInteger) b));
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.toString()).subtract((BigDecimal) b);
            }
        } else if (a instanceof Long) {
            if (isIntegerBox(b)) {
                return a.longValue() - b.longValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() - b.doubleValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).subtract((BigInteger) b);
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.longValue()).subtract((BigDecimal) b);
            }
        } else if (a instanceof BigDecimal) {
            BigDecimal v;
            if (isIntegerBox(b)) {
                v = BigDecimal.valueOf(b.longValue());
            } else if (isDoubleCast(b)) {
                v = new BigDecimal(b.toString());
            } else if (b instanceof BigInteger) {
                v = new BigDecimal((BigInteger) b);
            } else {
                // As in add, an unsupported b throws ClassCastException here rather than returning
                // null.
                v = (BigDecimal) b;
            }
            return ((BigDecimal) a).subtract(v);
        } else if (a instanceof BigInteger) {
            if (isIntegerBox(b)) {
                return ((BigInteger) a).subtract(BigInteger.valueOf(b.longValue()));
            } else if (b instanceof BigInteger) {
                return ((BigInteger) a).subtract((BigInteger) b);
            } else if (isDoubleCast(b)) {
                return new BigDecimal((BigInteger) a).subtract(new BigDecimal(b.toString()));
            } else if (b instanceof BigDecimal) {
                return new BigDecimal((BigInteger) a).subtract((BigDecimal) b);
            }
        }
        return null;
    }

    /**
     * Same dispatch, widening and null rules as add, with multiplication in every branch.
     */
    public static Number multiply(Number a, Number b) {
        if (isIntCast(a)) {
            if (isIntCast(b)) {
                // The int product wraps: 65536 times 65536 is 2^32, which gives 0.
                return a.intValue() * b.intValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() * b.doubleValue();
            } else if (b instanceof Long) {
                return a.longValue() * b.longValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).multiply((BigInteger) b);
            } else if (b instanceof BigDecimal) {
                return BigDecimal.valueOf(a.longValue()).multiply((BigDecimal) b);
            }
        } else if (isDoubleCast(a)) {
            if (isIntegerBox(b) || isDoubleCast(b)) {
                return a.doubleValue() * b.doubleValue();
            } else if (b instanceof BigInteger) {
                return new BigDecimal(a.toString()).multiply(new BigDecimal((BigInteger) b));
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.toString()).multiply((BigDecimal) b);
            }
        } else if (a instanceof Long) {
            if (isIntegerBox(b)) {
                // The long product wraps in the same way when it passes the long range.
                return a.longValue() * b.longValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() * b.doubleValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).multiply((BigInteger) b);
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.longValue()).multiply((BigDecimal) b);
            }
        } else if (a instanceof BigDecimal) {
            BigDecimal v;
            if (isIntegerBox(b)) {
                v = BigDecimal.valueOf(b.longValue());
            } else if (isDoubleCast(b)) {
                v = new BigDecimal(b.toString());
            } else if (b instanceof BigInteger) {
                v = new BigDecimal((BigInteger) b);
            } else {
                v = (BigDecimal) b;
            }
            return ((BigDecimal) a).multiply(v);
        } else if (a instanceof BigInteger) {
            if (isIntegerBox(b)) {
                return ((BigInteger) a).multiply(BigInteger.valueOf(b.longValue()));
            } else if (b instanceof BigInteger) {
                return ((BigInteger) a).multiply((BigInteger) b);
            } else if (isDoubleCast(b)) {
                return new BigDecimal((BigInteger) a).multiply(new BigDecimal(b.toString()));
            } else if (b instanceof BigDecimal) {
                return new BigDecimal((BigInteger) a).multiply((BigDecimal) b);
            }
        }
        return null;
    }

    /**
     * @param roundingMode rounding mode used for {@link BigDecimal} division
     */
    public static Number divide(Number a, Number b, RoundingMode roundingMode) {
        // Same dispatch as add. Integer pairs use truncating division (7 / 2 gives 3, -7 / 2 gives
        // -3) and throw ArithmeticException on a zero divisor; double pairs give Infinity or NaN
        // instead. BigDecimal results take the dividend's scale, so with HALF_UP, Integer 1
        // divided by BigDecimal 3 gives 0, while Double 1.0 divided by it gives 0.3, because new
        // BigDecimal("1.0") has scale 1.
        if (isIntCast(a)) {
            if (isIntCast(b)) {
                // Integer.MIN_VALUE divided by -1 wraps back to Integer.MIN_VALUE.
                return a.intValue() / b.intValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() / b.doubleValue();
            } else if (b instanceof Long) {
                return a.longValue() / b.longValue();
            } else if (b instanceof BigInteger) {
                // BigInteger division truncates toward zero, like the primitive case.
                return BigInteger.valueOf(a.longValue()).divide((BigInteger) b);
            } else if (b instanceof BigDecimal) {
                // The dividend has scale 0 here, so the quotient is rounded to a whole number.
                return BigDecimal.valueOf(a.longValue()).divide((BigDecimal) b, roundingMode);
            }
        } else if (isDoubleCast(a)) {
            if (isIntegerBox(b) || isDoubleCast(b)) {
                return a.doubleValue() / b.doubleValue();
            } else if (b instanceof BigInteger) {
                return new BigDecimal(a.toString()).divide(new BigDecimal((BigInteger) b),
                        roundingMode);
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.toString()).divide((BigDecimal) b, roundingMode);
            }
        } else if (a instanceof Long) {
            if (isIntegerBox(b)) {
                return a.longValue() / b.longValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() / b.doubleValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).divide((BigInteger) b);
            } else if (b instanceof BigDecimal) {
                // new BigDecimal of a long also has scale 0, so this quotient is whole as well.
                return new BigDecimal(a.longValue()).divide((BigDecimal) b,
                        roundingMode);
            }
        } else if (a instanceof BigDecimal) {
            BigDecimal v;
            if (isIntegerBox(b)) {
                v = BigDecimal.valueOf(b.longValue());
            } else if (isDoubleCast(b)) {
                v = new BigDecimal(b.toString());
            } else if (b instanceof BigInteger) {
                v = new BigDecimal((BigInteger) b);
            } else {
                v = (BigDecimal) b;
            }
            // With RoundingMode.UNNECESSARY this throws ArithmeticException whenever the quotient
            // at the dividend's scale is inexact.
            return ((BigDecimal) a).divide(v, roundingMode);
        } else if (a instanceof BigInteger) {
            if (isIntegerBox(b)) {
                return ((BigInteger) a).divide(BigInteger.valueOf(b.longValue()));
            } else if (b instanceof BigInteger) {
                return ((BigInteger) a).divide((BigInteger) b);
            } else if (isDoubleCast(b)) {
                return new BigDecimal((BigInteger) a).divide(new BigDecimal(b.toString()),
                        roundingMode);
            } else if (b instanceof BigDecimal) {
                return new BigDecimal((BigInteger) a).divide((BigDecimal) b, roundingMode);
            }
        }
        return null;
    }

    /**
     * Same dispatch as add. Every branch keeps the sign of the dividend: -7 % 3 gives -1, 7 % -3
     * gives 1, and for double pairs 5.5 % 2 gives 1.5. A zero divisor throws ArithmeticException
     * for integer and Big types but gives NaN for double pairs.
     */
    public static Number remainder(Number a, Number b) {
        if (isIntCast(a)) {
            if (isIntCast(b)) {
                return a.intValue() % b.intValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() % b.doubleValue();
            } else if (b instanceof Long) {
                return a.longValue() % b.longValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).remainder((BigInteger) b);
            } else if (b instanceof BigDecimal) {
                return BigDecimal.valueOf(a.longValue()).remainder((BigDecimal) b);
            }
        } else if (isDoubleCast(a)) {
            if (isIntegerBox(b) || isDoubleCast(b)) {
                return a.doubleValue() % b.doubleValue();
            } else if (b instanceof BigInteger) {
                return new BigDecimal(a.toString()).remainder(new BigDecimal((BigInteger) b));
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.toString()).remainder((BigDecimal) b);
            }
        } else if (a instanceof Long) {
            if (isIntegerBox(b)) {
                return a.longValue() % b.longValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() % b.doubleValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).remainder((BigInteger) b);
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.longValue()).remainder((BigDecimal) b);
            }
        } else if (a instanceof BigDecimal) {
            BigDecimal v;
            if (isIntegerBox(b)) {
                v = BigDecimal.valueOf(b.longValue());
            } else if (isDoubleCast(b)) {
                v = new BigDecimal(b.toString());
            } else if (b instanceof BigInteger) {
                v = new BigDecimal((BigInteger) b);
            } else {
                v = (BigDecimal) b;
            }
            return ((BigDecimal) a).remainder(v);
        } else if (a instanceof BigInteger) {
            if (isIntegerBox(b)) {
                return ((BigInteger) a).remainder(BigInteger.valueOf(b.longValue()));
            } else if (b instanceof BigInteger) {
                // This uses BigInteger.remainder, not mod, so a negative dividend gives a negative
                // result.
                return ((BigInteger) a).remainder((BigInteger) b);
            } else if (isDoubleCast(b)) {
                return new BigDecimal((BigInteger) a).remainder(new BigDecimal(b.toString()));
            } else if (b instanceof BigDecimal) {
                return new BigDecimal((BigInteger) a).remainder((BigDecimal) b);
            }
        }
        return null;
    }

    /**
     * @param b int
     */
    public static Number pow(Number a, Number b) {
        // check int
        if (!isIntCast(b)) {
            // Only Long, BigInteger and BigDecimal exponents are range-checked, and they return
            // null when outside the int range. A Float or Double exponent passes unchecked, and
            // intValue truncates it, so 2.9 becomes 2.
            if (b instanceof Long) {
                if (!isIntRange((long) b)) return null;
            } else if (b instanceof BigInteger) {
                if (!isIntRange((BigInteger) b)) return null;
            } else if (b instanceof BigDecimal) {
                if (!isIntRange((BigDecimal) b)) return null;
            }
        }
        // p may be negative, which makes both BigInteger.pow and BigDecimal.pow throw
        // ArithmeticException. A null b reaches this line and throws NullPointerException.
        int p = b.intValue();

        if (isIntegerBox(a) || a instanceof BigInteger) {
            if (a instanceof BigInteger) return ((BigInteger) a).pow(p);
            // Fixed-width bases are raised exactly in BigInteger and returned as a Long when they
            // fit, so Integer 2 to the 10 gives Long 1024, and 2 to the 64 gives a BigInteger. A
            // BigInteger base stays BigInteger however small the result.
            BigInteger n = BigInteger.valueOf(a.longValue()).pow(p);
            return isLongRange(n) ? n.longValue() : n;
        } else if (isDoubleCast(a) || a instanceof BigDecimal) {
            if (a instanceof BigDecimal) return ((BigDecimal) a).pow(p);
            // BigDecimal.valueOf goes through the double's decimal string, so Double 1.5 squared
            // is exactly 2.25 and comes back as a Double; a result beyond Double.MAX_VALUE stays
            // BigDecimal. A NaN or infinite base throws NumberFormatException.
            BigDecimal n = BigDecimal.valueOf(a.doubleValue()).pow(p);
            return isDoubleRange(n) ? n.doubleValue() : n;
        }
        // Any other base type, including null, returns null.
        return null;
    }

    /**
     * Compares by numeric value across types rather than with equals, so Integer 1, Long 1, Double
     * 1.0 and BigDecimal 1.00 all match. Double pairs compare with ==, so NaN never equals NaN.
     * Long 9007199254740993 equals Double 9007199254740992.0, because the long is rounded when
     * widened.
     */
    public static boolean eq(Number a, Number b) {
        // Two nulls count as equal and a single null as unequal, so the branches below never see a
        // null.
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;

        if (isIntegerBox(a)) {
            if (isIntegerBox(b)) {
                return a.longValue() == b.longValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() == b.doubleValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).compareTo((BigInteger) b) == 0;
            } else if (b instanceof BigDecimal) {
                return BigDecimal.valueOf(a.longValue()).compareTo((BigDecimal) b) == 0;
            }
        } else if (isDoubleCast(a)) {
            if (isIntegerBox(b) || isDoubleCast(b)) {
                return a.doubleValue() == b.doubleValue();
            } else if (b instanceof BigInteger) {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal((BigInteger) b)) == 0;
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.toString()).compareTo((BigDecimal) b) == 0;
            }
        } else if (a instanceof BigDecimal) {
            BigDecimal v;
            if (isIntegerBox(b)) {
                v = BigDecimal.valueOf(b.longValue());
            } else if (isDoubleCast(b)) {
                v = new BigDecimal(b.toString());
            } else if (b instanceof BigInteger) {
                v = new BigDecimal((BigInteger) b);
            } else {
                // Any b not matched above is cast, so an unsupported b throws ClassCastException
                // here rather than reaching equals below.
                v = (BigDecimal) b;
            }
            return ((BigDecimal) a).compareTo(v) == 0;
        } else if (a instanceof BigInteger) {
            if (isIntegerBox(b)) {
                return ((BigInteger) a).compareTo(BigInteger.valueOf(b.longValue())) == 0;
            } else if (b instanceof BigInteger) {
                return ((BigInteger) a).compareTo((BigInteger) b) == 0;
            } else if (isDoubleCast(b)) {
                return new BigDecimal((BigInteger) a).compareTo(new BigDecimal(b.toString())) == 0;
            } else if (b instanceof BigDecimal) {
                return new BigDecimal((BigInteger) a).compareTo((BigDecimal) b) == 0;
            }
        }
        // Reached when a has no handled type, or when a is fixed-width, floating or BigInteger and
        // b is of no handled type; plain equals then decides.
        return a.equals(b);
    }

    /**
     * Strict negation, so NaN against NaN counts as ne, while null against null does not.
     */
    public static boolean ne(Number a, Number b) {
        return !eq(a, b);
    }

    /**
     * Returns a Boolean rather than a boolean: null means the pair could not be compared. That
     * happens for a null or unrecognised a, or for a b that a's group does not match. A null or
     * unrecognised b against a BigDecimal a throws instead. In the double branches any comparison
     * with NaN is false.
     */
    public static Boolean gt(Number a, Number b) {
        if (isIntegerBox(a)) {
            if (isIntegerBox(b)) {
                return a.longValue() > b.longValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() > b.doubleValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).compareTo((BigInteger) b) > 0;
            } else if (b instanceof BigDecimal) {
                return BigDecimal.valueOf(a.longValue()).compareTo((BigDecimal) b) > 0;
            }
        } else if (isDoubleCast(a)) {
            if (isIntegerBox(b) || isDoubleCast(b)) {
                return a.doubleValue() > b.doubleValue();
            } else if (b instanceof BigInteger) {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal((BigInteger) b)) > 0;
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.toString()).compareTo((BigDecimal) b) > 0;
            }
        } else if (a instanceof BigDecimal) {
            BigDecimal v;
            if (isIntegerBox(b)) {
                v = BigDecimal.valueOf(b.longValue());
            } else if (isDoubleCast(b)) {
                v = new BigDecimal(b.toString());
            } else if (b instanceof BigInteger) {
                v = new BigDecimal((BigInteger) b);
            } else {
                v = (BigDecimal) b;
            }
            return ((BigDecimal) a).compareTo(v) > 0;
        } else if (a instanceof BigInteger) {
            if (isIntegerBox(b)) {
                return ((BigInteger) a).compareTo(BigInteger.valueOf(b.longValue())) > 0;
            } else if (b instanceof BigInteger) {
                return ((BigInteger) a).compareTo((BigInteger) b) > 0;
            } else if (isDoubleCast(b)) {
                return new BigDecimal((BigInteger) a).compareTo(new BigDecimal(b.toString())) > 0;
            } else if (b instanceof BigDecimal) {
                return new BigDecimal((BigInteger) a).compareTo((BigDecimal) b) > 0;
            }
        }
        return null;
    }

    /**
     * Defined as gt or eq, so it is null exactly when gt is null, and false for a NaN.
     */
    public static Boolean ge(Number a, Number b) {
        Boolean r;
        // gt(2, 2.0) is false and eq then gives true, so ge returns true. gt(1, null) is null, so
        // ge returns null without calling eq.
        return (r = gt(a, b)) != null ? r || eq(a, b) : null;
    }

    /**
     * Mirror of gt with the opposite sign in every comparison; the same null and exception cases
     * apply.
     */
    public static Boolean lt(Number a, Number b) {
        if (isIntegerBox(a)) {
            if (isIntegerBox(b)) {
                return a.longValue() < b.longValue();
            } else if (isDoubleCast(b)) {
                return a.doubleValue() < b.doubleValue();
            } else if (b instanceof BigInteger) {
                return BigInteger.valueOf(a.longValue()).compareTo((BigInteger) b) < 0;
            } else if (b instanceof BigDecimal) {
                return BigDecimal.valueOf(a.longValue()).compareTo((BigDecimal) b) < 0;
            }
        } else if (isDoubleCast(a)) {
            if (isIntegerBox(b) || isDoubleCast(b)) {
                return a.doubleValue() < b.doubleValue();
            } else if (b instanceof BigInteger) {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal((BigInteger) b)) < 0;
            } else if (b instanceof BigDecimal) {
                return new BigDecimal(a.toString()).compareTo((BigDecimal) b) < 0;
            }
        } else if (a instanceof BigDecimal) {
            BigDecimal v;
            if (isIntegerBox(b)) {
                v = BigDecimal.valueOf(b.longValue());
            } else if (isDoubleCast(b)) {
                v = new BigDecimal(b.toString());
            } else if (b instanceof BigInteger) {
                v = new BigDecimal((BigInteger) b);
            } else {
                v = (BigDecimal) b;
            }
            return ((BigDecimal) a).compareTo(v) < 0;
        } else if (a instanceof BigInteger) {
            if (isIntegerBox(b)) {
                return ((BigInteger) a).compareTo(BigInteger.valueOf(b.longValue())) < 0;
            } else if (b instanceof BigInteger) {
                return ((BigInteger) a).compareTo((BigInteger) b) < 0;
            } else if (isDoubleCast(b)) {
                return new BigDecimal((BigInteger) a).compareTo(new BigDecimal(b.toString())) < 0;
            } else if (b instanceof BigDecimal) {
                return new BigDecimal((BigInteger) a).compareTo((BigDecimal) b) < 0;
            }
        }
        return null;
    }

    /**
     * Defined as lt or eq, so it is null exactly when lt is null, and false for a NaN.
     */
    public static Boolean le(Number a, Number b) {
        Boolean r;
        // lt(3, BigDecimal 3.0) is false and eq then gives true, so le returns true.
        return (r = lt(a, b)) != null ? r || eq(a, b) : null;
    }

    /**
     * Rounds to scale places with HALF_EVEN, then drops trailing zeros and prints without an
     * exponent. At scale 2, 2.345 gives "2.34", 2.355 gives "2.36" and 1.50 gives "1.5". At scale
     * 0, 100 stays "100", and at scale -2, 1234 gives "1200". Null in gives null out.
     */
    public static String format(BigDecimal n, int scale) {
        if (n == null) return null;
        n = n.setScale(scale, RoundingMode.HALF_EVEN);
        return n.stripTrailingZeros().toPlainString();
    }

    /**
     * Applies low with max before high with min, so high wins when the bounds are reversed:
     * limitRange(5, 10, 1) gives 1.
     */
    public static int limitRange(int n, int low, int high) {
        return Math.min(Math.max(n, low), high);
    }

    public static long limitRange(long n, long low, long high) {
        return Math.min(Math.max(n, low), high);
    }

    /**
     * A NaN n passes through both Math calls and comes back as NaN.
     */
    public static double limitRange(double n, double low, double high) {
        return Math.min(Math.max(n, low), high);
    }

    /**
     * Checks high before low. With ordered bounds the effect matches the primitive overloads: 15
     * clamped to 0..10 gives 10. With reversed bounds it differs: n 0, low 10, high 1 gives 10,
     * where the int overload gives 1. A null n throws NullPointerException.
     */
    public static <T extends Comparable<T>> T limitRange(T n, T low, T high) {
        if (n.compareTo(high) > 0) return high;
        if (n.compareTo(low) < 0) return low;
        return n;
    }
}
