/*
 * A varargs consumer whose body may throw the checked exception type E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IArrayConsumer<E extends Exception> {

    void accept(Object... args) throws E;
}
