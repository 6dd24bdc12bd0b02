/*
 * Maps a primitive long to R and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ILongFunction<R, E extends Exception> {

    R apply(long l) throws E;
}
