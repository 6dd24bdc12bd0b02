/*
 * Checks ObjectRandomGenerator on the Sample.Bean fixture and on single types. By default, strings
 * are 1 to 7 lowercase letters or digits, and the numeric fields checked are at least 1 << 16.
 * Every collection, array and map gets exactly one element, and nested beans are filled
 * recursively. A supplier registered for a type replaces the default wherever that type occurs,
 * including map keys and fields of nested beans. A type already being generated higher up the
 * chain yields null.
 */
package org.dallelia.common.reflect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dallelia.common.reflect.fixture.Sample.Bean;
import org.dallelia.common.reflect.fixture.Sample.Color;
import org.junit.jupiter.api.Test;

class ObjectRandomGeneratorTest {

    @Test
    void generatesNestedBeanAndRegisteredSupplierWins() {
        ObjectRandomGenerator generator = new ObjectRandomGenerator();
        Bean bean = generator.generate(ObjectType.fromType(Bean.class));
        // The default string supplier gives 1 to 7 characters drawn from 0-9 and a-z.
        assertTrue(bean.name.matches("[0-9a-z]{1,7}"), bean.name);
        // 1 << 16 is 65536, the lower bound the generated age must meet.
        assertTrue(bean.age >= 1 << 16);
        assertTrue(bean.color instanceof Color);
        // Containers are filled with one element each, so the size is 1.
        assertEquals(1, bean.addresses.size());
        assertTrue(bean.addresses.get(0).city.matches("[0-9a-z]+"));
        assertTrue(bean.home.zip >= 1 << 16);
        assertEquals(1, bean.scores.size());
        // Map values follow the declared value type, and here the generated value is a Long.
        assertTrue(bean.scores.values().iterator().next() instanceof Long);
        assertEquals(1, bean.codes.length);
        assertEquals(1, bean.tags.size());
        assertTrue(bean.tags.iterator().next() instanceof Color);

        // A supplier registered after a first generate call applies from the next call on.
        generator.register(() -> "fixed", String.class);
        bean = generator.generate(ObjectType.fromType(Bean.class));
        assertEquals("fixed", bean.name);
        assertEquals("fixed", bean.addresses.get(0).city);
        assertEquals("fixed", bean.previous[0].city);
        // Map keys go through the same supplier, so with one entry the key set is just fixed.
        assertEquals(Set.of("fixed"), bean.scores.keySet());

        // a field of the bean's own type ends the cycle with null
        ObjectTypeTest.Node node = generator.generate(ObjectType.fromType(ObjectTypeTest.Node.class));
        assertNull(node.next);
        // The cut also applies inside containers: the one-element children list holds null.
        assertEquals(Arrays.asList((Object) null), node.children);
    }

    @Test
    void flatTypesContainersAndErrors() {
        ObjectRandomGenerator generator = new ObjectRandomGenerator();
        // ORG:42: a StringBuilder is built from the String supplier, registered or default
        assertTrue(generator.<Bean>generate(ObjectType.fromType(Bean.class)).note.length() > 0);
        generator.register(() -> "fixed", String.class);
        assertEquals("fixed", generator.<Bean>generate(ObjectType.fromType(Bean.class)).note.toString());

        // ObjectType.OBJECT yields an instance of Object itself, not of a subclass.
        assertSame(Object.class, generator.generate(ObjectType.OBJECT).getClass());
        assertTrue(generator.generate(ObjectType.fromType(Date.class)) instanceof Date);
        assertTrue(generator.generate(ObjectType.fromType(LocalDate.class)) instanceof LocalDate);
        // VOID yields null.
        assertNull(generator.generate(ObjectType.VOID));
        // EnumSet and EnumMap are created for the given enum key type, each with one entry.
        EnumSet<Color> set = generator.generate(ObjectType.fromType(EnumSet.class, Color.class));
        assertEquals(1, set.size());
        EnumMap<Color, Integer> map = generator.generate(
                ObjectType.fromType(EnumMap.class, Color.class, Integer.class));
        assertEquals(1, map.size());
        // A raw List has Object as its element type, so its one element is a plain Object.
        List<?> list = generator.generate(ObjectType.fromType(List.class));
        assertSame(Object.class, list.get(0).getClass());
        Map<?, ?> raw = generator.generate(ObjectType.fromType(Map.class));
        assertEquals(1, raw.size());

        // generateEnum answers null for a type that is not an enum instead of throwing.
        assertNull(generator.generateEnum(ObjectType.fromType(String.class)));
        // getDefaultFn returns the built-in supplier even though a supplier for String was
        // registered above. The result is still 1 to 7 characters, not fixed.
        String s = generator.getDefaultFn(String.class).get();
        assertTrue(s.length() >= 1 && s.length() <= 7, s);

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> generator.generate(ObjectType.fromType(Runnable.class)));
        // Runnable has no registered supplier and no default, so it is rejected. The message uses
        // Class.toString, hence the text interface java.lang.Runnable.
        assertEquals("unregistered type: interface java.lang.Runnable", e.getMessage());
    }
}
