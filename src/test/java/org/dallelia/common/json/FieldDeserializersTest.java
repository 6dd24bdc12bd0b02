/*
 * Binds JSON through JsonUtil onto beans whose fields carry custom Jackson deserializers, a
 * serializer and the GenericDeserialize annotation, then checks the converted values. Fields
 * covers the comma-joined, one-or-many and JSON-in-a-string helpers; Generic covers component
 * types on erased or untyped fields; Times covers date parsing in a given zone. Failures in
 * binding show up as a null result from JsonUtil.fromJson.
 */
package org.dallelia.common.json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class FieldDeserializersTest {

    public static class Fields {
        /**
         * Takes either a comma-joined string or a JSON array, whose elements are turned into
         * strings.
         */
        @JsonDeserialize(using = CommaJoinedStringDeserializer.class)
        public String[] tags;
        @JsonDeserialize(using = CommaJoinedStringDeserializer.class)
        public List<String> names;
        /**
         * A lone value is wrapped into a one-element list, and an array is read as is.
         */
        @JsonDeserialize(using = OneOrManyDeserializer.class)
        public List<Integer> nums;
        /**
         * Writes the map as a JSON string that holds JSON text, not as a nested object.
         */
        @JsonSerialize(using = JsonStringSerializer.class)
        public Map<String, Integer> foo;
        @JsonDeserialize(using = JsonStringDeserializer.class)
        public Map<String, Integer> bar;
        /**
         * The list has no element type, so componentType decides it, and "1" becomes the Integer
         * 1.
         */
        @GenericDeserialize(componentType = Integer.class)
        public List<?> values;
    }

    public static class Generic<T> {
        @GenericDeserialize(componentType = Long.class)
        public Object one;
        @GenericDeserialize(componentType = Integer.class)
        public T[] array;
        @GenericDeserialize(componentType = Integer.class)
        public Set<?> set;
        /**
         * The declared List<String> wins over componentType: [5] binds as "5".
         */
        @GenericDeserialize(componentType = Integer.class)
        public List<String> declared;
        /**
         * With no componentType, values stay as plain maps, lists and numbers.
         */
        @GenericDeserialize
        public Object untyped;
    }

    public static class Times {
        @GenericDeserialize(componentType = Date.class, zoneId = "UTC")
        public Object date;
        @GenericDeserialize(zoneId = "UTC")
        public Date declaredDate;
        /**
         * Epoch millis are read in Asia/Tokyo: 0 becomes 1970-01-01T09:00.
         */
        @GenericDeserialize(componentType = LocalDateTime.class, zoneId = "Asia/Tokyo")
        public List<?> times;
        /**
         * No zoneId is given; the check at the end of the time test expects date strings read in
         * Asia/Shanghai.
         */
        @GenericDeserialize(componentType = Date.class)
        public Object[] dates;
    }

    @Test
    void bindsFieldLevelHelpers() {
        Fields f = JsonUtil.fromJson("{\"tags\":\"a,b\",\"names\":[\"x\",1],\"nums\":5,"
                + "\"bar\":{\"a\":1},\"values\":[\"1\",2]}", Fields.class);
        assertArrayEquals(new String[]{"a", "b"}, f.tags);
        // The number 1 inside the array becomes the string "1".
        assertEquals(List.of("x", "1"), f.names);
        assertEquals(List.of(5), f.nums);
        assertEquals(Map.of("a", 1), f.bar);
        // a JSON string holding JSON text, as JsonStringSerializer writes it
        assertEquals(Map.of("a", 1), JsonUtil.fromJson("{\"bar\":\"{\\\"a\\\":1}\"}", Fields.class).bar);
        // Both the string "1" and the number 2 come out as Integer.
        assertEquals(List.of(1, 2), f.values);
        assertInstanceOf(Integer.class, f.values.get(0));

        Fields out = new Fields();
        out.foo = Map.of("a", 1);
        // Null fields are written out, and foo appears as an escaped JSON string.
        assertEquals("{\"tags\":null,\"names\":null,\"nums\":null,\"foo\":\"{\\\"a\\\":1}\",\"bar\":null,"
                + "\"values\":null}", JsonUtil.toJson(out));
    }

    @Test
    void commaJoinedAndOneOrManyEdges() {
        Fields f = JsonUtil.fromJson("{\"tags\":[1,true],\"names\":\"a,,b,,\",\"nums\":[1,2]}", Fields.class);
        assertArrayEquals(new String[]{"1", "true"}, f.tags);
        // Interior empty pieces stay, but the two trailing commas leave nothing.
        assertEquals(List.of("a", "", "b"), f.names);
        // The list must be mutable; add would throw on an immutable list.
        f.names.add("c");
        assertEquals(List.of(1, 2), f.nums);
        // "x" cannot become an Integer, so the whole bind fails and gives null.
        assertNull(JsonUtil.fromJson("{\"nums\":\"x\"}", Fields.class));
    }

    @Test
    void genericDeserializerUsesComponentTypeForErasedParts() {
        Generic<?> g = JsonUtil.fromJson("{\"one\":\"7\",\"array\":[\"3\",4],\"set\":[1,\"1\",2],"
                + "\"declared\":[5],\"untyped\":{\"k\":[1]}}", Generic.class);
        assertEquals(7L, g.one);
        assertArrayEquals(new Integer[]{3, 4}, g.array);
        // "1" converts to 1, so it collapses into the duplicate, which leaves {1, 2}.
        assertEquals(Set.of(1, 2), g.set);
        assertEquals(List.of("5"), g.declared);
        assertEquals(Map.of("k", List.of(1)), g.untyped);
        // A non-numeric string for a Long component fails the whole object.
        assertNull(JsonUtil.fromJson("{\"one\":\"x\"}", Generic.class));
    }

    @Test
    void genericDeserializerReadsTimesInTheAnnotatedZone() {
        Times t = JsonUtil.fromJson("{\"date\":\"2024-01-02 03:04:05\",\"declaredDate\":86400000,"
                + "\"times\":[0,\"2024-01-02 03:04:05\",null],\"dates\":[1000]}", Times.class);
        // 2024-01-02 03:04:05 in UTC is 1704067200 s for 2024-01-01, plus 86400, plus 11045,
        // giving 1704164645 s.
        assertEquals(new Date(1704164645000L), t.date);
        assertEquals(new Date(86400000L), t.declaredDate);
        assertEquals(LocalDateTime.of(1970, 1, 1, 9, 0), t.times.get(0));
        // A date string is taken as local time as written, with no zone shift.
        assertEquals(LocalDateTime.of(2024, 1, 2, 3, 4, 5), t.times.get(1));
        // A null element stays null instead of failing.
        assertNull(t.times.get(2));
        assertArrayEquals(new Date[]{new Date(1000)}, t.dates);
        assertEquals(Date.from(LocalDateTime.of(2024, 1, 2, 3, 4, 5).atZone(ZoneId.of("Asia/Shanghai"))
                .toInstant()), JsonUtil.fromJson("{\"dates\":[\"2024-01-02 03:04:05\"]}", Times.class).dates[0]);
        // A date in any other pattern fails the bind.
        assertNull(JsonUtil.fromJson("{\"date\":\"02/01/2024\"}", Times.class));
    }
}
