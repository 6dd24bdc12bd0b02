package org.dallelia.common.function;

import java.util.Objects;

/**
 * Two-argument function that may throw the checked exception type E.
 */
@FunctionalInterface
public interface IBiFunction<T1, T2, R, E extends Exception> {

    R apply(T1 t1, T2 t2) throws E;

    /**
     * Returns a composed function that first applies this function to its
     * input, and then applies the {@code after} function to the result. If
     * evaluation of either function throws an exception, it is relayed to the
     * caller of the composed function.
     *
     * @param <S> the type of output of the {@code after} function, and of the
     *            composed function
     * @param after the function to apply after this function is applied
     *
     * @return a composed function that first applies this function and then
     * applies the {@code after} function
     *
     * @throws NullPointerException if after is null
     */
    default <S> IBiFunction<T1, T2, S, ?> andThen(
        IFunction<? super R, ? extends S, ?> after) {
        // Fails fast here, at composition time, rather than on the first call of the composed
        // function.
        Objects.requireNonNull(after);
        // The composed function declares no checked exception of its own. An exception from either
        // step still reaches the caller unwrapped.
        return (T1 t1, T2 t2) -> after.apply(apply(t1, t2));
    }
}
