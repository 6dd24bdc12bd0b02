package org.dallelia.common.reflect;

import java.lang.reflect.Field;

/**
 * A field viewed from a concrete declaring type, so type variables in its type resolve to that
 * type's arguments.
 */
public class ObjectField {
    /** java.lang.reflect.Field with raw type */
    private final Field field;
    /** field type resolved against the declaring type */
    private final ObjectType type;

    /**
     * Built only through fromField, so type always comes from the shared cache.
     */
    private ObjectField(Field field, ObjectType type) {
        this.field = field;
        this.type = type;
    }

    /**
     * Example: a field of type T declared in Box<T>, seen from Box<String>, gets type String.
     */
    public static ObjectField fromField(Field field, ObjectType declaringType) {
        // The type goes through the shared cache, as for method return and parameter types.
        return new ObjectField(field, declaringType.resolveStoredType(field.getGenericType()));
    }

    public Field getField() {
        return field;
    }

    public ObjectType getType() {
        return type;
    }
}
