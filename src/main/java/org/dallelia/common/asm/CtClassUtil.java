/*
 * Turns reflection classes and class names into javassist CtClass objects from the default
 * ClassPool. It also builds a runtime-visible annotations attribute from nested maps, converting
 * each member value recursively into the matching javassist member value.
 */
package org.dallelia.common.asm;

import java.lang.reflect.Array;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.BooleanMemberValue;
import javassist.bytecode.annotation.ByteMemberValue;
import javassist.bytecode.annotation.CharMemberValue;
import javassist.bytecode.annotation.ClassMemberValue;
import javassist.bytecode.annotation.DoubleMemberValue;
import javassist.bytecode.annotation.EnumMemberValue;
import javassist.bytecode.annotation.FloatMemberValue;
import javassist.bytecode.annotation.IntegerMemberValue;
import javassist.bytecode.annotation.LongMemberValue;
import javassist.bytecode.annotation.MemberValue;
import javassist.bytecode.annotation.ShortMemberValue;
import javassist.bytecode.annotation.StringMemberValue;

/**
 * Conversions from reflection types to javassist types, all through the default ClassPool.
 */
public final class CtClassUtil {
  private CtClassUtil() {
  }

  public static CtClass toCtClass(Class<?> clazz) throws NotFoundException {
    // Looks up by Class.getName, so a nested class is asked for as Outer$Inner; an unknown class
    // throws NotFoundException.
    return ClassPool.getDefault().get(clazz.getName());
  }

  /**
   * Converts in order; the first class the pool cannot find throws, and no partial array is
   * returned.
   */
  public static CtClass[] toCtClass(Class<?>[] classes) throws NotFoundException {
    CtClass[] ctClasses = new CtClass[classes.length];
    for (int i = 0; i < classes.length; i++) {
      ctClasses[i] = toCtClass(classes[i]);
    }
    return ctClasses;
  }

  public static CtClass[] toCtClass(String[] classNames) throws NotFoundException {
    return ClassPool.getDefault().get(classNames);
  }

  /**
   * One visible annotation per key of annotations, built on constPool; the inner map holds the
   * annotation's members by name. Member values may be String, boolean, a number, char, Class,
   * Enum or an array of these.
   */
  public static AnnotationsAttribute createAnnotationsAttribute(
          ConstPool constPool, Map<String, Map<String, Object>> annotations) {
    // visibleTag gives the RuntimeVisibleAnnotations attribute, readable by reflection at run
    // time.
    AnnotationsAttribute attribute =
            new AnnotationsAttribute(constPool, AnnotationsAttribute.visibleTag);
    for (Map.Entry<String, Map<String, Object>> entry : annotations.entrySet()) {
      // The outer key is used as the annotation type's class name.
      Annotation annotation = new Annotation(entry.getKey(), constPool);
      for (Map.Entry<String, Object> member : entry.getValue().entrySet()) {
        // A member value of an unsupported type throws IllegalArgumentException, and no attribute
        // is returned.
        annotation.addMemberValue(member.getKey(), toMemberValue(constPool, member.getValue()));
      }
      attribute.addAnnotation(annotation);
    }
    return attribute;
  }

  private static MemberValue toMemberValue(ConstPool cp, Object value) {
    // Each boxed type maps to its own member kind with no widening, so Integer 1 becomes an int
    // member and Long 1L a long member.
    if (value instanceof String) {
      return new StringMemberValue((String) value, cp);
    } else if (value instanceof Boolean) {
      return new BooleanMemberValue((Boolean) value, cp);
    } else if (value instanceof Integer) {
      return new IntegerMemberValue(cp, (Integer) value);
    } else if (value instanceof Long) {
      return new LongMemberValue((Long) value, cp);
    } else if (value instanceof Short) {
      return new ShortMemberValue((Short) value, cp);
    } else if (value instanceof Byte) {
      return new ByteMemberValue((Byte) value, cp);
    } else if (value instanceof Character) {
      return new CharMemberValue((Character) value, cp);
    } else if (value instanceof Float) {
      return new FloatMemberValue((Float) value, cp);
    } else if (value instanceof Double) {
      return new DoubleMemberValue((Double) value, cp);
    } else if (value instanceof Class) {
      // Only the class name is stored.
      return new ClassMemberValue(((Class<?>) value).getName(), cp);
    } else if (value instanceof Enum) {
      // getDeclaringClass rather than getClass, so a constant with its own body still records its
      // enum type, together with the constant's name.
      EnumMemberValue enumValue = new EnumMemberValue(cp);
      enumValue.setType(((Enum<?>) value).getDeclaringClass().getName());
      enumValue.setValue(((Enum<?>) value).name());
      return enumValue;
    } else if (value != null && value.getClass().isArray()) {
      int length = Array.getLength(value);
      MemberValue[] elements = new MemberValue[length];
      for (int i = 0; i < length; i++) {
        elements[i] = toMemberValue(cp, Array.get(value, i));
      }
      // An empty source array gives an array member with zero elements.
      ArrayMemberValue arrayValue = new ArrayMemberValue(cp);
      arrayValue.setValue(elements);
      return arrayValue;
    }
    throw new IllegalArgumentException("unsupported annotation member value: " + value);
  }
}
