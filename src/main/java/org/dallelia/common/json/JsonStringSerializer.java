/*
 * Jackson serializer that writes a value as a JSON string holding its own JSON text from
 * JsonUtil.toJson, the form JsonStringDeserializer reads back.
 */
package org.dallelia.common.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class JsonStringSerializer extends JsonSerializer<Object> {

  @Override
  public void serialize(Object value, JsonGenerator gen,
      SerializerProvider serializers) throws IOException {
    gen.writeString(JsonUtil.toJson(value));
  }
}
