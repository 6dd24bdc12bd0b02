/*
 * A single-method callback that takes varargs Object arguments and returns nothing.
 */
package org.dallelia.common.function;

@FunctionalInterface
public interface ArrayConsumer {

    void accept(Object... args);
}
