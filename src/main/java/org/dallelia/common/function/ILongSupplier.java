/*
 * Supplies a primitive long and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ILongSupplier<E extends Exception> {

    long getAsLong() throws E;
}
