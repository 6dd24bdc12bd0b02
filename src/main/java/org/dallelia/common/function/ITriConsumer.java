/*
 * A three-argument consumer whose body may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ITriConsumer<T1, T2, T3, E extends Exception> {

    void accept(T1 t1, T2 t2, T3 t3) throws E;
}
