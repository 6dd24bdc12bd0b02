/*
 * Two classes declare the same bean name x for the same interface.
 */
package org.dallelia.common.di.dupdef;

import org.dallelia.common.di.Ann.Res;

public class DupDef {

    public interface I {
    }

    @Res("x")
    public static class X1 implements I {
    }

    @Res("x")
    public static class X2 implements I {
    }
}
