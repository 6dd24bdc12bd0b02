package org.dallelia.common.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Reflection helpers. No member declares a checked exception: reflective failures are rethrown
 * unchecked, and private members are made accessible where the module system allows it.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    // bean fields

    /**
     * Instance fields of the class first, then of each superclass, in declaration order.
     * Static, transient and synthetic fields are left out.
     */
    public static List<Field> retrieveBeanFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class itself up to Object. Unlike retrieveFields, a field shadowed by a
        // same-named subclass field is kept, so names can repeat.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            addBeanFields(c, fields);
        }
        return fields;
    }

    /**
     * The same fields as retrieveBeanFields, but the topmost superclass comes first.
     */
    public static List<Field> retrieveReversedOrderBeanFields(Class<?> clazz) {
        // The chain is collected nearest first and then reversed. For C extends B extends A,
        // fields come out as A's, then B's, then C's.
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            classes.add(c);
        }
        Collections.reverse(classes);
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : classes) {
            addBeanFields(c, fields);
        }
        return fields;
    }

    private static void addBeanFields(Class<?> clazz, List<Field> fields) {
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                    || field.isSynthetic()) continue;
            fields.add(field);
        }
    }

    /**
     * Every non-static field of the class and its superclasses, transient ones included; each
     * name once, a field shadowed by a subclass field of the same name is left out.
     */
    public static List<Field> retrieveFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // names.add is false for a name already taken by a nearer class. Because the walk
                // starts at the subclass, the nearest declaration wins.
                if (!Modifier.isStatic(field.getModifiers()) && names.add(field.getName())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static Object getValue(Object obj, Field field) {
        // The result of trySetAccessible is ignored. When the module system denies access, get
        // then throws IllegalAccessException, which is rethrown unchecked.
        field.trySetAccessible();
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot read " + field, e);
        }
    }

    /**
     * A boxed value is unboxed into a primitive field; null is written as is.
     */
    public static void setValue(Object obj, Field field, Object value) {
        field.trySetAccessible();
        try {
            // For a primitive field, Field.set rejects null and values that cannot be widened to
            // the field type with IllegalArgumentException.
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot write " + field, e);
        }
    }

    /**
     * The class of the first type argument of the field's generic type, e.g. String for
     * List&lt;String&gt;; Object for a raw type or a type variable.
     */
    public static Class<?> getTypeArgument(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            // Only the first argument is read, so Map<String, Integer> gives String.
            if (arguments.length > 0) return toClass(arguments[0]);
        }
        return Object.class;
    }

    private static Class<?> toClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return toClass(((ParameterizedType) type).getRawType());
        // A wildcard resolves to its first upper bound. For example, ? extends Number gives
        // Number, while ? super Integer and a bare ? give Object.
        if (type instanceof WildcardType) return toClass(((WildcardType) type).getUpperBounds()[0]);
        // Type variables and generic array types fall back to Object.
        return Object.class;
    }

    // construction

    /**
     * Calls the declared no-args constructor of any access; an exception thrown by the
     * constructor itself is rethrown as is when it is unchecked.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            // A non-static inner class has no true no-args constructor, because its constructors
            // take the enclosing instance. The lookup then fails and ends in
            // IllegalStateException.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.trySetAccessible();
            return constructor.newInstance();
        } catch (InvocationTargetException e) {
            // A checked cause is wrapped in IllegalStateException, and an Error is thrown from
            // inside unchecked.
            throw unchecked(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot instantiate " + clazz, e);
        }
    }

    public static <T> T newInstance(String className) {
        try {
            // The one-argument Class.forName initializes the class, so its static initializers run
            // here. T is not checked, so a wrong T only fails at the caller's assignment.
            return (T) newInstance(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("class not found: " + className, e);
        }
    }

    /**
     * True for a concrete class with a declared no-args constructor of any access.
     */
    public static boolean hasNoArgsConstructor(Class<?> clazz) {
        if (clazz.isInterface() || clazz.isPrimitive() || clazz.isArray()
                || Modifier.isAbstract(clazz.getModifiers())) {
            return false;
        }
        try {
            clazz.getDeclaredConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * The public no-args constructor, or null if there is none.
     */
    public static <T> Constructor<T> getNoArgsConstructor(Class<T> clazz) {
        try {
            // Only a public constructor is found here. A class with a private no-args constructor
            // passes hasNoArgsConstructor but gets null from this method.
            return clazz.getConstructor();
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Class<?> getArrayClass(Class<?> componentClass) {
        // For example, int.class gives int[].class.
        return componentClass.arrayType();
    }

    /**
     * The default value of a primitive type; null for void and every other type.
     */
    public static Object getZeroValue(Class<?> clazz) {
        // The values come back boxed, e.g. Integer 0, so they can be passed to Field.set or
        // returned from parse.
        if (clazz == boolean.class) return false;
        if (clazz == char.class) return (char) 0;
        if (clazz == byte.class) return (byte) 0;
        if (clazz == short.class) return (short) 0;
        if (clazz == int.class) return 0;
        if (clazz == long.class) return 0L;
        if (clazz == float.class) return 0f;
        if (clazz == double.class) return 0d;
        return null;
    }

    // type classification

    public static boolean isSubOrEq(Class<?> clazz, Class<?> superClass) {
        return superClass.isAssignableFrom(clazz);
    }

    public static boolean isSub(Class<?> clazz, Class<?> superClass) {
        // isSub(x, x) is false where isSubOrEq(x, x) is true. Interfaces count, so
        // isSub(ArrayList.class, List.class) is true.
        return clazz != superClass && superClass.isAssignableFrom(clazz);
    }

    /**
     * The eight wrapper classes and Void.
     */
    public static boolean isBoxedClass(Class<?> clazz) {
        return BOXED_CLASSES.contains(clazz);
    }

    /**
     * Flat types are values that are never expanded into fields: primitives, wrappers, char
     * sequences, enums, numbers, dates and temporals.
     */
    public static boolean isFlat(Class<?> clazz) {
        return clazz.isPrimitive() || isBoxedClass(clazz)
                || CharSequence.class.isAssignableFrom(clazz)
                || Enum.class.isAssignableFrom(clazz)
                || Number.class.isAssignableFrom(clazz)
                || Date.class.isAssignableFrom(clazz)
                || Temporal.class.isAssignableFrom(clazz);
    }

    public static boolean isFlatOrContainer(Class<?> clazz) {
        return isFlat(clazz) || clazz.isArray() || Collection.class.isAssignableFrom(clazz)
                || Map.class.isAssignableFrom(clazz);
    }

    public static boolean isCollectionOrArray(Class<?> clazz) {
        return Collection.class.isAssignableFrom(clazz) || clazz.isArray();
    }

    // collection and array views

    /**
     * A collection as is; any array, primitive arrays included, as a new list of its elements.
     */
    public static Collection<?> castAsCollection(Object value) {
        // Primitive elements are boxed by Array.get, so int[] {1, 2} gives [1, 2] as Integers. A
        // null value throws IllegalArgumentException.
        if (value instanceof Collection) return (Collection<?>) value;
        if (value != null && value.getClass().isArray()) {
            int n = Array.getLength(value);
            List<Object> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        throw new IllegalArgumentException("not a collection or array: " + value);
    }

    /**
     * Size of a collection or length of an array; 0 for null.
     */
    public static int getCollectionOrArraySize(Object value) {
        if (value == null) return 0;
        if (value instanceof Collection) return ((Collection<?>) value).size();
        if (value.getClass().isArray()) return Array.getLength(value);
        throw new IllegalArgumentException("not a collection or array: " + value.getClass());
    }

    // parsing

    /**
     * True exactly for the types that parse supports.
     */
    public static boolean canParseFromString(Class<?> clazz) {
        // && binds tighter than ||, so the void exclusions apply only to the primitive and wrapper
        // group.
        return clazz == String.class || clazz.isEnum() || clazz == BigInteger.class
                || clazz == BigDecimal.class || clazz == Pattern.class || clazz == File.class
                || (clazz.isPrimitive() || isBoxedClass(clazz))
                && clazz != void.class && clazz != Void.class;
    }

    /**
     * Parses a string into a supported type. A null string gives null, or the zero value for
     * a primitive type. Bad numbers throw NumberFormatException, unsupported types
     * IllegalArgumentException.
     */
    public static <T> T parse(String s, Class<T> clazz) {
        // For a reference type, even an unsupported one, a null string returns null and throws
        // nothing.
        if (s == null) return (T) getZeroValue(clazz);
        Object value;
        if (clazz == String.class) {
            value = s;
        } else if (clazz == int.class || clazz == Integer.class) {
            // Integer.valueOf does not trim, so " 1" throws NumberFormatException, unlike
            // parseInt(Object).
            value = Integer.valueOf(s);
        } else if (clazz == long.class || clazz == Long.class) {
            value = Long.valueOf(s);
        } else if (clazz == double.class || clazz == Double.class) {
            value = Double.valueOf(s);
        } else if (clazz == float.class || clazz == Float.class) {
            value = Float.valueOf(s);
        } else if (clazz == short.class || clazz == Short.class) {
            value = Short.valueOf(s);
        } else if (clazz == byte.class || clazz == Byte.class) {
            value = Byte.valueOf(s);
        } else if (clazz == boolean.class || clazz == Boolean.class) {
            // Because parseBool also accepts them, "1" parses to true and "0" to false.
            value = parseBool(s);
            if (value == null) throw new IllegalArgumentException("not a bool: " + s);
        } else if (clazz == char.class || clazz == Character.class) {
            if (s.length() != 1) throw new IllegalArgumentException("not a char: " + s);
            value = s.charAt(0);
        } else if (clazz == BigInteger.class) {
            value = new BigInteger(s);
        } else if (clazz == BigDecimal.class) {
            value = new BigDecimal(s);
        } else if (clazz.isEnum()) {
            // The raw cast lets Enum.valueOf take a Class<T> that is not statically an enum. Names
            // must match exactly, case included, or IllegalArgumentException is thrown.
            value = Enum.valueOf((Class) clazz, s);
        } else if (clazz == Pattern.class) {
            // A bad regex throws PatternSyntaxException, which is an IllegalArgumentException.
            value = Pattern.compile(s);
        } else if (clazz == File.class) {
            value = new File(s);
        } else {
            throw new IllegalArgumentException("unsupported type to parse: " + clazz);
        }
        return (T) value;
    }

    /**
     * true/1 and false/0, trimmed and ignoring case; null for anything else.
     */
    public static Boolean parseBool(Object value) {
        if (value == null) return null;
        if (value instanceof Boolean) return (Boolean) value;
        String s = value.toString().trim();
        // "1" and "0" are compared exactly after trimming, so "01" gives null.
        if ("true".equalsIgnoreCase(s) || "1".equals(s)) return Boolean.TRUE;
        if ("false".equalsIgnoreCase(s) || "0".equals(s)) return Boolean.FALSE;
        return null;
    }

    /**
     * A number as its int value, otherwise the trimmed text; null if it is no int.
     */
    public static Integer parseInt(Object value) {
        if (value == null) return null;
        // intValue truncates and wraps. For example, 3.9 gives 3, and 3_000_000_000L gives
        // -1_294_967_296.
        if (value instanceof Number) return ((Number) value).intValue();
        return NumberUtil.parseInt(value.toString().trim());
    }

    public static Long parseLong(Object value) {
        if (value == null) return null;
        if (value instanceof Number) return ((Number) value).longValue();
        return NumberUtil.parseLong(value.toString().trim());
    }

    public static Double parseDouble(Object value) {
        if (value == null) return null;
        if (value instanceof Number) return ((Number) value).doubleValue();
        return NumberUtil.parseDouble(value.toString().trim());
    }

    /**
     * A collection or array element by element, otherwise the text split on commas and trimmed.
     * Elements are Integer, Long, Double or String; an unparsable element becomes null.
     */
    public static <E> List<E> parseList(Object value, Class<E> elementClass) {
        if (value == null) return null;
        // Text is split with String.split, which drops trailing empty pieces: "1,2," gives two
        // items. An empty string still gives one item, "".
        Collection<?> items = value instanceof Collection || value.getClass().isArray()
                ? castAsCollection(value)
                : Arrays.stream(value.toString().split(",")).map(String::trim)
                        .collect(Collectors.toList());
        List<E> list = new ArrayList<>(items.size());
        for (Object item : items) {
            Object element;
            if (elementClass == Integer.class) {
                element = parseInt(item);
            } else if (elementClass == Long.class) {
                element = parseLong(item);
            } else if (elementClass == Double.class) {
                element = parseDouble(item);
            } else if (elementClass == String.class) {
                // Elements taken from a collection or array become their toString text and are not
                // trimmed.
                element = item != null ? item.toString() : null;
            } else {
                throw new IllegalArgumentException("unsupported element type: " + elementClass);
            }
            list.add((E) element);
        }
        return list;
    }

    // methods, annotations, invocation

    /**
     * Declared non-static methods of any access of the class and its superclasses; bridge and
     * synthetic methods are left out.
     */
    public static List<Method> retrieveNoStaticMethods(Class<?> clazz) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Leaving out bridge methods lists a generic override once. Overridden superclass
                // methods are still listed, after the subclass ones.
                if (Modifier.isStatic(method.getModifiers()) || method.isBridge()
                        || method.isSynthetic()) continue;
                methods.add(method);
            }
        }
        return methods;
    }

    public static List<Method> retrieveNoStaticPublicMethods(Class<?> clazz) {
        // getMethods includes inherited public methods, interface default methods among them.
        // Bridge methods are not filtered here.
        return Arrays.stream(clazz.getMethods())
                .filter(it -> !Modifier.isStatic(it.getModifiers()))
                .collect(Collectors.toList());
    }

    /**
     * Invokes the method; clazz only names the target in messages. An exception thrown by the
     * method itself is rethrown as is when it is unchecked.
     */
    public static Object invoke(Object obj, Class<?> clazz, Method method, Object... args) {
        method.trySetAccessible();
        try {
            // obj may be null only for a static method. A wrong argument count or type makes
            // Method.invoke throw IllegalArgumentException.
            return method.invoke(obj, args);
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot invoke " + method + " on " + clazz, e);
        }
    }

    /**
     * Invokes the method of that name taking args.length parameters: public methods first,
     * then declared ones up the class hierarchy.
     */
    public static Object invoke(Object obj, String methodName, Object... args) {
        Class<?> clazz = obj.getClass();
        Method found = null;
        // The first match by name and arity wins, and parameter types are not compared. Between
        // overloads of equal arity, the pick follows getMethods order, which is unspecified.
        for (Method method : clazz.getMethods()) {
            if (isNamed(method, methodName, args.length)) {
                found = method;
                break;
            }
        }
        // Declared methods of any access are searched only when no public method matched.
        for (Class<?> c = clazz; found == null && c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (isNamed(method, methodName, args.length)) {
                    found = method;
                    break;
                }
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no method " + methodName + " with "
                    + args.length + " parameters on " + clazz);
        }
        return invoke(obj, clazz, found, args);
    }

    private static boolean isNamed(Method method, String methodName, int parameterCount) {
        return method.getName().equals(methodName) && method.getParameterCount() == parameterCount;
    }

    /**
     * The annotation present on the element, inherited ones included, or null.
     */
    public static <A extends Annotation> A retrieveAnnotation(AnnotatedElement element,
                                                              Class<A> annotationClass) {
        // Inherited annotations are found only for class annotations marked @Inherited. Methods
        // and fields inherit none.
        return element.getAnnotation(annotationClass);
    }

    // classes

    /**
     * Every supertype except the class itself: the superclass chain, nearest first, then all
     * interfaces, each once.
     */
    public static List<Class<?>> retrieveSuperClassAndInterfaces(Class<?> clazz) {
        Set<Class<?>> result = new LinkedHashSet<>();
        // The superclasses go into the insertion-ordered set first, so they precede every
        // interface in the result.
        for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
            result.add(c);
        }
        List<Class<?>> queue = new ArrayList<>();
        queue.add(clazz);
        queue.addAll(result);
        // Breadth-first walk. The queue grows while it is read, hence the index loop. result.add
        // skips interfaces already reached by another path.
        for (int i = 0; i < queue.size(); i++) {
            for (Class<?> itf : queue.get(i).getInterfaces()) {
                if (result.add(itf)) queue.add(itf);
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * Classes in the packages and their sub-packages, found in directories and jars of the
     * context class loader; each class once. Classes that fail to load are skipped.
     */
    public static List<Class<?>> retrieveAllClasses(Collection<String> basePackages) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Falls back to this class's loader when the thread has no context loader.
        if (loader == null) loader = ReflectUtil.class.getClassLoader();
        Set<String> classNames = new LinkedHashSet<>();
        try {
            for (String basePackage : basePackages) {
                String path = basePackage.replace('.', '/');
                // Every classpath root holding the package is returned, so a package split over
                // directories and jars is merged.
                Enumeration<URL> urls = loader.getResources(path);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    // URLs with other protocols are skipped without notice.
                    if ("file".equals(url.getProtocol())) {
                        // toURI decodes escaped characters such as spaces in directory names
                        // before building the Path.
                        addDirClassNames(Paths.get(url.toURI()), path, classNames);
                    } else if ("jar".equals(url.getProtocol())) {
                        addJarClassNames(url.openConnection(), path, classNames);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        Set<Class<?>> classes = new LinkedHashSet<>();
        for (String className : classNames) {
            // These names come from class files but do not name loadable classes.
            if (className.endsWith("module-info") || className.endsWith("package-info")) continue;
            try {
                // initialize=false keeps static initializers from running during the scan.
                // LinkageError covers a class whose dependencies are missing.
                classes.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // skip classes that cannot be loaded
            }
        }
        return new ArrayList<>(classes);
    }

    private static void addDirClassNames(Path dir, String path, Set<String> classNames)
            throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(it -> it.toString().endsWith(".class")).forEach(it -> {
                // The name is made relative to the package directory and prefixed with path, with
                // '/' on every platform. For example, .../org/x/a/B.class under org/x gives
                // org/x/a/B.class.
                String name = dir.relativize(it).toString().replace(File.separatorChar, '/');
                addClassName(path + '/' + name, classNames);
            });
        }
    }

    private static void addJarClassNames(URLConnection connection, String path,
                                         Set<String> classNames) throws IOException {
        // With caches off, the JarFile is not shared, so closing it in the try block affects no
        // other user.
        connection.setUseCaches(false);
        try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The trailing '/' keeps package org/x from matching entries under org/xy.
                if (name.startsWith(path + '/') && name.endsWith(".class")) {
                    addClassName(name, classNames);
                }
            }
        }
    }

    private static void addClassName(String classFile, Set<String> classNames) {
        // Nested classes keep their $, e.g. a/B$C.class becomes a.B$C, which Class.forName
        // accepts.
        String name = classFile.substring(0, classFile.length() - ".class".length());
        classNames.add(name.replace('/', '.'));
    }

    /**
     * The class of that name, or null when the name is null or empty or the class cannot be
     * loaded.
     */
    public static Class<?> forNameOrNull(String className) {
        if (className == null || className.isEmpty()) return null;
        try {
            // Unlike the two-argument form, this one initializes the class and uses this class's
            // loader.
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * Loads without initializing; a null loader means the bootstrap loader.
     */
    public static Class<?> forNameOrNull(String className, ClassLoader classLoader) {
        if (className == null || className.isEmpty()) return null;
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * Returns instead of throwing so callers can write throw unchecked(...) and the compiler sees
     * the path end. A null cause gives IllegalStateException.
     */
    private static RuntimeException unchecked(Throwable e) {
        if (e instanceof RuntimeException) return (RuntimeException) e;
        if (e instanceof Error) throw (Error) e;
        return new IllegalStateException(e);
    }

    /**
     * Set.of gives an immutable set, so the class test cannot be changed at run time.
     */
    private static final Set<Class<?>> BOXED_CLASSES = Set.of(
            Boolean.class, Character.class, Byte.class, Short.class, Integer.class,
            Long.class, Float.class, Double.class, Void.class);
}
