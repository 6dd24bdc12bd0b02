package org.dallelia.common.function;

/**
 * Three-argument function; the non-throwing twin of {@link ITriFunction}.
 */
@FunctionalInterface
public interface TriFunction<T1, T2, T3, R> {

    /**
     * No checked exceptions are declared, so implementations cannot throw them.
     */
    R apply(T1 t1, T2 t2, T3 t3);
}
