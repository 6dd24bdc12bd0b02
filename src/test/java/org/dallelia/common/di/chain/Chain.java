/*
 * Fixture in which one factory method's argument is another factory method's bean, used to check
 * that the argument bean is created once and shared with the registry.
 */
package org.dallelia.common.di.chain;

import org.dallelia.common.di.Ann.Inj;
import org.dallelia.common.di.Ann.Res;

public class Chain {

    public static class Node {
        public final Node next;

        public Node(Node next) {
            this.next = next;
        }
    }

    // both need arguments; "a" is met first and needs "b"
    @Res
    public static class Conf {
        @Res("a")
        public Node a(@Inj("b") Node b) {
            return new Node(b);
        }

        @Res("b")
        public Node b(Conf conf) {
            return new Node(null);
        }
    }
}
