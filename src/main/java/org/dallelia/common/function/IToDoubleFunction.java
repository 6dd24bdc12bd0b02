/*
 * Maps a T to a primitive double and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IToDoubleFunction<T, E extends Exception> {

    double applyAsDouble(T value) throws E;
}
