package org.dallelia.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;

import java.io.IOException;

/**
 * Reads the value as the field's declared raw type, taken from the property context. A JSON string
 * is read as the JSON text it holds.
 */
public class JsonStringDeserializer extends JsonDeserializer<Object>
    implements ContextualDeserializer {

  private Class<?> type;

  @Override
  public Object deserialize(JsonParser p, DeserializationContext ctxt)
      throws IOException {
    // type is null unless createContextual bound a property.
    if (p.hasToken(JsonToken.VALUE_STRING)) {
      // The string holds the value's JSON text, as JsonStringSerializer writes it.
      return JsonUtil.fromJson(p.getText(), type);
    }
    return ctxt.readValue(p, type);
  }

  @Override
  public JsonDeserializer<?> createContextual(DeserializationContext ctxt,
      BeanProperty property) {
    if (property == null) {
      return this;
    }
    Class<?> rawClass = property.getType()
        .getRawClass();
    return new JsonStringDeserializer(rawClass);
  }

  public JsonStringDeserializer() {
  }

  public JsonStringDeserializer(Class<?> type) {
    this.type = type;
  }
}
