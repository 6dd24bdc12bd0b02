/*
 * Maps a primitive double to R and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IDoubleFunction<R, E extends Exception> {

    R apply(double d) throws E;
}
