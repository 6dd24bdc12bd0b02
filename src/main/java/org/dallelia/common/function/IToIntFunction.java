/*
 * Maps a T to a primitive int and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IToIntFunction<T, E extends Exception> {

    int applyAsInt(T value) throws E;
}
