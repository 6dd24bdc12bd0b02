/*
 * Runtime-retained annotation with one member of each kind (string, int, boolean array, class,
 * enum), so members written into generated classes can be read back by reflection.
 */
package org.dallelia.common.asm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

@Retention(RetentionPolicy.RUNTIME)
public @interface Gen {
    String value();

    int n() default 0;

    boolean[] flags() default {};

    Class<?> type() default Object.class;

    TimeUnit unit() default TimeUnit.SECONDS;
}
