/*
 * Jackson deserializer that turns either a comma-joined JSON string or a JSON array into a
 * String[] or a List of strings. createContextual builds a per-property instance carrying the
 * property's raw type, and deserialize uses that type to choose between an array and a list.
 */
package org.dallelia.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommaJoinedStringDeserializer extends JsonDeserializer<Object>
    implements ContextualDeserializer {

  /**
   * Set only through the typed constructor, so the no-argument instance has it null.
   */
  private Class<?> type;

  @Override
  @SuppressWarnings("unchecked")
  public Object deserialize(JsonParser p, DeserializationContext ctxt)
      throws IOException {
    JsonNode node = p.readValueAsTree();
    if (!node.isArray()) {
      String s = node.asText();
      // Example: "a,b" gives {"a","b"} for a String[] property and a mutable ArrayList [a, b]
      // otherwise; String.split drops trailing empty pieces, so "a,b," also yields two elements.
      if (type.equals(String[].class)) {
        return s.split(",");
      } else {
        return new ArrayList<>(Arrays.asList(s.split(",")));
      }
    }

    ArrayNode arrayNode = (ArrayNode) node;
    // Each array element is read with asText, so a number becomes its text form.
    if (type.equals(String[].class)) {
      int n = arrayNode.size();
      String[] strings = new String[n];
      for (int i = 0; i < n; i++) {
        strings[i] = arrayNode.get(i).asText();
      }
      return strings;
    } else {
      List<String> list = new ArrayList<>(arrayNode.size());
      for (JsonNode e : arrayNode) {
        list.add(e.asText());
      }
      return list;
    }
  }

  @Override
  public JsonDeserializer<?> createContextual(DeserializationContext ctxt,
      BeanProperty property) {
    // Without a property, as for a root value, the untyped instance is returned.
    if (property == null) {
      return this;
    }
    Class<?> rawClass = property.getType()
        .getRawClass();
    return new CommaJoinedStringDeserializer(rawClass);
  }

  public CommaJoinedStringDeserializer() {
  }

  public CommaJoinedStringDeserializer(Class<?> type) {
    this.type = type;
  }

}
