package org.dallelia.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.dallelia.common.function.IFunction;
import org.dallelia.common.function.ISupplier;

/**
 * Utilities for {@link Function} , {@link Supplier}
 */
public class FunctionUtil {

    private FunctionUtil() {
    }

    /**
     * Apply the mapper if obj is not null; Otherwise return null
     */
    public static <T, R> R mapOrNull(T obj, Function<T, R> mapper) {
        //noinspection ConstantConditions
        return obj != null ? mapper.apply(obj) : null;
    }

    /**
     * Apply the mapper if obj is not null; Otherwise return default value
     */
    public static <T, R> R mapOrElse(T obj, Function<T, R> mapper, R defaultVal) {
        //noinspection ConstantConditions
        return obj != null ? mapper.apply(obj) : defaultVal;
    }

    /**
     * Invoke the getter, return null if exception is thrown
     */
    public static <T> T invokeOrNull(ISupplier<T, ?> getter) {
        // Passes null as the fallback, so a getter that throws and a getter that returns null look
        // the same to the caller.
        return invokeOrElse(getter, null);
    }

    /**
     * Invoke the getter, return default value if exception is thrown
     */
    public static <T> T invokeOrElse(ISupplier<T, ?> getter, T defaultVal) {
        // Only checked and unchecked Exceptions are swallowed; Errors still propagate.
        try {
            return getter.get();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Unlike mapOrElse, the default is evaluated eagerly by the caller even when value is
     * non-null.
     */
    public static <T> T orElse(T value, T defaultValue) {
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Get the first (value != null) from an array of suppliers. Otherwise return <code>null</code>.
     */
    @SafeVarargs
    public static <T> T firstNotNull(Supplier<T>... getters) {
        // Suppliers run in order and stop at the first non-null result, so later suppliers are
        // never invoked once one succeeds.
        for (Supplier<T> getter : getters) {
            T v = getter.get();
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Get the first (value != null) from an array of objects. Otherwise return <code>null</code>.
     */
    @SafeVarargs
    public static <T> T firstNotNull(T... objs) {
        for (T o : objs) {
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /**
     * Get the first not empty object from this array. Otherwise null.
     * <br> - a <code>Collection</code> is not empty if size() not zero
     * <br> - a <code>Map</code> is not empty if size() not zero
     * <br> - a <code>CharSequence</code> is not empty if length() not zero
     * <br> - a <code>Array</code> is not empty if length not zero
     * <br> - a <code>Optional</code> is not empty if <code>isPresent() return true</code>
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object firstNotEmpty(Object... objs) {
        // Null elements and objects of any type not listed here are skipped, never returned.
        for (Object o : objs) {
            if (o instanceof Collection) {
                if (!((Collection) o).isEmpty()) {
                    return o;
                }
            } else if (o instanceof Map) {
                if (!((Map) o).isEmpty()) {
                    return o;
                }
            } else if (o instanceof CharSequence) {
                if (((CharSequence) o).length() > 0) {
                    return o;
                }
            } else if (o != null && o.getClass().isArray()) {
                if (Array.getLength(o) > 0) {
                    return o;
                }
            } else if (o instanceof Optional) {
                if (((Optional) o).isPresent()) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * Get the first not blank (as {@link ObjectUtil#isNotBlank(CharSequence)}) string from an array of strings.
     * Otherwise return <code>null</code>.
     */
    public static String firstNotBlank(String... strings) {
        for (String s : strings) {
            if (ObjectUtil.isNotBlank(s)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Combines two values by connecting with the andThen function of two mapper functions.
     */
    public static <T1, T2, T3> Function<T1, T3> andThen(Function<T1, T2> mapper1, Function<T2, T3> mapper2) {
        return mapper1.andThen(mapper2);
    }

    /**
     * Combines three values by connecting with the andThen function of three mapper functions.
     */
    public static <T1, T2, T3, T4> Function<T1, T4> andThen(
            Function<T1, T2> mapper1, Function<T2, T3> mapper2, Function<T3, T4> mapper3
    ) {
        return mapper1.andThen(mapper2).andThen(mapper3);
    }

    /**
     * Get the first non-null value from the map getter.
     * <br/> First will get the key in the specified order, so you can prioritize
     * <br/> If not, it will tries Uppercase and Lowercase next to get it.
     */
    public static <T> T getByIgnoreCaseKey(Function<String, T> getter, String... keys) {
        // Adapts the plain Function so the checked-exception variant can be reused; the only
        // exceptions it can raise are unchecked ones from the getter.
        IFunction<String, T, ?> getterEx = getter::apply;
        try {
            return getByIgnoreCaseKeyOrThrow(getterEx, keys);
        } catch (Exception e) {
            // Rethrows the same exception rather than wrapping it, so callers see what the getter
            // threw.
            return ExceptionUtil.rethrow(e);
        }
    }

    /**
     * Get the first non-null value from the map getter.
     * <br/> First will get the key in the specified order, so you can prioritize
     * <br/> If not, it will tries Uppercase and Lowercase next to get it.
     */
    public static <T, E extends Exception> T getByIgnoreCaseKeyOrThrow(
            IFunction<String, T, E> getter, String... keys) throws E {
        // For each key, tries the exact key, then upper case, then lower case before moving on.
        // For keys "a","B", the lookup order is a, A, B, b.
        for (String key : keys) {
            T value = getter.apply(key);
            if (value != null) {
                return value;
            }
            // Uses the default locale, so the converted key can differ between locales.
            String upperKey = key.toUpperCase();
            // Skips a repeat lookup when the case conversion leaves the key unchanged, so a key
            // that is already upper case is fetched only twice.
            if (!upperKey.equals(key)) {
                value = getter.apply(upperKey);
                if (value != null) {
                    return value;
                }
            }
            String lowerKey = key.toLowerCase();
            if (!lowerKey.equals(key)) {
                value = getter.apply(lowerKey);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
