/*
 * A single-method test that turns varargs Object arguments into a boolean.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ArrayPredicate {

    boolean apply(Object... args);
}
