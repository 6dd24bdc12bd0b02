/*
 * Reads facts out of compiled class files with Javassist: parameter names from a method's
 * LocalVariableTable, and the names of the classes a class file refers to. getDependencies scans
 * one constant pool. retrieveDependencies repeats that scan over each referenced class that
 * matches one of the given package prefixes and loads through the given ClassLoader, so the result
 * is the closure of in-package references. The Class and InputStream overloads only turn their
 * input into a ClassFile for the ClassFile versions.
 */
package org.dallelia.common.asm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;
import javassist.bytecode.ClassFile;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.LocalVariableAttribute;
import javassist.bytecode.MethodInfo;

import org.dallelia.common.util.ReflectUtil;

public final class JavassistUtil {
  private JavassistUtil() {
  }

  /**
   * Returns the declared parameter names read from the method's LocalVariableTable. Returns an
   * empty array when there are no parameters, and null when the class was compiled without that
   * table or the method has no code.
   */
  public static String[] getName(Method method) throws NotFoundException {
    Class<?>[] parameterTypes = method.getParameterTypes();

    int len = parameterTypes.length;
    if (len == 0) {
      return new String[0];
    }

    // The reflective Method is matched to its Javassist counterpart by declaring class, name and
    // exact parameter types, so the bytecode read below belongs to this very method.
    CtClass cc = CtClassUtil.toCtClass(method.getDeclaringClass());
    CtClass[] params = CtClassUtil.toCtClass(parameterTypes);
    CtMethod cm = cc.getDeclaredMethod(method.getName(), params);
    MethodInfo methodInfo = cm.getMethodInfo();
    CodeAttribute codeAttribute = methodInfo.getCodeAttribute();
    LocalVariableAttribute attribute = codeAttribute == null ? null : (LocalVariableAttribute)
            codeAttribute.getAttribute(LocalVariableAttribute.tag);
    // No code (abstract or native) or no LocalVariableTable means no names can be recovered, so
    // callers must handle null as well as a name array.
    if (attribute == null) {
      return null;
    }

    String[] parameterNames = new String[len];
    // instance methods keep `this` in the first local variable slot; names are looked up by slot,
    // and long/double parameters take two slots
    int pos = Modifier.isStatic(cm.getModifiers()) ? 0 : 1;
    // Example: an instance method m(int a, double b, String c) reads slots 1, 2 and 4, while a
    // static m(long a, int b) reads slots 0 and 2.
    for (int i = 0; i < len; i++) {
      parameterNames[i] = attribute.variableNameByIndex(pos);
      pos += (params[i] == CtClass.longType || params[i] == CtClass.doubleType) ? 2 : 1;
    }
    return parameterNames;
  }

  /**
   * Varargs form of the prefix list; duplicate prefixes collapse in the set.
   */
  public static Set<Class<?>> retrieveDependencies(
          Class<?> clazz, String... basePackageNames) throws NotFoundException {
    return retrieveDependencies(clazz, new HashSet<>(Arrays.asList(basePackageNames)));
  }

  public static Set<Class<?>> retrieveDependencies(
          Class<?> clazz, Set<String> basePackageNames) throws NotFoundException {
    // The start class is read in its Javassist form, but its dependencies are then resolved in the
    // default ClassPool and loaded through the class's own loader.
    ClassFile cf = CtClassUtil.toCtClass(clazz).getClassFile();
    return retrieveDependencies(cf, basePackageNames, ClassPool.getDefault(), clazz.getClassLoader());
  }

  public static Set<Class<?>> retrieveDependencies(ClassFile classFile,
          Set<String> basePackageNames, ClassPool classPool, ClassLoader classLoader) {
    // dependencies holds the result and also marks visited classes: a class is queued only when
    // add returns true, so two classes that refer to each other are scanned once each.
    Set<Class<?>> dependencies = new HashSet<>();
    Deque<ClassFile> cfs = new ArrayDeque<>();
    cfs.addLast(classFile);
    while (!cfs.isEmpty()) {
      // removeLast on a deque filled with addLast makes this a stack, so the walk goes depth
      // first; the order does not change the final set.
      ClassFile cf = cfs.removeLast();
      Set<String> classNames = JavassistUtil.getDependencies(cf);
      for (String className : classNames) {
        // A reference is followed only if its name starts with a prefix and it loads through
        // classLoader. A class that loads but is not in classPool stays in the result without
        // being scanned. The start class's own name is in its constant pool, so it is in the
        // result whenever it matches a prefix.
        if (!belong(className, basePackageNames)) continue;
        Class<?> clazz = ReflectUtil.forNameOrNull(className, classLoader);
        if (clazz != null && dependencies.add(clazz)) {
          CtClass cc;
          try {
            cc = classPool.get(className);
          } catch (NotFoundException e) {
            continue;
          }
          cfs.addLast(cc.getClassFile());
        }
      }
    }
    return dependencies;
  }

  public static Set<String> getDependencies(ClassFile classFile) {
    ConstPool constPool = classFile.getConstPool();
    int size = constPool.getSize();
    Set<String> dependencies = new HashSet<>();
    // Constant pool indexes start at 1 because entry 0 is unused in the class file format.
    // CONST_Class entries give the referenced types, and NameAndType descriptors give field and
    // method signatures.
    for (int i = 1; i < size; i++) {
      int tag = constPool.getTag(i);
      if (tag == ConstPool.CONST_Class) {
        String classInfo = constPool.getClassInfo(i);
        dependencies.add(classInfo);
      } else if (tag == ConstPool.CONST_NameAndType) {
        int descriptorIndex = constPool.getNameAndTypeDescriptor(i);
        String info = constPool.getUtf8Info(descriptorIndex);
        int length = info.length();
        for (int k = 0; k < length; k++) {
          if (info.charAt(k) == 'L') {
            String objectInfo = info.substring(++k, k = info.indexOf(';', k));
            dependencies.add(objectInfo.replace('/', '.'));
          }
        }
      }
    }
    return dependencies;
  }

  public static Set<String> getDependencies(Class<?> clazz) throws NotFoundException {
    ClassFile cf = CtClassUtil.toCtClass(clazz).getClassFile();
    return getDependencies(cf);
  }

  public static Set<String> getDependencies(InputStream classFile) throws IOException {
    ClassFile cf = new ClassFile(new DataInputStream(classFile));
    return getDependencies(cf);
  }

  /**
   * Plain prefix test against every entry; an empty set matches nothing, so retrieveDependencies
   * then returns an empty set.
   */
  private static boolean belong(String className, Set<String> basePackageNames) {
    for (String basePackageName : basePackageNames) {
      if (className.startsWith(basePackageName)) return true;
    }
    return false;
  }
}
