/*
 * Maps a T to a primitive long and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IToLongFunction<T, E extends Exception> {

    long applyAsLong(T value) throws E;
}
