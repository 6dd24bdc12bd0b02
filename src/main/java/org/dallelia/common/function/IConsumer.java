/*
 * A one-argument consumer whose body may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IConsumer<T, E extends Exception> {

    void accept(T t) throws E;
}
