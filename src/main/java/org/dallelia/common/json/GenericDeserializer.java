/*
 * Jackson calls createContextual for each property; it resolves the declared type against the
 * annotation and returns a new instance carrying that JavaType and zone, while the no-arg instance
 * keeps a null type. deserialize reads the value as a tree, hands anything whose element type is
 * neither Date nor LocalDateTime back to Jackson, and builds time values itself through readTime,
 * one element at a time for arrays and collections.
 */
package org.dallelia.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.lang.reflect.Array;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Date;

import org.dallelia.common.util.DateUtil;

/**
 * Reads a property annotated with {@link GenericDeserialize} as its declared type, where
 * componentType stands in for an erased (Object) element or value type: List&lt;?&gt; becomes
 * List&lt;componentType&gt;, Object[] becomes componentType[] and Object becomes componentType.
 * Date and LocalDateTime values are read from epoch milliseconds or "yyyy-MM-dd HH:mm:ss" text
 * in the annotation's zone.
 */
public class GenericDeserializer extends JsonDeserializer<Object>
        implements ContextualDeserializer {
    /**
     * Null until createContextual binds a property.
     */
    private JavaType type;
    /**
     * The annotation's zone; readTime uses it to turn epoch milliseconds into a LocalDateTime and
     * zoneless text into a Date.
     */
    private ZoneId zoneId;

    @Override
    public Object deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException {
        JsonNode tree = p.readValueAsTree();
        // For arrays and collection-like types the time check looks at the element type, not the
        // container.
        boolean container = type.isArrayType() || type.isCollectionLikeType();
        Class<?> elementClass = (container ? type.getContentType() : type).getRawClass();
        if (elementClass != Date.class && elementClass != LocalDateTime.class) {
            // Other types are bound by Jackson from the tree already read, since the parser has
            // moved past the value.
            return ctxt.readTreeAsValue(tree, type);
        }
        if (!container) return readTime(tree, elementClass);

        int n = tree.size();
        if (type.isArrayType()) {
            Object array = Array.newInstance(elementClass, n);
            for (int i = 0; i < n; i++) {
                Array.set(array, i, readTime(tree.get(i), elementClass));
            }
            return array;
        }
        // An empty array gives the collection class Jackson would pick, e.g. ArrayList for List.
        @SuppressWarnings("unchecked")
        Collection<Object> collection = (Collection<Object>) ctxt.readTreeAsValue(
                ctxt.getNodeFactory().arrayNode(), type);
        for (JsonNode node : tree) {
            collection.add(readTime(node, elementClass));
        }
        return collection;
    }

    private Object readTime(JsonNode node, Class<?> clazz) {
        if (node.isNull()) return null;
        if (node.isNumber()) {
            // A Date ignores the zone, while a LocalDateTime shows the instant's wall-clock time
            // in zoneId, e.g. 0 in zone UTC+2 gives 02:00.
            Instant instant = Instant.ofEpochMilli(node.asLong());
            return clazz == Date.class ? Date.from(instant) : LocalDateTime.ofInstant(instant, zoneId);
        }
        // Any other node is read through its text; LocalDateTime.parse inside throws
        // DateTimeParseException if it fits neither accepted form.
        LocalDateTime time = DateUtil.parseLocalDateTime(node.asText());
        return clazz == Date.class ? Date.from(time.atZone(zoneId).toInstant()) : time;
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt,
                                                BeanProperty property) {
        // With no property there is no annotation to read, so this instance is returned unchanged.
        if (property == null) return this;

        GenericDeserialize annotation = property.getAnnotation(GenericDeserialize.class);
        Class<?> componentType = annotation.componentType();
        JavaType declared = property.getType();
        TypeFactory typeFactory = ctxt.getTypeFactory();
        JavaType javaType;
        // Only an Object element is replaced: with componentType Date, Object[] becomes Date[] and
        // List<Object> becomes List<Date> on the same raw class; String[] or List<String> fall
        // through to the declared type.
        if (declared.isArrayType() && declared.getContentType().hasRawClass(Object.class)) {
            javaType = typeFactory.constructArrayType(componentType);
        } else if (declared.isCollectionLikeType()
                && declared.getContentType().hasRawClass(Object.class)) {
            javaType = typeFactory.constructCollectionLikeType(declared.getRawClass(), componentType);
        } else if (declared.hasRawClass(Object.class)) {
            javaType = typeFactory.constructType(componentType);
        } else {
            javaType = declared;
        }
        // ZoneId.of throws DateTimeException for an unknown or malformed zone id.
        return new GenericDeserializer(javaType, ZoneId.of(annotation.zoneId()));
    }

    public GenericDeserializer() {
    }

    GenericDeserializer(JavaType type, ZoneId zoneId) {
        this.type = type;
        this.zoneId = zoneId;
    }
}
