/*
 * A three-argument boolean test whose body may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ITriPredicate<T1, T2, T3, E extends Exception> {

    boolean test(T1 t1, T2 t2, T3 t3) throws E;
}
