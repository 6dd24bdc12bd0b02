/*
 * Wraps one shared Jackson XmlMapper behind static helpers that convert between Java objects and
 * XML-formatted text, bytes, files, URLs, readers, streams, maps and JsonNode trees. The mapper is
 * built once when the class loads and given two lenient settings in the static block. After that,
 * the registration and configure helpers can change it. Every read, write and lookup method goes
 * through that same instance, so such changes reach all later callers in the program. Readers and
 * writers never throw checked I/O errors: a failure becomes null or false. The get helpers sit on
 * top of the tree readers and pull one typed member out of a parsed object.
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

import lombok.extern.slf4j.Slf4j;
import org.dallelia.common.util.ReflectUtil;

/**
 * on JacksonXml, aka: jackson-dataformat-xml<br>
 * 可以参考 {@link JsonUtil}
 *
 */
@Slf4j
public final class XmlUtil {

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private XmlUtil() {
    }

    /**
     * The mapper class is named by a string and created through ReflectUtil.newInstance, so this
     * source has no compile-time reference to the XML dataformat type. It is held as a plain
     * ObjectMapper, and every method below relies on it being non-null once the class is
     * initialised.
     */
    private static final ObjectMapper objectMapper =
            ReflectUtil.newInstance("com.fasterxml.jackson.dataformat.xml.XmlMapper");

    static {
        // Lets a bean with no detectable properties be written as an empty element instead of
        // failing the write.
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Input elements that match no property of the target type are skipped, rather than making
        // the whole read fail and return null.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // 一些特殊的configuration，需要调用 configure(Consumer<ObjectMapper> configurator) 进行处理。或者手动再拿到ObjectMapper进行配置
    }

    /**
     * 懒得置顶的依赖可以用这个方法 <br>
     * It is usually safe to call this method and not worry about overriding Jackson components manually.
     * Few modules should depend on other modules (there are exceptions like Hibernate).
     */
    public static void findAndRegisterModules() {
        // ObjectMapper.findModules uses the Java ServiceLoader to collect modules declared on the
        // classpath. They are then added to the shared mapper like any other registration.
        registerModules(ObjectMapper.findModules());
    }

    /**
     * Registers the given modules on the shared mapper. Because the mapper is static, the added
     * serializers and deserializers apply to every caller, so this is best done at startup before
     * reads and writes begin.
     */
    public static void registerModules(Iterable<? extends Module> modules) {
        objectMapper.registerModules(modules);
    }

    /**
     * Hands the live shared mapper to the callback for settings not exposed here. Whatever the
     * callback changes persists for all later calls, not just the caller's own.
     */
    public static void configure(Consumer<ObjectMapper> configurator) {
        configurator.accept(objectMapper);
    }

    /**
     * 对象属性注解另外两种方式
     * <br>1. 配置objectMapper
     * <br>2. lombok配置类注解
     * <pre>
     * {@code
     * @FieldDefaults(level = AccessLevel.PRIVATE)
     * @Data
     * class X {
     *     String a;
     *
     *     @Accessors(fluent = true)
     *     String b;
     *     String c;
     *
     *     public String getC() {
     *         return c + "c";
     *     }
     * }
     * }
     * </pre>
     *
     * @see com.fasterxml.jackson.annotation.JsonAutoDetect
     */
    public static void useFieldVisibilityOnly() {
        // Replaces the default visibility checker: fields of any access level are detected, while
        // getters, setters and creators are ignored. In the javadoc example, getC() is no longer
        // used, so a field c holding "x" is written as "x" rather than "xc". Field b is written
        // from its field even though its accessors are fluent.
        objectMapper.setVisibility(objectMapper.getSerializationConfig()
                .getDefaultVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
    }

    /**
     * convertValue runs the bean through the mapper's own serialization and back into a map. The
     * keys and values therefore follow the current visibility and module settings rather than a
     * raw reflection of the fields.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, Object> toMap(T bean) {
        return objectMapper.convertValue(bean, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * The target type is the JavaType that JsonUtil.getGenericType builds from the raw class and
     * its type arguments. The caller's T is not checked against it, so a mismatch surfaces only as
     * a ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromMap(Map<?, ?> map, Class<?> genericClass,
                                Class<?>... parameterTypes) {
        return objectMapper.convertValue(
                map, JsonUtil.getGenericType(genericClass, parameterTypes));
    }

    /**
     * Parses the input with the XML mapper into clazz. An IOException, which includes malformed
     * input and conversion errors, yields null instead of propagating, so callers must null-check
     * the result. The other Class-based overloads below follow the same contract for their source
     * types.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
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

    public static <T> T fromJson(File file, Class<T> clazz) {
        try {
            return objectMapper.readValue(file, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T fromJson(URL url, Class<T> clazz) {
        try {
            return objectMapper.readValue(url, clazz);
        } catch (IOException e) {
            return null;
        }
    }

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
     * The TypeReference overloads keep generic arguments. For example, new
     * TypeReference<List<Foo>>(){} gives a list of Foo rather than a list of maps. Failure again
     * yields null.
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
     * Passing raw Map.class lets Jackson choose the map and value types itself. The result is
     * handed back as Map<String, Object> through an unchecked conversion.
     */
    public static Map<String, Object> fromJsonObject(String json) {
        return fromJson(json, Map.class);
    }

    public static Map<String, Object> fromJsonObject(byte[] json) {
        return fromJson(json, Map.class);
    }

    /**
     * Builds Map<String, V> through JsonUtil.getGenericType so each value is converted to
     * valueType. A value that cannot be converted makes the whole read return null rather than a
     * partial map.
     */
    public static <V> Map<String, V> fromJsonObject(String json, Class<V> valueType) {
        try {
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

    /**
     * The element type is wrapped in ArrayList, so a successful read returns an ArrayList whose
     * items are converted to clazz. Any parse or conversion error gives null.
     */
    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        try {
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

    /**
     * writerWithDefaultPrettyPrinter returns a separate writer for this call, so indentation does
     * not leak into the shared mapper's other output. A serialization failure returns null.
     */
    public static String toJsonWithPretty(Object bean) {
        try {
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(bean);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /**
     * Returns null, not an exception, when the bean cannot be serialized.
     */
    public static String toJson(Object bean) {
        try {
            return objectMapper.writeValueAsString(bean);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /**
     * Same contract as toJson, but the mapper produces the output bytes directly, with no
     * intermediate String.
     */
    public static byte[] toJsonBytes(Object bean) {
        try {
            return objectMapper.writeValueAsBytes(bean);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /**
     * Returns true once writeValue finishes and false on any IOException. IOException covers both
     * file access problems and serialization errors, because JsonProcessingException is a subtype
     * of it.
     */
    public static boolean writeJsonWithPretty(Object bean, File file) {
        try {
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

    /**
     * The Writer and stream overloads share the boolean contract: true after writeValue returns,
     * false on any IOException.
     */
    public static boolean writeJson(Object bean, Writer writer) {
        try {
            objectMapper.writeValue(writer, bean);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeJson(Object bean, OutputStream outputStream) {
        try {
            objectMapper.writeValue(outputStream, bean);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * readTree(String) declares only JsonProcessingException, which is why this overload catches
     * the narrower type. The other tree readers also face plain I/O errors and catch IOException.
     */
    public static JsonNode toJsonTree(String json) {
        try {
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

    /**
     * Parses the whole text into a tree and delegates. Malformed input therefore reaches the tree
     * overload as null, and the result is null.
     */
    public static Integer getInt(String json, String memberName) {
        return getInt(toJsonTree(json), memberName);
    }

    /**
     * Returns a value only when the tree is an object whose named member is a numeric node. A
     * missing member, a non-object root, or a text member such as "5" all give null, not zero.
     * asInt narrows a number node, so 7.9 yields 7.
     */
    public static Integer getInt(JsonNode tree, String memberName) {
        if (tree != null && tree.isObject()) {
            JsonNode member = tree.get(memberName);
            if (member != null && member.isNumber()) {
                return member.asInt();
            }
        }
        return null;
    }

    public static Long getLong(String json, String memberName) {
        return getLong(toJsonTree(json), memberName);
    }

    /**
     * Applies the same checks as getInt, then calls asLong on the numeric node, so 3.5 yields 3.
     */
    public static Long getLong(JsonNode tree, String memberName) {
        if (tree != null && tree.isObject()) {
            JsonNode member = tree.get(memberName);
            if (member != null && member.isNumber()) {
                return member.asLong();
            }
        }
        return null;
    }

    public static Double getDouble(String json, String memberName) {
        return getDouble(toJsonTree(json), memberName);
    }

    /**
     * Any numeric node qualifies, so an integer member 3 comes back as 3.0.
     */
    public static Double getDouble(JsonNode tree, String memberName) {
        if (tree != null && tree.isObject()) {
            JsonNode member = tree.get(memberName);
            if (member != null && member.isNumber()) {
                return member.asDouble();
            }
        }
        return null;
    }

    public static String getString(String json, String memberName) {
        return getString(toJsonTree(json), memberName);
    }

    /**
     * Only textual nodes count. A numeric member 42 returns null here rather than "42", and a
     * missing member also gives null.
     */
    public static String getString(JsonNode tree, String memberName) {
        if (tree != null && tree.isObject()) {
            JsonNode member = tree.get(memberName);
            if (member != null && member.isTextual()) {
                return member.asText();
            }
        }
        return null;
    }

    public static Boolean getBoolean(String json, String memberName) {
        return getBoolean(toJsonTree(json), memberName);
    }

    /**
     * Only real boolean nodes are accepted; text "true" or the number 1 return null, because
     * asBoolean is reached only after the isBoolean check.
     */
    public static Boolean getBoolean(JsonNode tree, String memberName) {
        if (tree != null && tree.isObject()) {
            JsonNode member = tree.get(memberName);
            if (member != null && member.isBoolean()) {
                return member.asBoolean();
            }
        }
        return null;
    }
}
