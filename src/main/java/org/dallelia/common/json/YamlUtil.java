/*
 * A static facade over one shared Jackson mapper, created by class name as the YAML mapper, that
 * reads YAML text into beans, maps, lists or trees and writes beans back as YAML. Every read and
 * write method delegates to that single mapper. Each one turns an IOException into null, or into
 * false for the write-to-target methods, so callers see only null and never the cause. The
 * configuration methods change that same mapper for every caller and every thread, so they belong
 * at startup, before the first read or write. The getX helpers parse text into a tree and pull one
 * typed member from its root object.
 */
package org.dallelia.common.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.dallelia.common.util.ReflectUtil;

public final class YamlUtil {
    private YamlUtil() {
    }

    /**
     * Declared before the static block so it is already assigned when the block configures it,
     * because static initializers run in textual order.
     */
    private static final ObjectMapper objectMapper = ReflectUtil.newInstance(
            "com.fasterxml.jackson.dataformat.yaml.YAMLMapper");
    static {
        // Beans with no serializable properties are written as an empty mapping instead of
        // throwing.
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Input keys that match no property are ignored rather than failing the read, so every
        // fromJson variant tolerates extra keys.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    public static void findAndRegisterModules() {
        // Registers every module Jackson finds through the service loader on the classpath. The
        // mapper is shared, so call this before the first read or write.
        registerModules(ObjectMapper.findModules());
    }

    public static void registerModules(Iterable<? extends Module> modules) {
        objectMapper.registerModules(modules);
    }

    public static void configure(Consumer<ObjectMapper> configurator) {
        // Hands the live shared mapper to the callback, so any change it makes applies to every
        // later call of every method here.
        configurator.accept(objectMapper);
    }

    public static void useFieldVisibilityOnly() {
        // Afterwards, fields of any visibility become properties, and getters, setters and
        // creators are no longer auto-detected. Is-getter visibility is left as it was.
        objectMapper.setVisibility(objectMapper.getSerializationConfig()
                .getDefaultVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
    }

    public static <T> Map<String, Object> toMap(T bean) {
        // Converts in memory without producing text, so the keys are the property names the
        // mapper's visibility rules select, and nested beans become nested maps.
        return objectMapper.convertValue(bean, new TypeReference<Map<String, Object>>() {});
    }

    public static <T> T fromMap(Map<?, ?> map, Class<?> genericClass,
                                Class<?>... parameterTypes) {
        // The target type is whatever JsonUtil.getGenericType builds from genericClass and
        // parameterTypes, and T is not checked against it. Unlike the read methods, a failed
        // conversion is not caught: convertValue throws IllegalArgumentException.
        return objectMapper.convertValue(map, JsonUtil.getGenericType(genericClass, parameterTypes));
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Any parse or mapping error, including a value of the wrong type, comes back as null,
            // because JsonProcessingException is a subtype of IOException.
            return objectMapper.readValue(json, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(byte[] json, Class<T> clazz) {
        try {
            return objectMapper.readValue(json, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(File file, Class<T> clazz) {
        try {
            // A missing or unreadable file also gives null.
            return objectMapper.readValue(file, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(URL url, Class<T> clazz) {
        try {
            // Jackson opens the URL itself, so connection failures also give null.
            return objectMapper.readValue(url, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(Reader reader, Class<T> clazz) {
        try {
            // With Jackson's default AUTO_CLOSE_SOURCE setting, the reader is closed once parsing
            // ends.
            return objectMapper.readValue(reader, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(InputStream inputStream, Class<T> clazz) {
        try {
            return objectMapper.readValue(inputStream, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeReference<T> clazz) {
        try {
            // The TypeReference keeps its generic arguments. For example, new
            // TypeReference<List<Foo>>(){} yields Foo beans rather than maps.
            return objectMapper.readValue(json, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(byte[] json, TypeReference<T> clazz) {
        try {
            return objectMapper.readValue(json, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(File file, TypeReference<T> clazz) {
        try {
            return objectMapper.readValue(file, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(URL url, TypeReference<T> clazz) {
        try {
            return objectMapper.readValue(url, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(Reader reader, TypeReference<T> clazz) {
        try {
            return objectMapper.readValue(reader, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(InputStream inputStream, TypeReference<T> clazz) {
        try {
            return objectMapper.readValue(inputStream, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static Map<String, Object> fromJsonObject(String json) {
        // With raw Map.class, values stay untyped: mappings come back as maps, sequences as lists
        // and scalars as plain Java values. A root that is not a mapping fails and gives null.
        return fromJson(json, Map.class);
    }

    public static Map<String, Object> fromJsonObject(byte[] json) {
        return fromJson(json, Map.class);
    }

    public static <V> Map<String, V> fromJsonObject(String json, Class<V> valueType) {
        try {
            // Keys are bound as String and values to valueType, so a single value that does not
            // fit valueType makes the whole read return null.
            JavaType javaType = JsonUtil.getGenericType(Map.class, String.class, valueType);
            return objectMapper.readValue(json, javaType);
        } catch (IOException e) {
            return null;
        }
    }

    public static Map<String, Object> fromJsonObject(File file) {
        return fromJson(file, Map.class);
    }

    public static <V> Map<String, V> fromJsonObject(File file, Class<V> valueType) {
        try {
            JavaType javaType = JsonUtil.getGenericType(Map.class, String.class, valueType);
            return objectMapper.readValue(file, javaType);
        } catch (IOException e) {
            return null;
        }
    }

    public static Map<String, Object> fromJsonObject(URL url) {
        return fromJson(url, Map.class);
    }

    public static <V> Map<String, V> fromJsonObject(URL url, Class<V> valueType) {
        try {
            JavaType javaType = JsonUtil.getGenericType(Map.class, String.class, valueType);
            return objectMapper.readValue(url, javaType);
        } catch (IOException e) {
            return null;
        }
    }

    public static Map<String, Object> fromJsonObject(Reader reader) {
        return fromJson(reader, Map.class);
    }

    public static <V> Map<String, V> fromJsonObject(Reader reader, Class<V> valueType) {
        try {
            JavaType javaType = JsonUtil.getGenericType(Map.class, String.class, valueType);
            return objectMapper.readValue(reader, javaType);
        } catch (IOException e) {
            return null;
        }
    }

    public static <V> Map<String, V> fromJsonObject(InputStream inputStream, Class<V> valueType) {
        try {
            JavaType javaType = JsonUtil.getGenericType(Map.class, String.class, valueType);
            return objectMapper.readValue(inputStream, javaType);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        try {
            // Each element is bound to clazz inside an ArrayList. With default settings, a root
            // that is a mapping rather than a sequence fails and returns null.
            return objectMapper.readValue(json, JsonUtil.getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(byte[] json, Class<T> clazz) {
        try {
            return objectMapper.readValue(json, JsonUtil.getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(File file, Class<T> clazz) {
        try {
            return objectMapper.readValue(file, JsonUtil.getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(URL url, Class<T> clazz) {
        try {
            return objectMapper.readValue(url, JsonUtil.getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(Reader reader, Class<T> clazz) {
        try {
            return objectMapper.readValue(reader, JsonUtil.getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(InputStream inputStream, Class<T> clazz) {
        try {
            return objectMapper.readValue(inputStream, JsonUtil.getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static String toJsonWithPretty(Object bean) {
        try {
            // A new pretty-printing writer is made for each call, so the shared mapper's own
            // settings stay unchanged.
            return objectMapper.writerWithDefaultPrettyPrinter()
                    .writeValueAsString(bean);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public static String toJson(Object bean) {
        try {
            return objectMapper.writeValueAsString(bean);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public static byte[] toJsonBytes(Object bean) {
        try {
            // Jackson encodes byte output as UTF-8.
            return objectMapper.writeValueAsBytes(bean);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public static boolean writeJsonWithPretty(Object bean, File file) {
        try {
            // The file is created or overwritten. Any I/O or serialization error returns false.
            objectMapper.writerWithDefaultPrettyPrinter().writeValue(file, bean);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeJson(Object bean, File file) {
        try {
            objectMapper.writeValue(file, bean);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeJson(Object bean, Writer writer) {
        try {
            // Unless AUTO_CLOSE_TARGET is turned off through configure, Jackson closes the writer
            // after writing, so the caller cannot append to it afterwards.
            objectMapper.writeValue(writer, bean);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeJson(Object bean, OutputStream outputStream) {
        try {
            objectMapper.writeValue(outputStream, bean);
            // The same AUTO_CLOSE_TARGET rule applies to the stream.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static JsonNode toJsonTree(String json) {
        try {
            // readTree(String) declares only JsonProcessingException, which is why the catch here
            // is narrower than in the other overloads.
            return objectMapper.readTree(json);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public static JsonNode toJsonTree(byte[] json) {
        try {
            return objectMapper.readTree(json);
        } catch (IOException e) {
            return null;
        }
    }

    public static JsonNode toJsonTree(File file) {
        try {
            return objectMapper.readTree(file);
        } catch (IOException e) {
            return null;
        }
    }

    public static JsonNode toJsonTree(URL url) {
        try {
            return objectMapper.readTree(url);
        } catch (IOException e) {
            return null;
        }
    }

    public static JsonNode toJsonTree(Reader reader) {
        try {
            return objectMapper.readTree(reader);
        } catch (IOException e) {
            return null;
        }
    }

    public static JsonNode toJsonTree(InputStream inputStream) {
        try {
            return objectMapper.readTree(inputStream);
        } catch (IOException e) {
            return null;
        }
    }

    public static Integer getInt(String json, String memberName) {
        // If parsing fails, toJsonTree returns null, and the tree overload below then returns null
        // as well.
        return getInt(toJsonTree(json), memberName);
    }

    public static Integer getInt(JsonNode tree, String memberName) {
        // Only a root that is an object is searched; a scalar or sequence root gives null.
        if (tree == null || !tree.isObject()) return null;
        JsonNode member = tree.get(memberName);
        // Only numeric nodes qualify, so a quoted "5" gives null. A fractional number is narrowed
        // by asInt, so 3.9 becomes 3.
        if (member != null && member.isNumber()) {
            return member.asInt();
        }
        return null;
    }

    public static Long getLong(String json, String memberName) {
        return getLong(toJsonTree(json), memberName);
    }

    public static Long getLong(JsonNode tree, String memberName) {
        if (tree == null || !tree.isObject()) return null;
        JsonNode member = tree.get(memberName);
        if (member != null && member.isNumber()) {
            // The same rules as getInt apply, with narrowing to long instead of int.
            return member.asLong();
        }
        return null;
    }

    public static Double getDouble(String json, String memberName) {
        return getDouble(toJsonTree(json), memberName);
    }

    public static Double getDouble(JsonNode tree, String memberName) {
        if (tree == null || !tree.isObject()) return null;
        JsonNode member = tree.get(memberName);
        if (member != null && member.isNumber()) {
            // Any numeric node converts, so the integer 7 returns 7.0.
            return member.asDouble();
        }
        return null;
    }

    public static String getString(String json, String memberName) {
        return getString(toJsonTree(json), memberName);
    }

    public static String getString(JsonNode tree, String memberName) {
        if (tree == null || !tree.isObject()) return null;
        JsonNode member = tree.get(memberName);
        // Only textual nodes count: a number or boolean member gives null rather than its text.
        if (member != null && member.isTextual()) {
            return member.asText();
        }
        return null;
    }

    public static Boolean getBoolean(String json, String memberName) {
        return getBoolean(toJsonTree(json), memberName);
    }

    public static Boolean getBoolean(JsonNode tree, String memberName) {
        if (tree == null || !tree.isObject()) return null;
        JsonNode member = tree.get(memberName);
        // Only true boolean nodes count, so the string "true" gives null.
        if (member != null && member.isBoolean()) {
            return member.asBoolean();
        }
        return null;
    }

}
