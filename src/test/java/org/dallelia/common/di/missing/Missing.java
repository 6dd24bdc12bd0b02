/*
 * NeedsIt's constructor needs an Absent bean, but no class in this package implements Absent.
 */
package org.dallelia.common.di.missing;

import org.dallelia.common.di.Ann.Res;

public class Missing {

    public interface Absent {
    }

    @Res
    public static class NeedsIt {
        public final Absent absent;

        public NeedsIt(Absent absent) {
            this.absent = absent;
        }
    }
}
