/*
 * Two beans whose constructors need each other, so resolving them must report a circular
 * reference.
 */
package org.dallelia.common.di.cycle;

import org.dallelia.common.di.Ann.Res;

public class Cycle {

    @Res
    public static class A {
        public A(B b) {
        }
    }

    @Res
    public static class B {
        public B(A a) {
        }
    }
}
