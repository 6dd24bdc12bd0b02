/*
 * Tests ReflectUtil on the fixture classes and on JDK types. It covers field and method discovery
 * across a hierarchy, field access, generic type arguments, object creation, type classification,
 * parsing from strings, annotation lookup and class scanning by package. Many lists are compared
 * in exact order, so the order of the hierarchy walk is part of the contract.
 */
package org.dallelia.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.dallelia.common.reflect.MockUtil;
import org.dallelia.common.reflect.fixture.Sample;
import org.dallelia.common.reflect.fixture.Sample.Address;
import org.dallelia.common.reflect.fixture.Sample.Bean;
import org.dallelia.common.reflect.fixture.Sample.Child;
import org.dallelia.common.reflect.fixture.Sample.Color;
import org.dallelia.common.reflect.fixture.Sample.Named;
import org.dallelia.common.reflect.fixture.Sample.Parent;
import org.dallelia.common.reflect.fixture.sub.Leaf;
import org.junit.jupiter.api.Test;

class ReflectUtilTest {

    /**
     * The constructor always throws, so the test can check that newInstance passes the
     * constructor's own exception type through.
     */
    static class Boom {
        Boom() {
            throw new UnsupportedOperationException("boom");
        }
    }

    /**
     * A non-static inner class: it has no no-args constructor, and only its declared field x is
     * reported as a bean field.
     */
    class Inner {
        int x;
    }

    /**
     * Fields for getTypeArgument: a plain argument, an upper-bounded wildcard, a nested
     * parameterised type, a type variable and a raw type.
     */
    static class Generic<T> {
        List<String> strings;
        List<? extends Number> numbers;
        List<List<String>> lists;
        List<T> vars;
        List raw;
    }

    private static List<String> names(List<Field> fields) {
        return fields.stream().map(Field::getName).collect(Collectors.toList());
    }

    /**
     * Finds a field, private ones included, declared on exactly this class.
     */
    private static Field field(Class<?> clazz, String name) throws Exception {
        return clazz.getDeclaredField(name);
    }

    @Test
    void rulesOtherPackagesRestOn() {
        // Child's fields come before Parent's, and b, declared in both, appears twice; the
        // reversed variant starts at the top of the hierarchy.
        assertEquals(List.of("c", "b", "a", "b"), names(ReflectUtil.retrieveBeanFields(Child.class)));
        assertEquals(List.of("a", "b", "c", "b"), names(ReflectUtil.retrieveReversedOrderBeanFields(Child.class)));
        assertEquals(42, ReflectUtil.parse("42", int.class));
        assertSame(Color.GREEN, ReflectUtil.parse("GREEN", Color.class));
        assertTrue(ReflectUtil.isFlat(String.class));
        assertFalse(ReflectUtil.isFlat(Bean.class));
        String fixture = Sample.class.getPackageName();
        // Scanning two packages returns each class once, nested classes included, 8 in all.
        List<Class<?>> classes = ReflectUtil.retrieveAllClasses(Set.of(fixture, fixture + ".sub"));
        assertEquals(Set.of(Sample.class, Color.class, Address.class, Bean.class, Named.class,
                Parent.class, Child.class, Leaf.class), new HashSet<>(classes));
        assertEquals(8, classes.size());
        // The superclass chain up to Object comes first, then the interfaces.
        assertEquals(List.of(Parent.class, Object.class, Runnable.class, Comparable.class),
                ReflectUtil.retrieveSuperClassAndInterfaces(Child.class));
    }

    @Test
    void fieldsValuesAndTypeArguments() throws Exception {
        // retrieveFields lists t and only one b, while retrieveBeanFields leaves out t and keeps
        // both b fields. An interface has no bean fields, and HashMap has some.
        assertEquals(List.of("c", "b", "a", "t"), names(ReflectUtil.retrieveFields(Child.class)));
        assertEquals(List.of("x"), names(ReflectUtil.retrieveBeanFields(Inner.class)));
        assertTrue(ReflectUtil.retrieveBeanFields(Runnable.class).isEmpty());
        assertFalse(ReflectUtil.retrieveBeanFields(java.util.HashMap.class).isEmpty());

        Child child = new Child();
        // setValue writes inherited and private fields, and null can be stored in an object field.
        ReflectUtil.setValue(child, field(Child.class, "c"), 5L);
        ReflectUtil.setValue(child, field(Parent.class, "b"), "bee");
        assertEquals(5L, ReflectUtil.getValue(child, field(Child.class, "c")));
        assertEquals("bee", ReflectUtil.getValue(child, field(Parent.class, "b")));
        ReflectUtil.setValue(child, field(Parent.class, "b"), null);
        assertNull(ReflectUtil.getValue(child, field(Parent.class, "b")));

        // The result is the first type argument as a class: the bound for a wildcard, the raw
        // class for a nested parameterised type, and Object for a type variable or a raw field.
        assertSame(String.class, ReflectUtil.getTypeArgument(field(Generic.class, "strings")));
        assertSame(Number.class, ReflectUtil.getTypeArgument(field(Generic.class, "numbers")));
        assertSame(List.class, ReflectUtil.getTypeArgument(field(Generic.class, "lists")));
        assertSame(Object.class, ReflectUtil.getTypeArgument(field(Generic.class, "vars")));
        assertSame(Object.class, ReflectUtil.getTypeArgument(field(Generic.class, "raw")));
    }

    @Test
    void construction() throws Exception {
        // The constructor's own exception propagates, while an abstract class or an unknown class
        // name gives IllegalStateException.
        assertNotNull(ReflectUtil.newInstance(Parent.class));
        assertTrue(ReflectUtil.newInstance("java.util.ArrayList") instanceof ArrayList);
        assertThrows(UnsupportedOperationException.class, () -> ReflectUtil.newInstance(Boom.class));
        assertThrows(IllegalStateException.class, () -> ReflectUtil.newInstance(AbstractList.class));
        assertThrows(IllegalStateException.class, () -> ReflectUtil.newInstance("no.such.C"));

        assertTrue(ReflectUtil.hasNoArgsConstructor(Parent.class));
        assertFalse(ReflectUtil.hasNoArgsConstructor(AbstractList.class));
        assertFalse(ReflectUtil.hasNoArgsConstructor(Runnable.class));
        assertFalse(ReflectUtil.hasNoArgsConstructor(Integer.class));
        assertFalse(ReflectUtil.hasNoArgsConstructor(int.class));
        assertFalse(ReflectUtil.hasNoArgsConstructor(Inner.class));
        // For Parent, hasNoArgsConstructor is true yet getNoArgsConstructor returns null, while
        // for ArrayList the public constructor is returned.
        assertNull(ReflectUtil.getNoArgsConstructor(Parent.class));
        assertEquals(ArrayList.class.getConstructor(), ReflectUtil.getNoArgsConstructor(ArrayList.class));

        assertSame(String[].class, ReflectUtil.getArrayClass(String.class));
        // Each primitive gives its boxed default value, and void and wrapper classes give null.
        assertEquals(0, ReflectUtil.getZeroValue(int.class));
        assertEquals((char) 0, ReflectUtil.getZeroValue(char.class));
        assertEquals(false, ReflectUtil.getZeroValue(boolean.class));
        assertEquals(0d, ReflectUtil.getZeroValue(double.class));
        assertNull(ReflectUtil.getZeroValue(void.class));
        assertNull(ReflectUtil.getZeroValue(Integer.class));
    }

    @Test
    void classificationAndViews() {
        // Flat types include primitives, void, wrappers, StringBuilder, enums, big numbers, SQL
        // timestamps and java.time dates; arrays, collections, maps, Object and interfaces are not
        // flat.
        for (Class<?> c : List.of(int.class, void.class, Void.class, Boolean.class, StringBuilder.class,
                Color.class, BigDecimal.class, BigInteger.class, Timestamp.class, LocalDate.class)) {
            assertTrue(ReflectUtil.isFlat(c), c.toString());
        }
        for (Class<?> c : List.of(int[].class, List.class, Map.class, Object.class, Runnable.class)) {
            assertFalse(ReflectUtil.isFlat(c), c.toString());
        }
        // A container counts whatever its element type, so Bean[] passes, but a plain bean does
        // not.
        assertTrue(ReflectUtil.isFlatOrContainer(Map.class));
        assertTrue(ReflectUtil.isFlatOrContainer(Bean[].class));
        assertFalse(ReflectUtil.isFlatOrContainer(Bean.class));
        assertTrue(ReflectUtil.isBoxedClass(Void.class));
        assertFalse(ReflectUtil.isBoxedClass(int.class));
        assertTrue(ReflectUtil.isSubOrEq(String.class, CharSequence.class));
        assertTrue(ReflectUtil.isSubOrEq(Runnable.class, Runnable.class));
        // isSub is strict, so a type is not a sub of itself.
        assertFalse(ReflectUtil.isSub(Runnable.class, Runnable.class));
        assertTrue(ReflectUtil.isSub(Child.class, Runnable.class));

        assertTrue(ReflectUtil.isCollectionOrArray(int[].class));
        assertFalse(ReflectUtil.isCollectionOrArray(Map.class));
        // A primitive array is boxed into a list, a collection is returned as is, and a String is
        // neither. The size of null is 0.
        assertEquals(List.of(1, 2), ReflectUtil.castAsCollection(new int[]{1, 2}));
        List<String> list = List.of("a");
        assertSame(list, ReflectUtil.castAsCollection(list));
        assertThrows(IllegalArgumentException.class, () -> ReflectUtil.castAsCollection("a"));
        assertEquals(0, ReflectUtil.getCollectionOrArraySize(null));
        assertEquals(3, ReflectUtil.getCollectionOrArraySize(new long[3]));
        assertEquals(1, ReflectUtil.getCollectionOrArraySize(list));
        assertThrows(IllegalArgumentException.class, () -> ReflectUtil.getCollectionOrArraySize("a"));
    }

    @Test
    void parsing() {
        // parse handles primitives and wrappers, char, big numbers, Pattern, File and enum
        // constant names. A null string gives the zero value for primitive targets and null for
        // wrappers.
        assertEquals("s", ReflectUtil.parse("s", String.class));
        assertEquals(-7L, ReflectUtil.parse("-7", Long.class));
        assertEquals(1.5, ReflectUtil.parse("1.5", double.class));
        assertEquals(1.5f, ReflectUtil.parse("1.5", Float.class));
        assertEquals((short) 3, ReflectUtil.parse("3", short.class));
        assertEquals((byte) 3, ReflectUtil.parse("3", Byte.class));
        assertEquals(true, ReflectUtil.parse("TRUE", boolean.class));
        assertEquals('c', ReflectUtil.parse("c", char.class));
        assertEquals(new BigInteger("123456789012345678901"), ReflectUtil.parse("123456789012345678901", BigInteger.class));
        assertEquals(new BigDecimal("0.10"), ReflectUtil.parse("0.10", BigDecimal.class));
        assertEquals("a+", ReflectUtil.parse("a+", Pattern.class).pattern());
        assertEquals(new File("x/y"), ReflectUtil.parse("x/y", File.class));
        assertEquals(0, ReflectUtil.parse(null, int.class));
        assertNull(ReflectUtil.parse(null, Integer.class));

        // Bad digits, an unknown enum constant, a word other than true or false, and a type with
        // no string form such as Date all throw; canParseFromString gives the same split ahead of
        // time.
        assertThrows(NumberFormatException.class, () -> ReflectUtil.parse("4x", int.class));
        assertThrows(IllegalArgumentException.class, () -> ReflectUtil.parse("BLUE", Color.class));
        assertThrows(IllegalArgumentException.class, () -> ReflectUtil.parse("maybe", Boolean.class));
        assertThrows(IllegalArgumentException.class, () -> ReflectUtil.parse("x", Date.class));
        for (Class<?> c : List.of(String.class, int.class, Character.class, Color.class, File.class)) {
            assertTrue(ReflectUtil.canParseFromString(c), c.toString());
        }
        for (Class<?> c : List.of(Object.class, Date.class, void.class, Enum.class, List.class)) {
            assertFalse(ReflectUtil.canParseFromString(c), c.toString());
        }
    }

    @Test
    void methodsAnnotationsAndInvocation() throws Exception {
        // Child's non-static methods include inherited Parent ones; compareTo(Parent) is listed,
        // while the compareTo(Object) declared on Parent is not.
        List<Method> methods = ReflectUtil.retrieveNoStaticMethods(Child.class);
        Method hello = Parent.class.getDeclaredMethod("hello", String.class);
        assertTrue(methods.contains(hello));
        assertTrue(methods.contains(Child.class.getMethod("run")));
        assertTrue(methods.contains(Parent.class.getDeclaredMethod("compareTo", Parent.class)));
        assertFalse(methods.contains(Parent.class.getDeclaredMethod("compareTo", Object.class)));
        assertTrue(methods.stream().noneMatch(it -> java.lang.reflect.Modifier.isStatic(it.getModifiers())));
        // For Callable the only method returned is call.
        assertEquals(List.of(Callable.class.getMethod("call")), ReflectUtil.retrieveNoStaticPublicMethods(Callable.class));

        Parent parent = ReflectUtil.newInstance(Parent.class);
        // invoke takes a Method or a name plus arguments, and the name form finds hello on the
        // superclass. An exception thrown by the method reaches the caller unwrapped, and a name
        // with no matching arity throws IllegalArgumentException.
        assertEquals("hello x", ReflectUtil.invoke(parent, Parent.class, hello, "x"));
        assertEquals("hello y", ReflectUtil.invoke(new Child(), "hello", "y"));
        assertThrows(UnsupportedOperationException.class,
                () -> ReflectUtil.invoke(new Child(), Child.class, Child.class.getMethod("run")));
        assertThrows(IllegalArgumentException.class, () -> ReflectUtil.invoke(parent, "hello"));

        // The annotation found for Child has the value {parent}, read by calling its value method
        // through invoke, and hello carries no Named.
        Named named = ReflectUtil.retrieveAnnotation(Child.class, Named.class);
        assertArrayEquals(new String[]{"parent"}, (String[]) ReflectUtil.invoke(named, "value"));
        assertNull(ReflectUtil.retrieveAnnotation(hello, Named.class));
    }

    @Test
    void classLookup() {
        // Unknown, empty or null names give null instead of throwing, and the two-argument form
        // with a null loader accepts an array's binary name.
        assertSame(String.class, ReflectUtil.forNameOrNull("java.lang.String"));
        assertNull(ReflectUtil.forNameOrNull("no.such.C"));
        assertNull(ReflectUtil.forNameOrNull(""));
        assertNull(ReflectUtil.forNameOrNull(null));
        assertSame(String[].class, ReflectUtil.forNameOrNull("[Ljava.lang.String;", null));
        assertNull(ReflectUtil.forNameOrNull("no.such.C", null));

        // A mock's generated class lists the mocked Leaf among its supertypes.
        List<Class<?>> mock = ReflectUtil.retrieveSuperClassAndInterfaces(MockUtil.mock(Leaf.class).getClass());
        assertTrue(mock.contains(Leaf.class));
        // An annotation type reports only Annotation. For ArrayList the superclasses come first,
        // then the interfaces, and List, reachable from both ArrayList and AbstractList, appears
        // once.
        assertEquals(List.of(Annotation.class), ReflectUtil.retrieveSuperClassAndInterfaces(Named.class));
        assertEquals(List.of(AbstractList.class, AbstractCollection.class, Object.class, List.class,
                RandomAccess.class, Cloneable.class, Serializable.class, Collection.class, Iterable.class),
                ReflectUtil.retrieveSuperClassAndInterfaces(ArrayList.class));

        // a package inside a jar, and a package that does not exist
        assertTrue(ReflectUtil.retrieveAllClasses(Set.of("org.slf4j.event")).contains(org.slf4j.event.Level.class));
        assertTrue(ReflectUtil.retrieveAllClasses(Set.of("no.such.pkg")).isEmpty());
    }
}
