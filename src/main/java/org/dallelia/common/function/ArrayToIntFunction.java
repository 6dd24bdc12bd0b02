/*
 * Maps varargs Object arguments to a primitive int without boxing the result.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ArrayToIntFunction {

    int apply(Object... args);
}
