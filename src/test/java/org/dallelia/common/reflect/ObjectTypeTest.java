/*
 * Checks how ObjectType resolves generic types. Type arguments are carried from a parameterised
 * declaration into field types, method return and parameter types, and nested type variables. It
 * also covers array and primitive types, and raw types whose missing arguments fall back to
 * ObjectType.OBJECT. Further cases are default instances from newInstance and self-referencing
 * types that resolve to one shared instance. TypeRef captures a type through an anonymous
 * subclass.
 */
package org.dallelia.common.reflect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ObjectTypeTest {
    /**
     * Generic fixture in which T appears directly, as a map value and in a method parameter, so
     * substitution can be checked at each spot.
     */
    static class Box<T> {
        List<String> names;
        T first;

        Map<String, T> index(List<T> keys) {
            return null;
        }
    }

    /**
     * Gives Box the concrete nested argument T = Map<String, Integer> through a field's generic
     * type.
     */
    static class Holder {
        Box<Map<String, Integer>> box;
    }

    /**
     * Refers to itself both directly and through a List, for the cycle checks.
     */
    static class Node {
        Node next;
        List<Node> children;
    }

    /**
     * Maps field names to resolved field types in the order resolveFields returns them, which the
     * LinkedHashMap keeps.
     */
    private static Map<String, ObjectType> fieldTypes(ObjectType type) {
        Map<String, ObjectType> map = new LinkedHashMap<>();
        type.resolveFields().forEach((field, objectField) -> map.put(field.getName(), objectField.getType()));
        return map;
    }

    @Test
    void resolvesGenericFieldsMethodsAndParameters() throws Exception {
        ObjectType t = ObjectType.fromType(Holder.class.getDeclaredField("box").getGenericType());
        // getSimpleName drops package names at every level of the type arguments.
        assertEquals("Box<Map<String, Integer>>", t.getSimpleName());
        // resolveStoredType is given t itself before its fields are read. first is declared as T,
        // yet it reads as the full Map<String, Integer>.
        Map<String, ObjectType> fields = fieldTypes(t.resolveStoredType(t));
        assertEquals("java.util.List<java.lang.String>", fields.get("names").getName());
        assertEquals("java.util.Map<java.lang.String, java.lang.Integer>", fields.get("first").getName());

        ObjectType box = ObjectType.fromType(Box.class, Integer.class);
        // On Box<Integer>, the method index(List<T>) resolves to a Map<String, Integer> result and
        // a List<Integer> parameter.
        ObjectMethod index = box.resolveMethods().get(Box.class.getDeclaredMethod("index", List.class));
        assertEquals("java.util.Map<java.lang.String, java.lang.Integer>", index.getReturnType().getName());
        assertEquals("java.util.List<java.lang.Integer>", index.getParameters().get(0).getType().getName());

        ObjectType map = ObjectType.fromType(Map.class, String.class, Integer.class);
        // Passing an owner type to fromMethod binds Map's K and V. put(K, V) therefore returns
        // Integer and takes String and Integer.
        ObjectMethod put = ObjectMethod.fromMethod(Map.class.getMethod("put", Object.class, Object.class), map);
        assertEquals("java.lang.Integer", put.getReturnType().getName());
        assertEquals("[java.lang.String, java.lang.Integer]", put.getParameters().stream()
                .map(ObjectParameter::getType).collect(Collectors.toList()).toString());
    }

    @Test
    void arraysRawTypesFlatTypesAndCycles() throws Exception {
        ObjectType matrix = ObjectType.fromType(int[][].class);
        assertEquals("int[][]", matrix.getName());
        assertTrue(matrix.isArray());
        // An array type returns the same empty instance on each call, here a zero-length int[][].
        assertSame(matrix.newInstance(), matrix.newInstance());
        assertEquals(0, ((int[][]) matrix.newInstance()).length);

        // A flat type such as String has no fields to resolve, so the result is null, not an empty
        // map.
        assertNull(ObjectType.fromType(String.class).resolveFields());
        // Asking a raw List for argument 5, beyond any it has, gives ObjectType.OBJECT rather than
        // failing.
        assertSame(ObjectType.OBJECT, ObjectType.fromType(List.class).getParameterType(5));
        // The List interface is instantiated as an ArrayList, and int as its default 0.
        assertTrue(ObjectType.fromType(List.class).newInstance() instanceof ArrayList);
        assertEquals(0, ObjectType.fromType(int.class).newInstance());
        assertTrue(ObjectType.fromType(Node.class).newInstance() instanceof Node);

        Method index = Box.class.getDeclaredMethod("index", List.class);
        // Without an owner type, T is unbound and resolves to Object.
        assertEquals("java.util.Map<java.lang.String, java.lang.Object>",
                ObjectMethod.fromMethod(index).getReturnType().getName());

        ObjectType node = ObjectType.fromType(Node.class);
        node = node.resolveStoredType(node);
        Map<String, ObjectType> fields = fieldTypes(node);
        // After resolveStoredType, both next and the List's element type E resolve to the same
        // node instance. A cycle becomes a shared reference rather than endless nesting.
        assertSame(node, fields.get("next"));
        assertSame(node, fields.get("children").resolveTypeVars().get("E"));

        // The empty anonymous subclass keeps the full generic type at runtime. toString prints
        // that full type, while getObjectType().getType() gives the raw List.
        TypeRef<List<Map<String, Integer>>> ref = new TypeRef<List<Map<String, Integer>>>() {};
        assertEquals("java.util.List<java.util.Map<java.lang.String, java.lang.Integer>>", ref.toString());
        assertSame(List.class, ref.getObjectType().getType());
    }
}
