/*
 * A two-argument boolean test whose body may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IBiPredicate<T1, T2, E extends Exception> {

    boolean test(T1 t1, T2 t2) throws E;
}
