/*
 * A no-argument action whose body may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IVoidConsumer<E extends Exception> {

    void accept() throws E;
}
