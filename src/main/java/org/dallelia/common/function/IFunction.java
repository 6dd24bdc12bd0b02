package org.dallelia.common.function;

import java.util.Objects;

/**
 * Single-argument function that may throw E. It is the common type used when composing these
 * checked functions.
 */
@FunctionalInterface
public interface IFunction<T, R, E extends Exception> {

    R apply(T t) throws E;

    /**
     * Returns a composed function that first applies the {@code before}
     * function to its input, and then applies this function to the result.
     * If evaluation of either function throws an exception, it is relayed to
     * the caller of the composed function.
     *
     * @param <S> the type of input to the {@code before} function, and to the
     *           composed function
     * @param before the function to apply before this function is applied
     *
     * @return a composed function that first applies the {@code before}
     * function and then applies this function
     *
     * @throws NullPointerException if before is null
     *
     */
    default <S> IFunction<S, R, ?> compose(
        IFunction<? super S, ? extends T, ?> before) {
        // A null before is rejected now instead of when the composed function first runs.
        Objects.requireNonNull(before);
        // The input passes through before and then this function. The result's exception type is a
        // wildcard, so callers cannot name it.
        return (S s) -> apply(before.apply(s));
    }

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
    default <S> IFunction<T, S, ?> andThen(
        IFunction<? super R, ? extends S, ?> after) {
        // A null after is rejected now instead of when the composed function first runs.
        Objects.requireNonNull(after);
        // This function runs first and its result feeds after. An exception in this function means
        // after is never called.
        return (T t) -> after.apply(apply(t));
    }
}
