/*
 * A one-argument boolean test whose body may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IPredicate<T, E extends Exception> {

    boolean test(T t) throws E;
}
