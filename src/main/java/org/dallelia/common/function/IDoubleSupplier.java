/*
 * Supplies a primitive double and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IDoubleSupplier<E extends Exception> {

    double getAsDouble() throws E;
}
