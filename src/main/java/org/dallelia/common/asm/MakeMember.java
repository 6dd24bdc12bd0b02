package org.dallelia.common.asm;

import javassist.CtClass;
import javassist.bytecode.AttributeInfo;

/**
 * Common base of the member builders for one CtClass. T is the concrete builder type returned by
 * getThis.
 */
public abstract class MakeMember<T extends MakeMember<T>> {
  /**
   * Declaring class of the member.
   */
  final CtClass cc;

  MakeMember(CtClass cc) {
    this.cc = cc;
  }

  /**
   * Adds the attribute to the member's own info (FieldInfo or MethodInfo).
   */
  abstract void addAttribute(AttributeInfo info);

  /**
   * Lets shared code return the concrete builder type for chaining.
   */
  abstract T getThis();

  /**
   * Runs after the member has been added to cc. Does nothing by default.
   */
  void afterAdd() {
  }
}
