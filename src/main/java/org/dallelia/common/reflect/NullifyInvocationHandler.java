package org.dallelia.common.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Answers every call with null, so a method returning a primitive throws NullPointerException.
 */
public class NullifyInvocationHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // This also applies to equals, hashCode and toString, so calling hashCode on the proxy
        // throws.
        return null;
    }
}
