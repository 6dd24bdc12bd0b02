package org.dallelia.common.util;

import java.lang.reflect.Array;
import java.util.Collection;

public final class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * The size of a collection or the length of an array.
     */
    public static int getCollectionOrArraySize(Object o) {
        if (o instanceof Collection) return ((Collection<?>) o).size();
        return Array.getLength(o);
    }
}
