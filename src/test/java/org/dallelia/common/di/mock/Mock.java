/*
 * Beans for the mock and spy test: Svc's Store field normally gets DiskStore, or the mock when one
 * is registered before resolve.
 */
package org.dallelia.common.di.mock;

import org.dallelia.common.di.Ann.Inj;
import org.dallelia.common.di.Ann.Res;

public class Mock {

    public interface Store {
        String find();
    }

    @Res
    public static class DiskStore implements Store {
        public String find() {
            return "disk";
        }
    }

    @Res
    public static class Svc {
        @Inj
        public Store store;

        public String find() {
            return store.find();
        }
    }
}
