/*
 * Describes a bean class as a tree of columns, one per field from ReflectUtil.retrieveBeanFields.
 * Each column carries the field and its declared annotations. When the field holds a nested bean,
 * directly or as collection or array elements, the column also carries that bean's columns, parsed
 * recursively.
 */
package org.dallelia.common.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.dallelia.common.util.ReflectUtil;

public class FieldColumn {
    public Field field;
    public List<Annotation> annotations;
    public List<FieldColumn> children;

    public boolean collectionLike;

    /**
     * Leaves keep children null rather than an empty list. collectionLike is true for Collection
     * and array fields even when their element type stays a leaf.
     */
    public static List<FieldColumn> parse(Class<?> clazz) {
        if (ReflectUtil.isFlatOrContainer(clazz)) {
            throw new IllegalArgumentException("flat/container type is unsupported on class " + clazz);
        }

        List<Field> fields = ReflectUtil.retrieveBeanFields(clazz);
        int size = fields.size();
        List<FieldColumn> columns = new ArrayList<>(size);
        for (Field field : fields) {
            FieldColumn column = new FieldColumn();
            columns.add(column);

            Class<?> fieldType = field.getType();
            column.field = field;
            // Wrapped in an ArrayList, which, unlike the fixed-size Arrays.asList view, allows
            // adding and removing.
            column.annotations = new ArrayList<>(Arrays.asList(field.getDeclaredAnnotations()));

            if (ReflectUtil.isFlat(fieldType) || Map.class.isAssignableFrom(fieldType)) {
                continue;
            }

            Class<?> type = fieldType;
            if (Collection.class.isAssignableFrom(fieldType)) {
                // For a List<Address> field, the element type Address is parsed instead of List.
                type = ReflectUtil.getTypeArgument(field);
                column.collectionLike = true;
            } else if (fieldType.isArray()) {
                type = fieldType.getComponentType();
                column.collectionLike = true;
            }

            if (ReflectUtil.isFlatOrContainer(type)) {
                continue;
            }
            column.children = parse(type);
        }
        return columns;
    }

    public Field getField() {
        return field;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public List<FieldColumn> getChildren() {
        return children;
    }

    public boolean isCollectionLike() {
        return collectionLike;
    }
}
