/*
 * A two-argument consumer whose body may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IBiConsumer<T1, T2, E extends Exception> {

    void accept(T1 t1, T2 t2) throws E;
}
