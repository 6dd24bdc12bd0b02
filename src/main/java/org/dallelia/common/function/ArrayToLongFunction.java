/*
 * Maps varargs Object arguments to a primitive long without boxing the result.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ArrayToLongFunction {

    long apply(Object... args);
}
