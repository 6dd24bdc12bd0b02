/*
 * Holds one method parameter, its type resolved against the declaring ObjectType, and a link to
 * the owning ObjectMethod; ObjectMethod.fromMethod fills all three through the setters.
 */
package org.dallelia.common.reflect;

import java.lang.reflect.Parameter;
import java.util.Objects;

public class ObjectParameter {
    /** java.lang.reflect.Parameter */
    private Parameter parameter;
    /** java.lang.reflect.Parameter with resolved type */
    private ObjectType type;
    /** contextual method where the parameter is declared */
    private ObjectMethod declaringMethod;

    /**
     * Objects.toString yields "null" instead of throwing before a parameter is set.
     */
    @Override
    public String toString() {
        return Objects.toString(parameter);
    }

    public Parameter getParameter() {
        return parameter;
    }

    public ObjectType getType() {
        return type;
    }

    public ObjectMethod getDeclaringMethod() {
        return declaringMethod;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    public void setType(ObjectType type) {
        this.type = type;
    }

    public void setDeclaringMethod(ObjectMethod declaringMethod) {
        this.declaringMethod = declaringMethod;
    }
}
