/*
 * A varargs boolean test whose body may throw the checked exception E.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface IArrayPredicate<E extends Exception> {

    boolean apply(Object... args) throws E;
}
