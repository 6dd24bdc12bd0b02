/*
 * Lets a property accept a JSON array or one bare value; a bare value becomes a one-element array,
 * and the result is then mapped to the property's declared type. Jackson calls createContextual
 * per property for a type-bound instance, whose deserialize does the wrapping and conversion.
 */
package org.dallelia.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;

/**
 * Deserializes either a single value or an array of values into the property's type,
 * wrapping a single value into an array first.
 */
public class OneOrManyDeserializer extends JsonDeserializer<Object>
        implements ContextualDeserializer {
    /**
     * Null in the no-argument instance; only instances built by createContextual carry a type.
     */
    private JavaType type;

    @Override
    public Object deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException {
        JsonNode tree = p.readValueAsTree();
        // "a" becomes ["a"]; [1,2] passes through unchanged.
        if (!tree.isArray()) {
            ArrayNode arrayNode = new ArrayNode(ctxt.getNodeFactory());
            arrayNode.add(tree);
            tree = arrayNode;
        }
        return ctxt.readTreeAsValue(tree, type);
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt,
                                                BeanProperty property) {
        // Without a property, as for a root value, the unbound instance is kept and type stays
        // null.
        if (property == null) return this;

        JavaType javaType = property.getType();
        return new OneOrManyDeserializer(javaType);
    }

    public OneOrManyDeserializer() {

    }

    public OneOrManyDeserializer(JavaType type) {
        this.type = type;
    }
}
