/*
 * Describes a Java type as a class plus resolved type arguments or, for arrays, a component type.
 * It lazily works out the type's variable bindings, bean fields and non-static methods with those
 * arguments applied. Instances built by the fromType factories are plain values, compared by
 * class, arguments and component. resolveStoredType swaps any of them for the single instance kept
 * in a static cache, resolving its variables, fields and methods when that instance is new. The
 * lazy maps use double-checked locking on the instance, and the field and method maps enter the
 * cache before resolving.
 */
package org.dallelia.common.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.dallelia.common.util.ArrayUtil;
import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.ReflectUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectType implements Type {
    private static final Logger log = LoggerFactory.getLogger(ObjectType.class);

    /**
     * The raw class; for arrays, the array class built from the component class.
     */
    final Class type;
    final ObjectType[] parameterTypes;
    final ObjectType componentType;

    /**
     * Computed from the class in both constructors; flat types never resolve fields or methods, so
     * those maps stay null for them.
     */
    final transient boolean flat;
    final transient Object emptyArray;
    /**
     * Volatile so that the unsynchronised null check in the resolve methods sees a map fully
     * assigned under the lock.
     */
    transient volatile Map<String, ObjectType> typeVars;
    transient volatile Map<Field, ObjectField> fields;
    transient volatile Map<Method, ObjectMethod> methods;

    public ObjectType(Class<?> type, ObjectType... parameterTypes) {
        this.type = type;
        this.parameterTypes = parameterTypes;
        this.componentType = null;

        // Non-array types keep emptyArray and componentType null, and isArray reads the latter.
        this.emptyArray = null;
        this.flat = ReflectUtil.isFlat(type);
    }

    public ObjectType(ObjectType componentType) {
        Class<?> componentClass = componentType.getType();
        this.type = ReflectUtil.getArrayClass(componentClass);
        this.parameterTypes = null;
        this.componentType = componentType;

        // Created once and handed out by newInstance, so every call returns the same zero-length
        // array.
        this.emptyArray = Array.newInstance(componentClass, 0);

        this.flat = ReflectUtil.isFlat(type);
    }

    public boolean isArray() {
        return componentType != null;
    }

    /**
     * Collection and List get an ArrayList, Set a HashSet, and Map a HashMap; primitives get their
     * zero value, and everything else goes to ReflectUtil.newInstance.
     */
    public Object newInstance() {
        if (isArray()) return emptyArray;
        if (type.equals(Collection.class) || type.equals(List.class)) {
            return new ArrayList();
        }
        if (type.equals(Set.class)) {
            return new HashSet();
        }
        if (type.equals(Map.class)) {
            return new HashMap();
        }
        if (type.isPrimitive()) return ReflectUtil.getZeroValue(type);
        return ReflectUtil.newInstance(type);
    }

    public ObjectType getParameterType(int index) {
        // An index past the arguments, including any index on a raw type with none, falls back to
        // OBJECT as given to ArrayUtil.getOrElse, so a raw List reports Object as its element
        // type.
        return ArrayUtil.getOrElse(parameterTypes, index, OBJECT);
    }

    public String getSimpleName() {
        if (isArray()) {
            return componentType.getSimpleName() + "[]";
        }
        String typeName = type.getSimpleName();
        if (ObjectUtil.isEmpty(parameterTypes)) return typeName;
        String s = Arrays.stream(parameterTypes)
                .map(ObjectType::getSimpleName)
                .collect(Collectors.joining(", "));
        return typeName + '<' + s + '>';
    }

    public String getName() {
        if (isArray()) {
            return componentType.getName() + "[]";
        }
        String typeName = type.getName();
        if (ObjectUtil.isEmpty(parameterTypes)) return typeName;
        String s = Arrays.stream(parameterTypes)
                .map(ObjectType::getName)
                .collect(Collectors.joining(", "));
        return typeName + '<' + s + '>';
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        // Arrays carry null parameterTypes while other types carry an array, possibly empty;
        // Arrays.hashCode gives 0 and 1 for these, matching Arrays.equals in equals.
        return Objects.hash(type, Arrays.hashCode(parameterTypes), componentType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ObjectType objectType = (ObjectType) o;
        // The lazy maps are left out, so a fresh instance equals its cached twin and can be used
        // to look it up.
        return Objects.equals(type, objectType.type)
                && Arrays.equals(parameterTypes, objectType.parameterTypes)
                && Objects.equals(componentType, objectType.componentType);
    }

    public Map<String, ObjectType> resolveTypeVars() {
        if (typeVars != null) return typeVars;
        synchronized (this) {
            if (typeVars == null) {
                initTypeVars();
            }
        }
        return typeVars;
    }

    private void initTypeVars() {
        // The map is filled first and assigned only when full, so a reader outside the lock never
        // sees it partly filled.
        Map<String, ObjectType> typeVars = new LinkedHashMap<>();
        // Binds declared type parameters by position: Map<String, Integer> maps K to String and V
        // to Integer, and a raw Map maps both to Object.
        TypeVariable<Class<?>>[] tvs = type.getTypeParameters();
        if (ObjectUtil.isEmpty(tvs)) {
            this.typeVars = typeVars;
            return;
        }
        int i = 0;
        for (TypeVariable<Class<?>> tv : tvs) {
            ObjectType parameterType = ArrayUtil.getOrElse(
                    parameterTypes, i++, OBJECT);
            // Each binding is replaced by its cached instance, whose own members are resolved if
            // it is new.
            parameterType = resolveStoredType(parameterType);
            typeVars.put(tv.getName(), parameterType);
        }
        this.typeVars = typeVars;
    }

    public Map<Field, ObjectField> resolveFields() {
        // Checked before locking; flat types skip straight to returning null.
        if (fields == null && !flat) {
            synchronized (this) {
                if (fields == null) {
                    // cache it first
                    object_type_cache.putIfAbsent(this, this);
                    initFields();
                }
            }
        }
        return fields;
    }

    private void initFields() {
        List<Field> typeFields = ReflectUtil.retrieveBeanFields(type);
        // Fields are assigned only when full for the same reason; nested resolution that reaches
        // this type finds it in the cache and stops.
        Map<Field, ObjectField> fields = new LinkedHashMap<>(typeFields.size());
        for (Field field : typeFields) {
            ObjectField objectField = ObjectField.fromField(field, this);
            fields.put(field, objectField);
        }
        this.fields = fields;
    }

    /**
     * Same locking and early caching as resolveFields, applied to non-static methods built by
     * ObjectMethod.fromMethod.
     */
    public Map<Method, ObjectMethod> resolveMethods() {
        if (methods == null && !flat) {
            synchronized (this) {
                if (methods == null) {
                    // cache it first
                    object_type_cache.putIfAbsent(this, this);
                    initMethods();
                }
            }
        }
        return methods;
    }

    private void initMethods() {
        List<Method> typeMethods = ReflectUtil.retrieveNoStaticMethods(type);
        Map<Method, ObjectMethod> methods = new LinkedHashMap<>(typeMethods.size());
        for (Method method : typeMethods) {
            ObjectMethod objectMethod = ObjectMethod.fromMethod(method, this);
            methods.put(method, objectMethod);
        }
        this.methods = methods;
    }

    public ObjectType resolveStoredType(Type genericType) {
        // Type variables in genericType are replaced from this type's bindings before the cache
        // lookup: List<Box<T>> with T bound to String becomes List<Box<String>>.
        ObjectType objectType = fromType(genericType, resolveTypeVars());
        return resolveStoredType(objectType);
    }

    public ObjectType resolveStoredType(ObjectType objectType) {
        // The cache hands back the first instance stored for an equal type, so all callers share
        // one set of resolved members.
        ObjectType existingObjectType = object_type_cache.get(objectType);
        if (existingObjectType != null) {
            objectType = existingObjectType;
        } else {
            // Stored before resolving, so that recursion through fields or methods that comes back
            // to an equal type reuses this instance instead of resolving it again.
            object_type_cache.put(objectType, objectType);
            objectType.resolveTypeVars();
            objectType.resolveFields();
            objectType.resolveMethods();
        }
        return objectType;
    }

    public static ObjectType fromType(Class<?> type, Type... parameterTypes) {
        // Class arguments are converted with no type-variable bindings, so a TypeVariable argument
        // becomes OBJECT.
        if (ObjectUtil.isEmpty(parameterTypes)) {
            return fromType(type, EMPTY_ARRAY);
        }
        return fromType(type, Arrays.stream(parameterTypes)
                .map(ObjectType::fromType).toArray(ObjectType[]::new));
    }

    public static ObjectType fromType(Class<?> type) {
        return fromType(type, EMPTY_ARRAY);
    }

    public static ObjectType fromType(Class<?> type, ObjectType... parameterTypes) {
        // For an array class, the arguments are dropped and the type is built from the component
        // class, recursively for int[][].
        if (!type.isArray()) {
            return new ObjectType(type, parameterTypes);
        } else {
            return fromArrayType(type.getComponentType());
        }
    }

    public static ObjectType fromType(Type type) {
        return fromType(type, Collections.emptyMap());
    }

    public static ObjectType fromType(Type type, Map<String, ObjectType> typeVars) {
        if (type instanceof ParameterizedType) {
            ParameterizedType genericType = (ParameterizedType) type;
            Class<?> rawType = (Class) genericType.getRawType();
            ObjectType[] parameterTypes = getTypeArguments(genericType, typeVars);
            return new ObjectType(rawType, parameterTypes);
        } else if (type instanceof GenericArrayType) {
            GenericArrayType genericType = (GenericArrayType) type;
            Type genericComponentType = genericType.getGenericComponentType();
            ObjectType componentType = fromType(genericComponentType, typeVars);
            return new ObjectType(componentType);
        } else if (type instanceof Class) {
            Class<?> clazz = (Class<?>) type;
            return fromType(clazz);
        } else if (type instanceof ObjectType) {
            return (ObjectType) type;
        } else if (type instanceof TypeVariable) {
            TypeVariable<?> tv = (TypeVariable<?>) type;
            // Unbound variables resolve to OBJECT, as when fromType(Type) passes an empty map.
            return typeVars.getOrDefault(tv.getName(), OBJECT);
        }
        // other types such as wildcards fall back to Object
        return new ObjectType(Object.class);
    }

    private static ObjectType[] getTypeArguments(ParameterizedType parameterizedType,
                                                 Map<String, ObjectType> typeVars) {
        Type[] arguments = parameterizedType.getActualTypeArguments();
        int size = arguments.length;
        ObjectType[] types = new ObjectType[size];
        for (int i = 0; i < size; i++) {
            // nested type resolution (recursive)
            types[i] = fromType(arguments[i], typeVars);
        }
        return types;
    }

    public static ObjectType fromArrayType(Class<?> componentType) {
        return fromArrayType(fromType(componentType));
    }

    public static ObjectType fromArrayType(ObjectType componentObjectType) {
       return new ObjectType(componentObjectType);
    }

    public Class getType() {
        return type;
    }

    public ObjectType[] getParameterTypes() {
        return parameterTypes;
    }

    public ObjectType getComponentType() {
        return componentType;
    }

    public boolean isFlat() {
        return flat;
    }

    public Object getEmptyArray() {
        return emptyArray;
    }

    /**
     * Shared placeholders; OBJECT is the fallback for missing type arguments and unbound
     * variables.
     */
    public static final ObjectType OBJECT = new ObjectType(Object.class);
    public static final ObjectType VOID = new ObjectType(Void.class);

    public static final ObjectType[] EMPTY_ARRAY = new ObjectType[0];

    /**
     * Key and value are the same canonical instance, looked up by value equality.
     */
    private static final Map<ObjectType, ObjectType> object_type_cache
            = new ConcurrentHashMap<>(256);
}
