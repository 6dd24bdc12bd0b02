/*
 * Marks a generator method so it can be found at runtime; value lists the SQL type names it serves
 * and is empty by default.
 */
package org.dallelia.common.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SqlValueRegister {
    String[] value() default {};
}
