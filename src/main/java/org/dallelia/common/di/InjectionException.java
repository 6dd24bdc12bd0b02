package org.dallelia.common.di;

/**
 * Base of the injection errors. Unchecked, so the subclasses can be thrown from methods that
 * declare no exceptions.
 */
public class InjectionException extends RuntimeException {

    /**
     * Carries a message only, with no cause.
     */
    public InjectionException(String message) {
        super(message);
    }
}
