/*
 * Captures the type argument of an anonymous subclass, as in new TypeRef<List<String>>() {}, as an
 * ObjectType; compareTo treats all instances as equal.
 */
package org.dallelia.common.reflect;

import java.lang.reflect.ParameterizedType;
import java.util.Objects;

public abstract class TypeRef<T> implements Comparable<TypeRef<T>> {
    /**
     * Holds the type argument T of the anonymous subclass's generic superclass.
     */
    private final ObjectType objectType = ObjectType.fromType(
            ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);

    /**
     * Inside a generic method, new TypeRef<T>() {} yields OBJECT, because fromType(Type) binds no
     * type variables.
     */
    protected TypeRef() {}

    @Override
    public int compareTo(TypeRef<T> o) {
        return 0;
    }

    @Override
    public String toString() {
        return Objects.toString(objectType);
    }

    public ObjectType getObjectType() {
        return objectType;
    }
}
