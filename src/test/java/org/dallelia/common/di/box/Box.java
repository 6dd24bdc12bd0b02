/*
 * Fixture that uses only javax annotations, wired when the factory is built with outOfBox: a
 * managed bean named m, and a named bean injected by type and by name with a post-construct hook.
 */
package org.dallelia.common.di.box;

import javax.annotation.ManagedBean;
import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Named;

public class Box {

    @ManagedBean("m")
    public static class Managed {
    }

    @Named
    public static class User {
        @Inject
        public Managed byType;
        @Resource(name = "m")
        public Managed byName;
        public boolean inited;

        @PostConstruct
        public void init() {
            inited = true;
        }
    }
}
