/*
 * A three-argument function that returns R and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ITriFunction<T1, T2, T3, R, E extends Exception> {

    R apply(T1 t1, T2 t2, T3 t3) throws E;
}
