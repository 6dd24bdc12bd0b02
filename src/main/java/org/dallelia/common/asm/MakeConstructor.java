/*
 * Builds one constructor for a given class; the CtConstructor names that class as its declaring
 * type, but it only becomes part of the class through MakeClass.addConstructors. Attributes added
 * through the inherited member methods land on the constructor's MethodInfo, and body compiles
 * Javassist source into it.
 */
package org.dallelia.common.asm;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.NotFoundException;
import javassist.bytecode.AttributeInfo;
import javassist.bytecode.MethodInfo;

public class MakeConstructor extends MakeMember<MakeConstructor> {
  final CtConstructor constructor;
  final MethodInfo methodInfo;

  public MakeConstructor(CtClass cc, CtClass... parameters) {
    super(cc);
    constructor = new CtConstructor(parameters, cc);
    methodInfo = constructor.getMethodInfo();
  }

  /**
   * The parameter classes are converted first, which throws NotFoundException if one cannot be
   * found.
   */
  public static MakeConstructor make(CtClass cc, Class<?>[] parameters) throws NotFoundException {
    return make(cc, CtClassUtil.toCtClass(parameters));
  }

  public static MakeConstructor make(CtClass cc, CtClass[] parameters) {
    return new MakeConstructor(cc, parameters);
  }

  public CtConstructor toCtConstructor() {
    return constructor;
  }

  @Override
  void addAttribute(AttributeInfo info) {
    methodInfo.addAttribute(info);
  }

  @Override
  MakeConstructor getThis() {
    return this;
  }

  public MakeConstructor body(String src) throws CannotCompileException {
    constructor.setBody(src);
    return this;
  }
}
