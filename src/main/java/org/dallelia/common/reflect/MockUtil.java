package org.dallelia.common.reflect;

import java.lang.reflect.Proxy;

/**
 * Builds interface proxies whose every call returns null.
 */
public class MockUtil {

    /**
     * generate a mock object or proxy, that can execute arbitrary methods
     * @param clazz the interface class to mock
     * @return generated object. Any method call returns null.
     */
    public static Object mock(Class<?> clazz) {
        // Only interfaces can be proxied this way; a class argument makes Proxy throw
        // IllegalArgumentException.
        return Proxy.newProxyInstance(clazz.getClassLoader(),
                new Class[]{clazz}, new NullifyInvocationHandler());
    }
}
