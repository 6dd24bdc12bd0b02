/*
 * Wraps one shared Jackson ObjectMapper in static helpers that turn beans, maps, and JSON text,
 * bytes, files, URLs, readers and streams into one another. The mapper is set up once to ignore
 * unknown JSON properties and to allow empty beans. The registerModules, configure and
 * useFieldVisibilityOnly methods change that same instance, so they affect every later call from
 * any caller. Read and write helpers catch Jackson's checked exceptions and report failure as null
 * or false. The typed getters parse text into a tree through toJsonTree and then accept a member
 * only when its JSON kind matches.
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

/**
 * Common Class for Json Util
 */
public final class JsonUtil {
    private JsonUtil() {

    }

    /**
     * Single mapper used by every helper and every thread; Jackson mappers can be shared once
     * configured, but the mutators below change behaviour for all callers at once.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        // Without this, serializing an object with no detectable properties throws instead of
        // producing {}.
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Members with no matching Java property are skipped instead of failing the read, so
        // {"a":1,"extra":2} still fills a.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    public static void findAndRegisterModules() {
        // Jackson discovers modules on the classpath through ServiceLoader and registers each
        // found one on the shared mapper.
        registerModules(ObjectMapper.findModules());
    }

    public static void registerModules(Iterable<? extends Module> modules) {
        objectMapper.registerModules(modules);
    }

    public static void configure(Consumer<ObjectMapper> configurator) {
        // The callback receives the shared mapper itself, so any setting it changes is global and
        // stays in force.
        configurator.accept(objectMapper);
    }

    public static void useFieldVisibilityOnly() {
        // Starts from the current default checker and only overrides these four kinds, so fields
        // of any access level are used and getters, setters and creators are ignored; is-getters
        // keep their existing setting.
        objectMapper.setVisibility(objectMapper.getSerializationConfig()
                .getDefaultVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
    }

    public static <T> Map<String, Object> toMap(T bean) {
        // The anonymous TypeReference subclass keeps Map<String, Object> at runtime; nested beans
        // come back as nested maps and lists keyed by property name.
        return objectMapper.convertValue(bean, new TypeReference<Map<String, Object>>() {
        });
    }

    public static <T> T fromMap(Map<?, ?> map, Class<?> genericClass,
                                Class<?>... parameterTypes) {
        // Targets genericClass parameterised by the given types, e.g. (Box.class, Foo.class) means
        // Box<Foo>, and the result is cast unchecked to the caller's T; convertValue failures are
        // not caught and surface as IllegalArgumentException.
        return objectMapper
                .convertValue(map, getGenericType(genericClass, parameterTypes));
    }

    /**
     * returns null if the json can't be read as the given class,
     * i.e. calling {@code fromJson("{}",String.class)}  will return a `null`
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Parse and mapping errors are subclasses of IOException, so all of them become null here;
        // null is also the result of a JSON null literal, so the two cases can't be told apart.
        try {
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

    /**
     * A missing or unreadable file also returns null, just like malformed content.
     */
    public static <T> T fromJson(File file, Class<T> clazz) {
        try {
            return objectMapper.readValue(file, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Jackson opens the URL itself; connection errors are IOExceptions and give null.
     */
    public static <T> T fromJson(URL url, Class<T> clazz) {
        try {
            return objectMapper.readValue(url, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * By default Jackson closes the reader once it has read the value, so the caller shouldn't
     * expect to read more from it.
     */
    public static <T> T fromJson(Reader reader, Class<T> clazz) {
        try {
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

    /**
     * The TypeReference overloads keep generic arguments, e.g. new TypeReference<List<Foo>>(){}
     * yields Foo elements instead of maps.
     */
    public static <T> T fromJson(String json, TypeReference<T> clazz) {
        try {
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

    /**
     * if a json string is a list, use {@link #fromJsonArray} instead.
     *
     * <p> also if a json string has generic type, {@link #fromJson} will not
     * be useful, then please use {@link #fromMap}
     */
    public static Map<String, Object> fromJsonObject(String json) {
        // With the raw Map.class Jackson builds a LinkedHashMap whose values are nested maps,
        // lists, strings, numbers, booleans or null; a top-level array can't map to a Map and
        // yields null.
        return fromJson(json, Map.class);
    }

    public static Map<String, Object> fromJsonObject(byte[] json) {
        return fromJson(json, Map.class);
    }

    public static <V> Map<String, V> fromJsonObject(String json, Class<V> valueType) {
        try {
            // Each value is converted to valueType, e.g. {"a":{"x":1}} with Foo.class gives a Foo
            // under key "a"; any value that fails conversion makes the whole result null.
            JavaType javaType = getGenericType(Map.class, String.class, valueType);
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
            JavaType javaType = getGenericType(Map.class, String.class, valueType);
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
            JavaType javaType = getGenericType(Map.class, String.class, valueType);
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
            JavaType javaType = getGenericType(Map.class, String.class, valueType);
            return objectMapper.readValue(reader, javaType);
        } catch (IOException e) {
            return null;
        }
    }

    public static <V> Map<String, V> fromJsonObject(InputStream inputStream,
                                                    Class<V> valueType) {
        try {
            JavaType javaType = getGenericType(Map.class, String.class, valueType);
            return objectMapper.readValue(inputStream, javaType);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        try {
            // Targets ArrayList<clazz>; a bare non-array value fails and gives null, unless
            // single-value-as-array acceptance was turned on through configure.
            return objectMapper.readValue(json, getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(byte[] json, Class<T> clazz) {
        try {
            return objectMapper.readValue(json, getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(File file, Class<T> clazz) {
        try {
            return objectMapper.readValue(file, getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(URL url, Class<T> clazz) {
        try {
            return objectMapper.readValue(url, getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(Reader reader, Class<T> clazz) {
        try {
            return objectMapper.readValue(reader, getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(InputStream inputStream, Class<T> clazz) {
        try {
            return objectMapper
                    .readValue(inputStream, getGenericType(ArrayList.class, clazz));
        } catch (IOException e) {
            return null;
        }
    }

    public static String toJsonWithPretty(Object bean) {
        try {
            // Same output as toJson but indented over several lines; null on failure.
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(bean);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public static String toJson(Object bean) {
        try {
            // A null bean is written as the text null rather than returning null.
            return objectMapper.writeValueAsString(bean);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public static byte[] toJsonBytes(Object bean) {
        try {
            // Bytes are UTF-8 encoded JSON.
            return objectMapper.writeValueAsBytes(bean);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public static boolean writeJsonWithPretty(Object bean, File file) {
        try {
            // Creates or overwrites the file; a failure partway through can leave a partly written
            // file while the method returns false.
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
            // By default Jackson closes the writer after writing, so it can't take further output.
            objectMapper.writeValue(writer, bean);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeJson(Object bean, OutputStream outputStream) {
        try {
            // The stream is closed after writing under Jackson's default settings as well.
            objectMapper.writeValue(outputStream, bean);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static JsonNode toJsonTree(String json) {
        try {
            // readTree for a String only declares JsonProcessingException, which is why this
            // overload catches that narrower type.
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
        // Unparseable text makes toJsonTree return null, which the tree overload turns into null
        // too.
        return getInt(toJsonTree(json), memberName);
    }

    public static Integer getInt(JsonNode tree, String memberName) {
        // Only an object root is searched; an array or scalar root, or a missing member, gives
        // null.
        if (tree != null && tree.isObject()) {
            JsonNode member = tree.get(memberName);
            // The member must be a JSON number; asInt drops any fraction, so 3.9 gives 3, while
            // the string "5" or a JSON null gives null.
            if (member != null && member.isNumber()) return member.asInt();
        }
        return null;
    }

    public static Long getLong(String json, String memberName) {
        return getLong(toJsonTree(json), memberName);
    }

    public static Long getLong(JsonNode tree, String memberName) {
        if (tree != null && tree.isObject()) {
            JsonNode member = tree.get(memberName);
            // As with getInt, a fractional number is truncated, and non-numbers give null.
            if (member != null && member.isNumber()) return member.asLong();
        }
        return null;
    }

    public static Double getDouble(String json, String memberName) {
        return getDouble(toJsonTree(json), memberName);
    }

    public static Double getDouble(JsonNode tree, String memberName) {
        if (tree != null && tree.isObject()) {
            JsonNode member = tree.get(memberName);
            // Integers beyond double precision come back rounded, e.g. 9007199254740993 reads as
            // 9007199254740992.
            if (member != null && member.isNumber()) return member.asDouble();
        }
        return null;
    }

    public static String getString(String json, String memberName) {
        return getString(toJsonTree(json), memberName);
    }

    public static String getString(JsonNode tree, String memberName) {
        if (tree != null && tree.isObject()) {
            JsonNode member = tree.get(memberName);
            // Only a JSON string counts; the number 5 gives null, not "5".
            if (member != null && member.isTextual()) return member.asText();
        }
        return null;
    }

    public static Boolean getBoolean(String json, String memberName) {
        return getBoolean(toJsonTree(json), memberName);
    }

    public static Boolean getBoolean(JsonNode tree, String memberName) {
        if (tree != null && tree.isObject()) {
            JsonNode member = tree.get(memberName);
            // Only the literals true and false count; the string "true" gives null.
            if (member != null && member.isBoolean()) return member.asBoolean();
        }
        return null;
    }

    public static JavaType getGenericType(Class<?> genericClass,
                                     Class<?>... parameterTypes) {
        // The number of parameterTypes must equal genericClass's type variables, otherwise Jackson
        // throws IllegalArgumentException; e.g. (Map.class, String.class, Foo.class) builds
        // Map<String, Foo>.
        return objectMapper.getTypeFactory()
                .constructParametricType(genericClass, parameterTypes);
    }

}
