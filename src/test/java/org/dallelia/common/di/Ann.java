/*
 * Declares the runtime-retained annotations that the injection tests register with
 * InjectionFactory; runtime retention lets the factory read them through reflection.
 */
package org.dallelia.common.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotations the tests map into InjectionFactory.
 */
public interface Ann {

    @Retention(RetentionPolicy.RUNTIME)
    @interface Res {
        /**
         * The default empty value gives the bean no explicit name.
         */
        String value() default "";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface Inj {
        String value() default "";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface Post {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface MyMock {
        String value() default "";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface MySpy {
    }
}
