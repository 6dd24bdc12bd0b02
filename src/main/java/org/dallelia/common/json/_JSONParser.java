package org.dallelia.common.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Reads JSON text into plain Java values: objects become LinkedHashMap, arrays ArrayList, whole
 * numbers Integer, Long or BigInteger, other numbers Double. Comments are skipped, so the output
 * of {@link JSONWithComment} reads back too. The reader is immutable, so one instance serves all
 * threads.
 */
class _JSONParser {
    /**
     * With FAIL_ON_TRAILING_TOKENS, "1 2" is an error instead of being read as just 1.
     */
    private final ObjectReader reader = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS)
            .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS)
            .build()
            .readerFor(Object.class);

    /**
     * @throws IllegalArgumentException if the text is empty, malformed or followed by other data
     */
    Object parse(String json) {
        try {
            return reader.readValue(json);
        } catch (JsonProcessingException e) {
            // The Jackson exception is kept as the cause, so its location details are not lost.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
