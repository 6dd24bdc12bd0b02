/*
 * Wraps one Javassist CtClass in a chainable builder. The static make and makeIfNew factories
 * obtain the CtClass from a name or from class-file bytes, the instance methods edit it in place
 * and return this, and the output methods turn it into a loaded Class, raw bytecode or a
 * hot-swapped class. All edits go to the same CtClass and to its ClassFile, which is fetched once
 * in the constructor, and each lookup by name goes through the ClassPool held here. Members built
 * with MakeField, MakeMethod and MakeConstructor are added to the class and then get afterAdd.
 */
package org.dallelia.common.asm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.Loader;
import javassist.NotFoundException;
import javassist.Translator;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;
import javassist.util.HotSwapper;

import org.dallelia.common.function.IConsumer;

public class MakeClass {
  /**
   * The class being edited; callers reach the same object through toCtClass and configure, so
   * their changes show up in every output.
   */
  private final CtClass cc;
  /**
   * Kept so annotation attributes can be built against this class's own constant pool and attached
   * to it.
   */
  private final ClassFile classFile;
  private final ClassPool classPool;
  /**
   * A Javassist Loader bound to classPool, one per instance; loadClass defines classes from that
   * pool in this loader, not in the caller's.
   */
  private final Loader classLoader;

  public MakeClass(CtClass cc, ClassPool classPool) {
    this.cc = cc;
    // A CtClass freezes once its bytecode has been written, for example by toBytecode or toClass.
    // Defrosting here lets the builder edit a class that was already output.
    if (cc.isFrozen()) {
      cc.defrost();
    }
    this.classFile = cc.getClassFile();
    this.classPool = classPool;
    this.classLoader = new Loader(classPool);
    try {
      // Loader.addTranslator calls the translator's start method, which is why it can throw
      // checked Javassist exceptions; they are rethrown unchecked so the constructor declares no
      // checked exceptions.
      classLoader.addTranslator(classPool, translator);
    } catch (NotFoundException | CannotCompileException e) {
      throw new IllegalStateException(e);
    }
  }

  public MakeClass(CtClass cc) {
    this(cc, ClassPool.getDefault());
  }

  public static MakeClass make(String className) {
    return make(className, ClassPool.getDefault());
  }

  /**
   * makeClass creates a fresh empty class, and if the pool already holds that name the new class
   * takes its place; makeIfNew reuses the existing entry instead.
   */
  public static MakeClass make(String className, ClassPool classPool) {
    CtClass cc = classPool.makeClass(className);
    return new MakeClass(cc, classPool);
  }

  public static MakeClass make(byte[] src) throws IOException {
    return make(new ByteArrayInputStream(src));
  }

  public static MakeClass make(byte[] src, ClassPool classPool) throws IOException {
    return make(new ByteArrayInputStream(src), classPool);
  }

  public static MakeClass make(InputStream src) throws IOException {
    return make(src, ClassPool.getDefault());
  }

  /**
   * The class name is taken from the class file in the stream, not passed in.
   */
  public static MakeClass make(InputStream src, ClassPool classPool) throws IOException {
    CtClass cc = classPool.makeClass(src);
    return new MakeClass(cc, classPool);
  }

  public static MakeClass makeIfNew(String className, ClassPool classPool) {
    CtClass cc;
    try {
      // An existing pool entry, whether found on the class path or made earlier, is edited rather
      // than replaced; only a NotFoundException leads to a new empty class.
      cc = classPool.get(className);
    } catch (NotFoundException e) {
      cc = classPool.makeClass(className);
    }
    return new MakeClass(cc, classPool);
  }

  public static MakeClass makeIfNew(String className) {
    return makeIfNew(className, ClassPool.getDefault());
  }

  public static MakeClass makeIfNew(byte[] src) throws IOException {
    return makeIfNew(new ByteArrayInputStream(src));
  }

  public static MakeClass makeIfNew(byte[] src, ClassPool classPool) throws IOException {
    return makeIfNew(new ByteArrayInputStream(src), classPool);
  }

  public static MakeClass makeIfNew(InputStream src) throws IOException {
    return makeIfNew(src, ClassPool.getDefault());
  }

  public static MakeClass makeIfNew(InputStream src, ClassPool classPool) throws IOException {
    // makeClassIfNew returns the pool's existing CtClass when the stream's class name is already
    // known there, and otherwise defines the class from the stream.
    CtClass cc = classPool.makeClassIfNew(src);
    return new MakeClass(cc, classPool);
  }

  public Class<?> loadClass() throws ClassNotFoundException {
    // Loads by name through this instance's Loader, which takes the current bytecode from
    // classPool. A class this Loader has already loaded comes back unchanged, so later edits only
    // show up through a new MakeClass and its new Loader.
    return classLoader.loadClass(cc.getName());
  }

  public Class<?> toClass() throws CannotCompileException {
    // Defines the class through Javassist's own toClass, not through this instance's Loader; the
    // CtClass is frozen afterwards.
    return cc.toClass();
  }

  public byte[] toBytecode() throws IOException, CannotCompileException {
    return cc.toBytecode();
  }

  public CtClass toCtClass() {
    return cc;
  }

  public void reload(HotSwapper swapper) throws IOException, CannotCompileException {
    // The fresh bytecode replaces the loaded class of the same name in the running JVM; toBytecode
    // freezes cc along the way.
    swapper.reload(cc.getName(), toBytecode());
  }

  /**
   * Covers edits this builder has no method for: the consumer gets the live CtClass, and its
   * checked exception type E passes straight through.
   */
  public <E extends Exception> MakeClass configure(IConsumer<CtClass, E> configurer) throws E {
    configurer.accept(cc);
    return this;
  }

  public MakeClass setSuperclass(Class<?> superClass)
          throws NotFoundException, CannotCompileException {
    // The superclass is looked up by name in this builder's pool, so it must be findable there or
    // NotFoundException is thrown.
    return setSuperclass(classPool.get(superClass.getName()));
  }

  public MakeClass setSuperclass(MakeClass superClass) throws CannotCompileException {
    return setSuperclass(superClass.toCtClass());
  }

  public MakeClass setSuperclass(CtClass superClass) throws CannotCompileException {
    cc.setSuperclass(superClass);
    return this;
  }

  public MakeClass addInterfaces(Class<?>... interfaces) throws NotFoundException {
    return addInterfaces(Arrays.asList(interfaces));
  }

  public MakeClass addInterfaces(Collection<Class<?>> interfaces) throws NotFoundException {
    for (Class<?> i : interfaces) {
      cc.addInterface(CtClassUtil.toCtClass(i));
    }
    return this;
  }

  public MakeClass addInterfaceOf(MakeClass... interfaces) {
    return addInterfaceOf(Arrays.asList(interfaces));
  }

  public MakeClass addInterfaceOf(Collection<MakeClass> interfaces) {
    for (MakeClass i : interfaces) {
      cc.addInterface(i.toCtClass());
    }
    return this;
  }

  public MakeClass addInterfaceFrom(CtClass... interfaces) {
    return addInterfaceFrom(Arrays.asList(interfaces));
  }

  public MakeClass addInterfaceFrom(Collection<CtClass> interfaces) {
    for (CtClass i : interfaces) {
      cc.addInterface(i);
    }
    return this;
  }

  /**
   * Single-member shorthand: the value is stored as a String under the given member name.
   */
  public MakeClass addAnnotation(String annotationClassName,
          String annotationMethod, String annotationMethodValue) {
    return addAnnotation(annotationClassName, Collections
            .singletonMap(annotationMethod, annotationMethodValue));
  }

  public MakeClass addAnnotation(
          String annotationClassName, Map<String, Object> annotationMembers) {
    return addAnnotations(Collections.singletonMap(annotationClassName, annotationMembers));
  }

  public MakeClass addAnnotations(Map<String, Map<String, Object>> annotations) {
    // The attribute is built from this class's constant pool because its entries point into that
    // pool.
    return addAnnotations(CtClassUtil.createAnnotationsAttribute(
            classFile.getConstPool(), annotations));
  }

  public MakeClass addAnnotations(AnnotationsAttribute annotationsAttribute) {
    // ClassFile.addAttribute replaces an existing attribute of the same name. A second call that
    // adds visible annotations therefore drops the ones added before instead of merging with them.
    classFile.addAttribute(annotationsAttribute);
    return this;
  }

  public MakeClass addFields(MakeField... fields) throws CannotCompileException {
    return addFields(Arrays.asList(fields));
  }

  public MakeClass addFields(Collection<MakeField> fields) throws CannotCompileException {
    // Each member is added and then gets afterAdd, one at a time; if an add throws, the members
    // before it stay in the class and the rest are skipped.
    for (MakeField i : fields) {
      cc.addField(i.toCtField());
      i.afterAdd();
    }
    return this;
  }

  public MakeClass addFieldFrom(CtField... fields) throws CannotCompileException {
    return addFieldFrom(Arrays.asList(fields));
  }

  public MakeClass addFieldFrom(Collection<CtField> fields) throws CannotCompileException {
    for (CtField i : fields) {
      cc.addField(i);
    }
    return this;
  }

  public MakeClass addMethods(MakeMethod... methods) throws CannotCompileException {
    return addMethods(Arrays.asList(methods));
  }

  public MakeClass addMethods(Collection<MakeMethod> methods) throws CannotCompileException {
    for (MakeMethod i : methods) {
      cc.addMethod(i.toCtMethod());
      i.afterAdd();
    }
    return this;
  }

  public MakeClass addMethodFrom(CtMethod... methods) throws CannotCompileException {
    return addMethodFrom(Arrays.asList(methods));
  }

  public MakeClass addMethodFrom(Collection<CtMethod> methods) throws CannotCompileException {
    for (CtMethod i : methods) {
      cc.addMethod(i);
    }
    return this;
  }

  public MakeClass addConstructors(MakeConstructor... constructors) throws CannotCompileException {
    return addConstructors(Arrays.asList(constructors));
  }

  public MakeClass addConstructors(Collection<MakeConstructor> constructors) throws CannotCompileException {
    for (MakeConstructor i : constructors) {
      cc.addConstructor(i.toCtConstructor());
      i.afterAdd();
    }
    return this;
  }

  public MakeClass addConstructorFrom(CtConstructor... constructors) throws CannotCompileException {
    return addConstructorFrom(Arrays.asList(constructors));
  }

  public MakeClass addConstructorFrom(Collection<CtConstructor> constructors) throws CannotCompileException {
    for (CtConstructor i : constructors) {
      cc.addConstructor(i);
    }
    return this;
  }

  public MakeClass setMethodBody(String methodName,
          String[] paramTypeNames, String body) throws NotFoundException, CannotCompileException {
    return setMethodBody(methodName, CtClassUtil.toCtClass(paramTypeNames), body);
  }

  public MakeClass setMethodBody(String methodName,
          Class<?>[] paramTypes, String body) throws NotFoundException, CannotCompileException {
    return setMethodBody(methodName, CtClassUtil.toCtClass(paramTypes), body);
  }

  public MakeClass setMethodBody(String methodName,
          CtClass[] paramTypes, String body) throws NotFoundException, CannotCompileException {
    // getDeclaredMethod matches only methods declared on this class itself with exactly these
    // parameter types, and any other name or signature raises NotFoundException. setBody compiles
    // the Javassist source and replaces the whole body with it.
    CtMethod method = cc.getDeclaredMethod(methodName, paramTypes);
    method.setBody(body);
    return this;
  }

  public MakeClass setMethodInsertBefore(String methodName,
          String[] paramTypeNames, String src) throws NotFoundException, CannotCompileException {
    return setMethodInsertBefore(methodName, CtClassUtil.toCtClass(paramTypeNames), src);
  }

  public MakeClass setMethodInsertBefore(String methodName,
          Class<?>[] paramTypes, String src) throws NotFoundException, CannotCompileException {
    return setMethodInsertBefore(methodName, CtClassUtil.toCtClass(paramTypes), src);
  }

  public MakeClass setMethodInsertBefore(String methodName,
          CtClass[] paramTypes, String src) throws NotFoundException, CannotCompileException {
    CtMethod method = cc.getDeclaredMethod(methodName, paramTypes);
    // The compiled source runs at method entry, before the existing body.
    method.insertBefore(src);
    return this;
  }

  public MakeClass setMethodInsertAfter(String methodName,
          String[] paramTypeNames, String src) throws NotFoundException, CannotCompileException {
    return setMethodInsertAfter(methodName, CtClassUtil.toCtClass(paramTypeNames), src);
  }

  public MakeClass setMethodInsertAfter(String methodName,
          Class<?>[] paramTypes, String src) throws NotFoundException, CannotCompileException {
    return setMethodInsertAfter(methodName, CtClassUtil.toCtClass(paramTypes), src);
  }

  public MakeClass setMethodInsertAfter(String methodName,
          CtClass[] paramTypes, String src) throws NotFoundException, CannotCompileException {
    CtMethod method = cc.getDeclaredMethod(methodName, paramTypes);
    // The compiled source runs before each normal return of the method, and the return value can
    // be read in it as $_.
    method.insertAfter(src);
    return this;
  }

  /**
   * One instance is shared by every builder. Both hooks have empty bodies, so classes reach each
   * Loader from the pool as they stand.
   */
  private final static Translator translator = new Translator() {
    @Override
    public void start(ClassPool pool) throws NotFoundException, CannotCompileException {
    }

    @Override
    public void onLoad(ClassPool pool, String classname) throws NotFoundException, CannotCompileException {
    }
  };
}
