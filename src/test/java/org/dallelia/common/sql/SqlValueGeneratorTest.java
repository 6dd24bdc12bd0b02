/*
 * Checks SqlValueGenerator, which turns a SQL type name into a random value. Scalar names give
 * numbers or strings, and nested forms such as array<...>, map<...>, struct<...>, row<...> and
 * uniontype<...> are parsed recursively. enum(...) and set(...) pick from their listed members.
 * Setter calls inside a test change what later calls in that same test produce. Extra types come
 * from objects whose methods carry @SqlValueRegister, or from register with a supplier.
 */
package org.dallelia.common.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dallelia.common.Pair;
import org.junit.jupiter.api.Test;

class SqlValueGeneratorTest {

    /**
     * JUnit creates a new test instance for each method by default, so every test starts with a
     * generator in its default settings.
     */
    final SqlValueGenerator gen = new SqlValueGenerator();

    @Test
    void generatesByTypeName() {
        // Lookup ignores case and surrounding spaces, so " INT " resolves like int, and the value
        // must fall in 0 to 127.
        int i = gen.generate(" INT ");
        assertTrue(i >= 0 && i < 128);
        assertTrue(gen.<String>generate("varchar").matches("[0-9a-z]{1,8}"));
        assertTrue(gen.<String>generate("int4range").matches("\\[\\d+,\\d+]"));
        assertInstanceOf(String.class, gen.generate("json"));
        // array<int> yields a List of Integer, and map<string,int> yields a List of Pair rather
        // than a Map, with the value type in second().
        List<?> ints = gen.generate("array<int>");
        ints.forEach(it -> assertInstanceOf(Integer.class, it));
        List<?> pairs = gen.generate("map<string,int>");
        pairs.forEach(it -> assertInstanceOf(Integer.class, ((Pair<?, ?>) it).second()));
        // row<x:int> yields a Map keyed by field name.
        assertEquals(Set.of("x"), gen.<Map<String, ?>>generate("row<x:int>").keySet());
        assertTrue(Set.of("a", "b").contains(gen.generate("enum('a','b')")));
        // A quote inside a quoted member can be escaped with a backslash, and the chosen member
        // comes back unescaped as it's.
        assertTrue(Set.of("a", "it's").contains(gen.generate("set('a', 'it\\'s')")));
        // Unknown names, and known names with a length suffix such as varchar(10), give null
        // rather than an exception.
        assertNull(gen.generate("no_such_type"));
        assertNull(gen.generate("varchar(10)"));
    }

    @Test
    void parsesNestedTypesAndNumericMembers() {
        // Choices are random, so the shape checks are repeated 20 times.
        for (int k = 0; k < 20; k++) {
            Map<String, ?> struct = gen.generate("struct<a:int, b:array<varchar>, c:decimal(10,2)>");
            // Struct keys keep declaration order; c:decimal(10,2) still gets its key, but its
            // value is null like any parenthesised numeric type.
            assertEquals(List.of("a", "b", "c"), List.copyOf(struct.keySet()));
            assertInstanceOf(List.class, struct.get("b"));
            assertNull(struct.get("c"));
            Map<String, ?> m = gen.generate("struct<m:map<string,int>>");
            assertInstanceOf(List.class, m.get("m"));
            // uniontype picks one alternative; the second case must be a List because both of its
            // alternatives, map and array, produce Lists.
            Object union = gen.generate("uniontype<array<int>,string>");
            assertTrue(union instanceof List || union instanceof String);
            assertInstanceOf(List.class, gen.generate("uniontype<map<string,int>,array<int>>"));
            // Unquoted enum members come back as numbers, while set members always come back as
            // strings.
            assertTrue(Set.of(1, 2, 3).contains(gen.<Number>generate("enum(1,2,3)").intValue()));
            assertTrue(Set.of("10", "20", "30").contains(gen.generate("set(10, 20, 30)")));
        }
        // With a maximum set length of 3 and two members, the result is one member or both joined
        // by a comma in declaration order, never empty; a negative decimal counts as a member.
        gen.setMaxSetLength(3);
        for (int k = 0; k < 20; k++) {
            String set = gen.generate("set(-1.5,2)");
            assertTrue(Set.of("-1.5", "2", "-1.5,2").contains(set), set);
        }
        // With a maximum array length of 1 the outer list has exactly one element, so generated
        // arrays are never empty.
        gen.setMaxArrayLength(1);
        assertEquals(1, gen.<List<?>>generate("array<array<int>>").size());
        // With negatives enabled, cidr stays a single host address (/32 for IPv4, /128 for IPv6),
        // and a circle's centre may be negative while its radius is not.
        gen.setEnableNeg(true);
        for (int k = 0; k < 50; k++) {
            String ip = gen.generate("cidr");
            assertTrue(ip.matches("[0-9.]+/32|[0-9a-f:]+/128"), ip);
            String circle = gen.generate("circle");
            assertTrue(circle.matches("<\\(-?\\d+,-?\\d+\\),\\d+>"), circle);
        }
    }

    @Test
    void rejectsMalformedTypes() {
        // Messages give the whole type text and the 0-based offset where parsing stopped: struct<a
        // int> reports 8, the space where a colon belongs, and set(1 2) reports 6, the second
        // number that has no comma before it.
        assertEquals("invalid struct type: struct<a int>, some error at 8",
            assertThrows(IllegalArgumentException.class, () -> gen.generate("struct<a int>")).getMessage());
        assertEquals("invalid enum type: enum(,'a'), some error at 5",
            assertThrows(IllegalArgumentException.class, () -> gen.generate("enum(,'a')")).getMessage());
        assertEquals("invalid set type: set(1 2), some error at 6",
            assertThrows(IllegalArgumentException.class, () -> gen.generate("set(1 2)")).getMessage());
        // An unterminated quote or a mismatched closing bracket also throws; these messages are
        // not pinned.
        assertThrows(IllegalArgumentException.class, () -> gen.generate("set('a)"));
        assertThrows(IllegalArgumentException.class, () -> gen.generate("uniontype<int,array<int)>"));
    }

    @Test
    void generatesWellFormedXml() throws Exception {
        // parse throws on malformed XML, which fails the test.
        DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        parser.setErrorHandler(null);
        // Placeholders in the template ($root, $attr1, $val1, $content1, $child1) are filled with
        // generated text, and 50 runs check that the result always parses.
        gen.setXmlTemplates(List.of("<$root $attr1=$val1>$content1<$child1/></$root>"));
        for (int k = 0; k < 50; k++) {
            String xml = gen.generate("xml");
            parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * Registration fixture: the annotation value lists type names, and a bare annotation registers
     * the method's own name. A method may be private and may take no parameters or one String,
     * which receives the requested type name.
     */
    static class Geo {
        @SqlValueRegister("geometry")
        String geo() {
            return "POINT(1 2)";
        }

        @SqlValueRegister({"uuid", "myid"})
        private String named(String typeName) {
            return "id:" + typeName;
        }

        @SqlValueRegister
        String colour() {
            return "red";
        }
    }

    /**
     * The int parameter is an unsupported signature, so registering this object must fail.
     */
    static class Bad {
        @SqlValueRegister
        String bad(int n) {
            return "";
        }
    }

    @Test
    void registersGenerators() {
        SqlValueGenerator g = new SqlValueGenerator(new Geo());
        assertEquals("POINT(1 2)", g.generate("geometry"));
        // Lookup is case-insensitive, so UUID finds uuid, but the String parameter receives the
        // registered name uuid, not the caller's text.
        assertEquals("id:uuid", g.generate("UUID"));
        assertEquals("id:myid", g.generate("myid"));
        assertEquals("red", g.generate("colour"));
        // A supplier can add a type after construction.
        g.register(() -> 7, "seven");
        assertEquals(7, g.<Integer>generate("seven"));

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> g.register(new Bad()));
        assertTrue(e.getMessage().startsWith("wrong parameter type for method "), e.getMessage());
        assertTrue(e.getMessage().endsWith(", require no parameters or one `String` parameter"));
    }
}
