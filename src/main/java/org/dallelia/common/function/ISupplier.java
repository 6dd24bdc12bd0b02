/*
 * Supplies a value of type T and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ISupplier<T, E extends Exception> {

    T get() throws E;
}
