/*
 * Checks JavassistUtil. getName reads a method's parameter names from its class bytes, while
 * getDependencies and retrieveDependencies list the classes a class refers to. The public methods
 * at the top and the Dep classes at the end serve only as fixtures, reached through reflection or
 * byte reading and never called.
 */
package org.dallelia.common.asm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.Set;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;
import org.junit.jupiter.api.Test;

class JavassistUtilTest {

    public void none() {
    }

    public void plain(String alpha, String beta) {
    }

    /**
     * Has locals besides its parameters; only the three parameter names are expected back.
     */
    public String g(String first, double second, int third) {
        String joined = first + second;
        for (int i = 0; i < third; i++) {
            joined += i;
        }
        return joined;
    }

    /**
     * Static, so no receiver slot comes first, and the long parameter fills two slots; the names
     * must still come out as a and b.
     */
    public static long s(long a, int b) {
        long sum = a + b;
        return sum;
    }

    @Test
    void readsParameterNames() throws Exception {
        Class<?> c = JavassistUtilTest.class;
        assertArrayEquals(new String[0], JavassistUtil.getName(c.getMethod("none")));
        assertArrayEquals(new String[]{"alpha", "beta"},
                JavassistUtil.getName(c.getMethod("plain", String.class, String.class)));
        assertArrayEquals(new String[]{"first", "second", "third"}, JavassistUtil.getName(
                c.getMethod("g", String.class, double.class, int.class)));
        assertArrayEquals(new String[]{"a", "b"},
                JavassistUtil.getName(c.getMethod("s", long.class, int.class)));
        // An interface method has no code, so getName returns null.
        assertNull(JavassistUtil.getName(Comparable.class.getMethod("compareTo", Object.class)));

        // javassist writes no LocalVariableTable; the class is unknown to the default pool at first
        MakeClass mc = MakeClass.make("org.dallelia.common.asm.NoDebug", new ClassPool(true));
        mc.addMethods(new MakeMethod(mc.toCtClass(), CtClass.intType, "twice", CtClass.intType)
                .body("{ return $1 * 2; }"));
        byte[] bytes = mc.toBytecode();
        // Lookup.defineClass requires the class to be in the lookup class's package, which is why
        // the name lies in this test's package.
        Method twice = MethodHandles.lookup().defineClass(bytes).getMethod("twice", int.class);
        assertThrows(NotFoundException.class, () -> JavassistUtil.getName(twice));
        // Once make has read the bytes, the class is found, and the missing variable table yields
        // null instead of an exception.
        MakeClass.make(bytes);
        assertNull(JavassistUtil.getName(twice));
    }

    @Test
    void findsDependencies() throws Exception {
        // getDependencies gives the names of directly referenced classes, java.lang.Object among
        // them.
        Set<String> names = JavassistUtil.getDependencies(DepA.class);
        assertTrue(names.contains("org.dallelia.common.asm.DepB"), names.toString());
        assertTrue(names.contains("java.lang.Object"), names.toString());
        // retrieveDependencies follows references from class to class but keeps only names
        // starting with the prefix: DepA to DepB to DepC, with Object and String left out.
        assertEquals(Set.of(DepA.class, DepB.class, DepC.class),
                JavassistUtil.retrieveDependencies(DepA.class, "org.dallelia.common.asm.Dep"));
        assertEquals(Set.of(DepC.class),
                JavassistUtil.retrieveDependencies(DepC.class, "org.dallelia.common.asm.Dep"));
    }
}

/**
 * Fixture chain: DepA refers to DepB by creating one, and DepB refers to DepC through a parameter
 * and a field read.
 */
class DepA {
    Object next() {
        return new DepB();
    }
}

class DepB {
    String name(DepC c) {
        return c.name;
    }
}

class DepC {
    String name = "c";
}
