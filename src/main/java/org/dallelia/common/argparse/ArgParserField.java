package org.dallelia.common.argparse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specify a set of {@link TypeArgParser} related properties for a field
 *
 * @see TypeArgParser
 * @see ArgParserType
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ArgParserField {

    /**
     * An empty array is the default, so the annotation may omit names entirely.
     */
    String[] value() default {};

    boolean firstChar() default false;

    boolean ignored() default false;

    /**
     * A negative position, the default -1, leaves the field without a fixed index.
     */
    int position() default -1;

    boolean positions() default false;

    boolean nested() default false;

    /**
     * Prefix and suffix default to empty strings.
     */
    String nestedPrefix() default "";

    String nestedSuffix() default "";

    String helpParam() default "";

    String helpDesc() default "";
}
