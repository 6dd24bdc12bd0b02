/*
 * Supplies a primitive int and may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IIntSupplier<E extends Exception> {

    int getAsInt() throws E;
}
