package org.dallelia.common.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class JSONTest {

    static class Bean {
        int id = 1;
        String name = "a\"b";
        int[] prim = {3, 4};
        LocalDate day = LocalDate.of(2024, 1, 2);
        Object nil = null;
    }

    static class Times {
        Date date = Date.from(LocalDateTime.of(2024, 1, 2, 3, 4, 5).atZone(ZoneId.systemDefault()).toInstant());
        LocalDateTime dateTime = LocalDateTime.of(2024, 1, 2, 3, 4, 5);
        LocalTime time = LocalTime.of(6, 7, 8);
        Object[] objects = {"x", null};
    }

    static class Commented {
        int id = 7;
        String name = "z";
    }

    static class Nested {
        List<Object> list = List.of(1, "x");
        int[] prim = {3};
        Map<String, Object> map = Map.of("k", true);
        Commented inner = new Commented();
    }

    @Test
    void stringifyAndParseRoundTrip() {
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("s", "q\"\\\n\t\u0001");
        x.put("i", 1);
        x.put("l", 12345678901L);
        x.put("big", new BigInteger("123456789012345678901234567890"));
        x.put("d", 1.0E10);
        x.put("b", true);
        x.put("n", null);
        x.put("a", Arrays.asList(1, "x", null, new ArrayList<>(), Map.of()));
        Object back = JSON.parse(JSON.stringify(x));
        assertEquals(x, back);
        assertEquals(List.copyOf(x.keySet()), List.copyOf(((Map<?, ?>) back).keySet()));
        assertInstanceOf(LinkedHashMap.class, back);
        assertInstanceOf(ArrayList.class, ((Map<?, ?>) back).get("a"));

        assertEquals("{\"id\":1,\"name\":\"a\\\"b\",\"prim\":[3,4],\"day\":\"2024-01-02\",\"nil\":null}",
                JSON.stringify(new Bean()));
        assertEquals("{\"date\":\"2024-01-02 03:04:05\",\"dateTime\":\"2024-01-02 03:04:05\","
                + "\"time\":\"06:07:08\",\"objects\":[\"x\",null]}", JSON.stringify(new Times()));
        assertEquals("[1.5,\"s\",false]", JSON.stringify(List.of(1.5, "s", false)));

        // either limit alone truncates
        assertEquals("[[...],{...},[...]]", new _JSONStringer().setNestedDepthLimit(1)
                .stringify(List.of(List.of(1), Map.of("a", 1), new int[]{2})));
        assertEquals("[[1,2,3],{...},[...]]", new _JSONStringer().setElementLengthLimit(3)
                .stringify(List.of(List.of(1, 2, 3), new Bean(), new int[]{1, 2, 3, 4})));
    }

    @Test
    void parseRejectsMalformedText() {
        assertEquals(List.of(1, 2.5), JSON.parse(" [ 1 ,\n 2.5e0 ] "));
        assertEquals(Map.of("a", 1), JSON.parse("/* c */ {\"a\": 1 // d\n}"));
        for (String bad : new String[]{"", "{\"a\":", "{} x", "[1,]", "{a:1}", "NaN", "'x'"}) {
            assertThrows(IllegalArgumentException.class, () -> JSON.parse(bad), bad);
        }
    }

    @Test
    void commentsPerField() {
        String right = JSONWithComment.stringify(new Commented(), f -> f.getName().equals("id") ? "the id" : null);
        assertEquals("{\n    \"id\": 7, // the id\n    \"name\": \"z\"\n}", right);
        assertEquals("{\n    \"id\": 7,\n    \"name\": \"z\" // ab\n}",
                JSONWithComment.stringify(new Commented(), f -> f.getName().equals("name") ? "a\nb" : null));
        assertEquals(Map.of("id", 7, "name", "z"), JSON.parse(right));

        JSONWithCommentStringer star = new JSONWithCommentStringer();
        star.setMultipleLine(true);
        star.setPrefixStarForMultipleLine(true);
        assertEquals("{\n    /*\n     * the id\n     */\n    \"id\": 7,\n    \"name\": \"z\"\n}",
                star.stringify(new Commented(), f -> f.getName().equals("id") ? "the id" : null));

        JSONWithCommentStringer block = new JSONWithCommentStringer();
        block.setMultipleLine(true);
        block.setPrefixTerm("  ");
        String text = block.stringify(new Commented(), f -> f.getName().equals("id") ? "a\nb\nc" : "one");
        assertEquals("{\n  /* a\n  b\n  c */\n  \"id\": 7,\n  /* one */\n  \"name\": \"z\"\n}", text);
        assertEquals(Map.of("id", 7, "name", "z"), JSON.parse(text));
        block.setWrapLineForMultipleLine(true);
        assertEquals("{\n  /*\n  a\n  b\n  */\n  \"id\": 7,\n  /*\n  one\n  */\n  \"name\": \"z\"\n}",
                block.stringify(new Commented(), f -> f.getName().equals("id") ? "a\nb" : "one"));

        JSONWithCommentStringer top = new JSONWithCommentStringer();
        top.setSingleLineAtTop(true);
        assertEquals("{\n    \"id\": 7,\n    // x\n    \"name\": \"z\"\n}",
                top.stringify(new Commented(), Map.of(field("name"), "x")));
    }

    @Test
    void commentedOutputOfNestedValuesReadsBack() {
        JSONWithCommentStringer stringer = new JSONWithCommentStringer();
        stringer.setIgnoreTypes(java.util.Set.of(Boolean.class));
        String text = stringer.stringify(new Nested(), f -> f.getName().equals("inner") ? "in" : null);
        assertEquals(Map.of("list", List.of(1, "x"), "prim", List.of(3), "map", Map.of(),
                "inner", Map.of("id", 7, "name", "z")), JSON.parse(text));
        assertEquals("{\n    \"list\": [\n        1,\n        \"x\"\n    ],\n    \"prim\": [\n        3\n    ],",
                text.substring(0, text.indexOf("\n    \"map\"")));
    }

    private static java.lang.reflect.Field field(String name) {
        try {
            return Commented.class.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
