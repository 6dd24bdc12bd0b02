/*
 * A single-method hook that maps varargs Object arguments to a result of type T.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ArrayFunction<T> {

    T apply(Object... args);
}
