package org.dallelia.common.asm;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.bytecode.AttributeInfo;
import javassist.bytecode.MethodInfo;

/**
 * Builds one method for cc. Attributes from MakeMember go to this method's MethodInfo.
 */
public class MakeMethod extends MakeMember<MakeMethod> {
  final CtMethod method;
  final MethodInfo methodInfo;

  public MakeMethod(CtClass cc, CtClass returnType, String name, CtClass... parameters) {
    super(cc);
    // Created for cc but not added to it. MakeClass.addMethods adds it and then calls afterAdd.
    // It stays public and abstract until body gives it code.
    method = new CtMethod(returnType, name, parameters, cc);
    methodInfo = method.getMethodInfo();
  }

  public CtMethod toCtMethod() {
    return method;
  }

  @Override
  void addAttribute(AttributeInfo info) {
    // Attributes must be built on the constant pool of cc, which this MethodInfo uses.
    methodInfo.addAttribute(info);
  }

  @Override
  MakeMethod getThis() {
    return this;
  }

  /**
   * Replaces the whole body; src is compiled in the context of cc.
   */
  public MakeMethod body(String src) throws CannotCompileException {
    // src is compiled at once. A syntax or type error throws CannotCompileException here.
    method.setBody(src);
    return this;
  }
}
