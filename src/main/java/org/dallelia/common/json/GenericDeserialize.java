/*
 * Composite annotation that applies @JsonDeserialize with GenericDeserializer and carries a
 * component type and zone id, defaulting to Object and Asia/Shanghai, kept at runtime.
 */
package org.dallelia.common.json;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotationsInside
@JsonDeserialize(using = GenericDeserializer.class)
public @interface GenericDeserialize {

    Class<?> componentType() default Object.class;

    String zoneId() default "Asia/Shanghai";
}
