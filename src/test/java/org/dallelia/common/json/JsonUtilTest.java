/*
 * Exercises JsonUtil's binding in every input and output form (string, bytes, file, URL, reader,
 * stream, map, tree), its typed getters, and how it reports failures. Most failures come back as
 * null or false rather than as exceptions; the one exception checked is from toMap on an object
 * holding java.time values.
 */
package org.dallelia.common.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonUtilTest {

    public static class Item {
        public int id;
        public List<String> tags;
    }

    public static class Dated {
        public LocalDate day = LocalDate.of(2024, 1, 2);
    }

    /**
     * The getter throws during serialization, so the toJson forms must catch the error and return
     * null.
     */
    public static class Broken {
        public int getX() {
            throw new IllegalStateException("x");
        }
    }

    @Test
    void bindsJsonThroughEveryForm(@TempDir Path dir) throws Exception {
        // The unknown property extra is ignored instead of failing the bind.
        Item item = JsonUtil.fromJson("{\"id\":3,\"tags\":[\"a\",\"b\"],\"extra\":1}", Item.class);
        String json = "{\"id\":3,\"tags\":[\"a\",\"b\"]}";
        assertEquals(json, JsonUtil.toJson(item));
        assertEquals(json, JsonUtil.toJson(JsonUtil.fromJson(JsonUtil.toJsonBytes(item), Item.class)));
        // Pretty output indents by two spaces and uses " : "; carriage returns are removed so the
        // check holds with either line separator.
        assertEquals("{\n  \"id\" : 3,", JsonUtil.toJsonWithPretty(item).substring(0, 13).replace("\r", ""));

        File file = dir.resolve("item.json").toFile();
        // Returns true when the file is written; an unwritable path gives false.
        assertTrue(JsonUtil.writeJson(item, file));
        assertEquals(json, JsonUtil.toJson(JsonUtil.fromJson(file, Item.class)));
        assertEquals(json, JsonUtil.toJson(JsonUtil.fromJson(file.toURI().toURL(), Item.class)));
        assertEquals(Map.of("id", 3, "tags", List.of("a", "b")), JsonUtil.fromJsonObject(file));
        StringWriter writer = new StringWriter();
        assertTrue(JsonUtil.writeJson(item, writer));
        assertEquals(json, writer.toString());

        assertEquals(Map.of("id", 3, "tags", List.of("a", "b")), JsonUtil.toMap(item));
        // The string "2" is coerced to the Integer 2 along with the real number.
        Map<String, Integer> ints = JsonUtil.fromJsonObject("{\"a\":1,\"b\":\"2\"}", Integer.class);
        assertEquals(Map.of("a", 1, "b", 2), ints);
        // The raw Map class plus key and value types turn the inner map into an Item.
        Map<String, Item> byKey = JsonUtil.fromMap(Map.of("x", Map.of("id", 4)), Map.class, String.class, Item.class);
        assertEquals(4, byKey.get("x").id);
        assertEquals(List.of(1L, 2L), JsonUtil.fromJsonArray("[1,2]", Long.class));
        assertEquals(List.of(List.of(1), List.of()),
                JsonUtil.fromJson(new StringReader("[[1],[]]"), new TypeReference<List<List<Integer>>>() {
                }));
        assertEquals(3, JsonUtil.fromJson(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)),
                Item.class).id);

        assertEquals(2, JsonUtil.toJsonTree(json).get("tags").size());
        // A fractional number is truncated, 3.9 giving 3.
        assertEquals(3, JsonUtil.getInt("{\"a\":3.9}", "a"));
        assertEquals(12345678901L, JsonUtil.getLong("{\"a\":12345678901}", "a"));
        // An integer node is widened, 2 giving 2.0.
        assertEquals(2.0, JsonUtil.getDouble("{\"a\":2}", "a"));
        assertEquals("x", JsonUtil.getString("{\"a\":\"x\"}", "a"));
        assertEquals(true, JsonUtil.getBoolean("{\"a\":true}", "a"));
    }

    @Test
    void badInputGivesNullOrFalse(@TempDir Path dir) {
        assertNull(JsonUtil.fromJson("{a", Item.class));
        // A JSON object cannot bind to String, so the result is null.
        assertNull(JsonUtil.fromJson("{}", String.class));
        assertNull(JsonUtil.fromJsonArray("{\"a\":1}", Long.class));
        assertNull(JsonUtil.fromJsonObject("[1]"));
        // A missing file gives null, not an exception.
        assertNull(JsonUtil.fromJson(new File(dir.toFile(), "missing.json"), Item.class));
        // wrapping a lone value needs OneOrManyDeserializer on a property
        assertNull(JsonUtil.fromJson("5", new TypeReference<List<Integer>>() {
        }));
        // Malformed text gives no tree instead of throwing.
        assertNull(JsonUtil.toJsonTree("{"));

        // typed getters take only their own JSON kind
        assertNull(JsonUtil.getString("{\"a\":5}", "a"));
        // The string "5" is not an int node, so getInt gives null instead of parsing it.
        assertNull(JsonUtil.getInt("{\"a\":\"5\"}", "a"));
        assertNull(JsonUtil.getBoolean("{\"a\":\"true\"}", "a"));
        // The root is an array, so there is no field a to look up.
        assertNull(JsonUtil.getLong("[1]", "a"));
        // A missing key gives null.
        assertNull(JsonUtil.getDouble("{\"b\":1}", "a"));
        assertNull(JsonUtil.getInt("{", "a"));

        assertNull(JsonUtil.toJson(new Broken()));
        assertNull(JsonUtil.toJsonBytes(new Broken()));
        // The parent directory does not exist, so the write fails and returns false.
        assertFalse(JsonUtil.writeJson(new Item(), new File(dir.toFile(), "no/such/dir.json")));
        // java.time needs the jsr310 module, which is not registered
        assertThrows(IllegalArgumentException.class, () -> JsonUtil.toMap(new Dated()));
    }
}
