/*
 * A varargs function that returns R and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IArrayFunction<R, E extends Exception> {

    R apply(Object... args) throws E;
}
