/*
 * Wraps a reflected method with its return, parameter and exception types resolved against the
 * type variables of a declaring ObjectType, so a method of a generic class reports concrete types
 * for one parameterization. Every resolved type passes through the declaring type's
 * resolveStoredType, which hands back a shared cached instance. Each ObjectParameter points back
 * to the ObjectMethod that built it.
 */
package org.dallelia.common.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ObjectMethod {
    /** java.lang.reflect.Method with raw types */
    private Method method;
    /** java.lang.reflect.Method with resolved return type */
    private ObjectType returnType;
    /** java.lang.reflect.Method with resolved parameter types */
    private List<ObjectParameter> parameters;
    /** java.lang.reflect.Method with resolved exception types */
    private List<ObjectType> exceptionTypes;
    /** contextual type where the method is declared */
    private ObjectType declaringType;

    /**
     * Objects.toString prints "null" instead of throwing when no method is set.
     */
    @Override
    public String toString() {
        return Objects.toString(method);
    }

    /**
     * Uses the raw declaring class with no type arguments, so its type variables resolve to
     * Object; for T get() on Box<T> the return type is Object.
     */
    public static ObjectMethod fromMethod(Method method) {
        return fromMethod(method, ObjectType.fromType(method.getDeclaringClass()));
    }

    public static ObjectMethod fromMethod(Method method,
                                          ObjectType declaringType) {
        ObjectMethod objectMethod = new ObjectMethod();

        // With declaringType Box<String>, T get() resolves here to String, because
        // resolveStoredType looks T up in the declaring type's variable bindings.
        ObjectType returnType = declaringType.resolveStoredType(method.getGenericReturnType());

        List<ObjectType> exceptionTypes = Arrays.stream(method.getGenericExceptionTypes())
                .map(declaringType::resolveStoredType)
                .collect(Collectors.toList());

        Parameter[] parameters = method.getParameters();
        Type[] genericParameterTypes = method.getGenericParameterTypes();
        int n = parameters.length;
        List<ObjectParameter> objectParameters = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            ObjectParameter objectParameter = new ObjectParameter();
            objectParameter.setParameter(parameters[i]);
            objectParameter.setType(declaringType.resolveStoredType(genericParameterTypes[i]));
            // The back reference points at the same instance whose fields are filled below, so it
            // is complete once fromMethod returns.
            objectParameter.setDeclaringMethod(objectMethod);
            objectParameters.add(objectParameter);
        }

        objectMethod.setMethod(method);
        objectMethod.setReturnType(returnType);
        objectMethod.setParameters(objectParameters);
        objectMethod.setExceptionTypes(exceptionTypes);
        objectMethod.setDeclaringType(declaringType);
        return objectMethod;
    }

    public Method getMethod() {
        return method;
    }

    public ObjectType getReturnType() {
        return returnType;
    }

    public List<ObjectParameter> getParameters() {
        return parameters;
    }

    public List<ObjectType> getExceptionTypes() {
        return exceptionTypes;
    }

    public ObjectType getDeclaringType() {
        return declaringType;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setReturnType(ObjectType returnType) {
        this.returnType = returnType;
    }

    public void setParameters(List<ObjectParameter> parameters) {
        this.parameters = parameters;
    }

    public void setExceptionTypes(List<ObjectType> exceptionTypes) {
        this.exceptionTypes = exceptionTypes;
    }

    public void setDeclaringType(ObjectType declaringType) {
        this.declaringType = declaringType;
    }
}
