/*
 * Maps a primitive int to R and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IIntFunction<R, E extends Exception> {

    R apply(int i) throws E;
}
