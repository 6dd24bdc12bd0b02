/*
 * Checks the javassist builders. MakeClass gathers interfaces, fields, constructors, methods and
 * annotations for a named class, then loads it, writes its bytecode or hands out its CtClass.
 * MakeField, MakeMethod and MakeConstructor build members from javassist source, where $1 is the
 * first parameter. The tests load and call a generated class, rebuild it from its bytes in a fresh
 * ClassPool, write annotation members of several kinds, and check the errors for a missing method
 * and for bad source.
 */
package org.dallelia.common.asm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import javassist.NotFoundException;
import javassist.bytecode.ConstPool;
import org.junit.jupiter.api.Test;

class MakeClassTest {

    @Test
    void buildsLoadsAndCallsAClass() throws Exception {
        MakeClass mc = MakeClass.make("org.dallelia.common.asm.gen.Hello");
        CtClass cc = mc.toCtClass();
        mc.addInterfaces(Supplier.class)
                .addFieldFrom(CtField.make("private String msg;", cc))
                .addFields(new MakeField(cc, CtClass.intType, "count"))
                .addConstructors(MakeConstructor.make(cc, new Class<?>[]{String.class})
                        .body("{ this.msg = $1; this.count = 2; }"))
                .addMethodFrom(CtNewMethod.make("public Object get(){ return \"hello \"+msg; }", cc))
                .addMethods(new MakeMethod(cc, CtClass.intType, "twice", CtClass.intType)
                        .body("{ return $1 * count; }"))
                .addAnnotation(Gen.class.getName(), "value", "gen");

        Class<?> c = mc.loadClass();
        Constructor<?> constructor = c.getConstructor(String.class);
        assertTrue(Modifier.isPublic(constructor.getModifiers()));
        Object hello = constructor.newInstance("world");
        assertEquals("hello world", ((Supplier<?>) hello).get());
        // twice(3) returns 3 * count = 3 * 2 = 6.
        assertEquals(6, c.getMethod("twice", int.class).invoke(hello, 3));
        // The only annotation on the class is the Gen added above.
        assertEquals(Gen.class.getName(), c.getAnnotations()[0].annotationType().getName());

        byte[] bytes = mc.toBytecode();
        assertTrue(JavassistUtil.getDependencies(new ByteArrayInputStream(bytes))
                .contains("java.util.function.Supplier"));
        // makeIfNew with a name that already exists wraps the same CtClass instead of making a new
        // one.
        assertSame(cc, MakeClass.makeIfNew("org.dallelia.common.asm.gen.Hello").toCtClass());
        // a frozen class is editable again through a new MakeClass
        new MakeClass(cc).addMethodFrom(CtNewMethod.make("public int one(){ return 1; }", cc));

        // Bytes read into a fresh pool give a separate copy with the same name; its constructor
        // sets count to 2 again, so twice(3) is still 6.
        MakeClass copy = MakeClass.make(bytes, new ClassPool(true));
        assertEquals("org.dallelia.common.asm.gen.Hello", copy.toCtClass().getName());
        assertEquals(6, copy.loadClass().getMethod("twice", int.class)
                .invoke(copy.loadClass().getConstructor(String.class).newInstance("x"), 3));
    }

    @Test
    void toClassCarriesAnnotationMembers() throws Exception {
        MakeClass mc = MakeClass.make("org.dallelia.common.asm.gen.Annotated");
        // One member of each kind Gen declares; each is read back from the loaded class with its
        // own type.
        Class<?> c = mc.addAnnotation(Gen.class.getName(), Map.of("value", "v", "n", 3,
                        "flags", new boolean[]{true, false}, "type", String.class,
                        "unit", TimeUnit.DAYS))
                .toClass();
        Gen gen = c.getAnnotation(Gen.class);
        assertEquals("v", gen.value());
        assertEquals(3, gen.n());
        assertArrayEquals(new boolean[]{true, false}, gen.flags());
        assertSame(String.class, gen.type());
        assertSame(TimeUnit.DAYS, gen.unit());

        ConstPool cp = new ConstPool("org.dallelia.common.asm.gen.Other");
        // A plain Object has no annotation member form, so the attribute cannot be built and
        // IllegalArgumentException is thrown.
        assertThrows(IllegalArgumentException.class, () -> CtClassUtil
                .createAnnotationsAttribute(cp, Map.of("X", Map.of("v", new Object()))));
    }

    @Test
    void reportsMissingMethodsAndBadSource() throws Exception {
        MakeClass mc = MakeClass.make("org.dallelia.common.asm.gen.M");
        NotFoundException e = assertThrows(NotFoundException.class,
                () -> mc.setMethodBody("nope", new Class<?>[0], "{}"));
        // The message gives the method name, "(..)" and then the class name.
        assertEquals("nope(..) is not found in org.dallelia.common.asm.gen.M", e.getMessage());
        CtClass cc = mc.toCtClass();
        mc.addFields(new MakeField(cc, CtClass.intType, "x"));
        CannotCompileException ce = assertThrows(CannotCompileException.class,
                () -> MakeConstructor.make(cc, new CtClass[0]).body("{ this.x = ; }"));
        assertTrue(ce.getMessage().startsWith("[source error] syntax error"), ce.getMessage());
        mc.setSuperclass(AbstractMap.SimpleEntry.class);
        // A nested class given as superclass shows up under its binary name, with '$'.
        assertEquals("java.util.AbstractMap$SimpleEntry", cc.getSuperclass().getName());
    }
}
