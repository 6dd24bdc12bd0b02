/*
 * Dog and Cat both implement Animal, so Zoo's unnamed Animal field has more than one candidate and
 * the factory reports a duplicate.
 */
package org.dallelia.common.di.dup;

import org.dallelia.common.di.Ann.Inj;
import org.dallelia.common.di.Ann.Res;

public class Dup {

    public interface Animal {
    }

    @Res
    public static class Dog implements Animal {
    }

    @Res
    public static class Cat implements Animal {
    }

    @Res
    public static class Zoo {
        @Inj
        public Animal animal;
    }
}
