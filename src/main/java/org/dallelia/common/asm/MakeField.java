package org.dallelia.common.asm;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtField;
import javassist.bytecode.AttributeInfo;

/**
 * Builds one field for cc. Attributes from MakeMember go to this field's FieldInfo.
 */
public class MakeField extends MakeMember<MakeField> {
  final CtField field;

  public MakeField(CtClass cc, CtClass type, String name) throws CannotCompileException {
    super(cc);
    // Created for cc but not added to it. MakeClass.addFields adds it and then calls afterAdd.
    field = new CtField(type, name, cc);
  }

  public CtField toCtField() {
    return field;
  }

  @Override
  void addAttribute(AttributeInfo info) {
    // Attributes go straight into the FieldInfo, so they must be built on the constant pool of cc.
    field.getFieldInfo().addAttribute(info);
  }

  @Override
  MakeField getThis() {
    return this;
  }
}
