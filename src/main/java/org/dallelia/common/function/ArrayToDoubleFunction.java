/*
 * Maps varargs Object arguments to a primitive double without boxing the result.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ArrayToDoubleFunction {

    double apply(Object... args);
}
