package org.dallelia.common.argparse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specify a set of {@link TypeArgParser} related properties to a class type
 *
 * @see TypeArgParser
 * @see ArgParserField
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ArgParserType {

    /**
     * Defaults to true, unlike every other boolean flag here, which defaults to false.
     */
    boolean hyphen() default true;

    boolean firstChar() default false;

    boolean allProperties() default false;

    String[] ignoreProperties() default {};

    boolean allNested() default false;

    String helpHeader() default "";

    String helpFooter() default "";

    /**
     * The default -1 is below any real width.
     */
    int helpIdentWidth() default -1;

    Class<?>[] subcommands() default {};

    String[] command() default {};

    String commandDesc() default "";
}
