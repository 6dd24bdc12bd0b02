/*
 * A reflection-driven dependency injection container that turns annotated classes and methods
 * under configured base packages into named singleton beans. The Builder fills the annotation
 * mappings, flags and packages on one instance, and build() returns it. resolve() then runs two
 * one-shot phases in a fixed order: resolveConstruct creates beans from no-arg constructors, then
 * from no-arg resource methods, then from executables needing arguments, resolving those arguments
 * recursively with cycle detection; resolvePostConstruct fills empty inject fields and calls
 * post-construct methods. Each bean is kept in a primary map for iteration and a cached map,
 * indexed under its class and supertypes, that every lookup reads; mocks take precedence over
 * regular beans. resolveMockBeans must run before resolveConstruct for a mock to replace a
 * resource class, and resolveSpyBeans only works once the beans it wraps exist.
 */
package org.dallelia.common.di;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.dallelia.common.Pair;
import org.dallelia.common.util.AssertUtil;
import org.dallelia.common.util.ReflectUtil;
import org.dallelia.common.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unchecked casts are needed because beans are stored as Object and returned as the requested
 * type, and because typed name getters are stored as Function<Object, String>.
 */
@SuppressWarnings("unchecked")
public class InjectionFactory {

    private static final Logger log = LoggerFactory.getLogger(InjectionFactory.class);

    /**
     * Prefixes matched as raw text against fully qualified class names; only classes starting with
     * one of them can be registered or have a resource method's return type accepted. build()
     * requires at least one.
     */
    private final Set<String> basePackages = new HashSet<>();

    /**
     * Excludes nothing by default; it is tested first in isIgnoredClass, so it can exclude classes
     * even inside the base packages.
     */
    private Predicate<Class<?>> ignorePredicate = clazz -> false;

    /**
     * Annotation type to a function that reads the bean name from an annotation instance;
     * insertion order decides which mapping wins when an element carries several. An empty name
     * means no explicit name.
     */
    private final Map<Class<? extends Annotation>, Function<Object, String>> resourceMappings =
            new LinkedHashMap<>();
    /**
     * Same shape as resourceMappings but read from fields and constructor or method parameters; a
     * match marks the element for injection.
     */
    private final Map<Class<? extends Annotation>, Function<Object, String>> injectMappings =
            new LinkedHashMap<>();
    private final Set<Class<? extends Annotation>> postConstructs = new LinkedHashSet<>();

    /**
     * Per annotation, a name getter plus a generator that builds a mock from a field type.
     */
    private final Map<Class<? extends Annotation>, MockPair> mockInjectMappings =
            new LinkedHashMap<>();
    /**
     * Per annotation, a name getter used to find an existing bean plus a function that wraps that
     * bean into a spy.
     */
    private final Map<Class<? extends Annotation>, SpyPair> spyInjectMappings =
            new LinkedHashMap<>();

    /**
     * When true, a required argument with no executable to build it throws
     * BeanMissedInjectionException; otherwise the argument stays null.
     */
    private boolean failOnNotFound = false;
    /**
     * When true, exceptions from constructors, bean methods and post-construct methods are
     * rethrown; otherwise they are dropped and that bean is skipped.
     */
    private boolean failOnThrow = false;
    /**
     * On by default: duplicate registrations and ambiguous lookups throw. When off, the first
     * registration wins and ambiguous lookups yield null.
     */
    private boolean failOnDuplicate = true;

    /**
     * Each bean appears once here per name, under its concrete class or, if that is ignored, under
     * its first non-ignored supertype; resolvePostConstruct iterates this map.
     */
    private final Map<Class<?>, Map<String, Object>> beans = new HashMap<>();
    /**
     * Each bean appears here under its concrete class and every non-ignored supertype, so lookups
     * by interface or superclass find it.
     */
    private final Map<Class<?>, Map<String, Object>> cachedBeans = new HashMap<>();

    /**
     * Mock counterparts of beans and cachedBeans, filled by resolveMockBeans and read before the
     * regular maps in getBean.
     */
    private final Map<Class<?>, Map<String, Object>> mockBeans = new HashMap<>();
    private final Map<Class<?>, Map<String, Object>> cachedMockBeans = new HashMap<>();

    /**
     * Set at the start of each phase, so a second call throws even if the first call failed
     * partway.
     */
    private final AtomicBoolean resolvedConstruct = new AtomicBoolean();
    private final AtomicBoolean resolvedPostConstruct = new AtomicBoolean();

    // beans whose constructor or factory method needs arguments, keyed by class and bean name
    private final transient Map<Class<?>, Map<String, Executable>> requiredArgsExecutables =
            new HashMap<>();
    // those of requiredArgsExecutables already built and registered as another bean's argument
    private final transient Set<Executable> createdExecutables = new HashSet<>();

    /**
     * Instances are created only through Builder.
     */
    private InjectionFactory() {
    }

    /**
     * Both phases must run in this order; resolvePostConstruct rejects being called before
     * resolveConstruct.
     */
    public void resolve() throws Exception {
        resolveConstruct();
        resolvePostConstruct();
    }

    protected void resolveConstruct() throws Exception {
        // compareAndSet makes the check and the flag update one step, so only the first call
        // proceeds.
        if (!resolvedConstruct.compareAndSet(false, true)) {
            throw new IllegalStateException(
                    getClass().getSimpleName() + " has been already resolved");
        }

        // ReflectUtil supplies the classes found under the configured base packages.
        List<Class<?>> targetClasses = ReflectUtil.retrieveAllClasses(basePackages);

        // create NoArgs beans
        // all target class would be instantiated with an public NoArgsConstructor, of it would
        // be considered if it contains a default beanName
        List<Pair<Class<?>, String>> resourceClasses = new ArrayList<>();
        for (Class<?> clazz : targetClasses) {
            int modifiers = clazz.getModifiers();
            // Abstract classes, which include interfaces, cannot be instantiated, and non-public
            // ones are left out.
            if (Modifier.isAbstract(modifiers) || !Modifier.isPublic(modifiers)) {
                continue;
            }
            // Null means the class has none of the resource annotations; an empty string means
            // annotated without a name, later replaced by the default name.
            String name = findResourceName(clazz);
            // A class already covered by a mock under the same name, or under its default name
            // when unnamed, is not built.
            if (name == null || isMocked(clazz, name)) {
                continue;
            }

            resourceClasses.add(Pair.of(clazz, name));
        }

        // No-arg constructors run first because createResourceByNoArgsMethod needs the declaring
        // bean to already exist; executables needing arguments are built last, after every bean
        // that can be made without arguments is available.
        createResourceByNoArgsConstructor(resourceClasses);
        createResourceByNoArgsMethod(resourceClasses);
        // create Required‘ beans
        // if a class or method which is annotated by @Resource(...), but hasn't NoArgsConstructor /
        // NoArgsMethod, we would call the same args with other instantiated beans annotated by
        // @Inject(...)
        createResourceByRequiredArgsExecutable();
    }

    protected void resolvePostConstruct() throws Exception {
        if (!resolvedConstruct.get()) {
            throw new IllegalStateException(
                    getClass().getSimpleName() + " must invoke resolveConstruct first");
        }
        if (!resolvedPostConstruct.compareAndSet(false, true)) {
            throw new IllegalStateException(
                    getClass().getSimpleName() + " has been already resolved");
        }

        // resolve fields for inject fields
        for (Map.Entry<Class<?>, Map<String, Object>> classEntry : beans.entrySet()) {
            // Fields of every bean, mocks included, are filled before any post-construct method
            // runs, so those methods can rely on injected fields of all beans.
            for (Map.Entry<String, Object> entry : classEntry.getValue().entrySet()) {
                resolveFields(classEntry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<Class<?>, Map<String, Object>> classEntry : mockBeans.entrySet()) {
            for (Map.Entry<String, Object> entry : classEntry.getValue().entrySet()) {
                resolveFields(classEntry.getKey(), entry.getValue());
            }
        }

        // resolve post-constructor method
        for (Map.Entry<Class<?>, Map<String, Object>> classEntry : beans.entrySet()) {
            // resolvePostConstruct is given the map key class, which is the concrete class or the
            // first non-ignored supertype the bean was filed under.
            for (Map.Entry<String, Object> entry : classEntry.getValue().entrySet()) {
                resolvePostConstruct(classEntry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<Class<?>, Map<String, Object>> classEntry : mockBeans.entrySet()) {
            for (Map.Entry<String, Object> entry : classEntry.getValue().entrySet()) {
                resolvePostConstruct(classEntry.getKey(), entry.getValue());
            }
        }
    }

    // resources

    /**
     * create and instantiate target class by its public NoArgs constructor
     *
     * @param resourceClasses classes that target to handle
     */
    void createResourceByNoArgsConstructor(List<Pair<Class<?>, String>> resourceClasses) {
        // Classes with a no-arg constructor are built at once; classes with exactly one public
        // constructor taking arguments are queued in requiredArgsExecutables for later.
        for (Pair<Class<?>, String> pair : resourceClasses) {
            Class<?> resourceClass = pair.first();
            String resourceName = pair.second();

            // A non-null result means ReflectUtil found a no-arg constructor for the class.
            Constructor<?> constructor = ReflectUtil.getNoArgsConstructor(resourceClass);
            if (constructor != null) {
                try {
                    Object instance = ReflectUtil.newInstance(resourceClass);
                    // An empty resource name becomes the default name inside addBeanRecursively.
                    addBeanRecursively(resourceName, instance);
                } catch (Exception e) {
                    // Without failOnThrow the failure is dropped and the class produces no bean.
                    if (failOnThrow) {
                        throw e;
                    }
                }
                // Prevents a class with a no-arg constructor from also being queued with an
                // argument-taking constructor.
                continue;
            }

            List<Constructor<?>> constructors = Arrays
                    .stream(resourceClass.getDeclaredConstructors())
                    .filter(it -> Modifier.isPublic(it.getModifiers()))
                    .collect(Collectors.toList());

            // Zero or several public constructors leave no single choice, so the class is skipped.
            if (constructors.size() != 1) {
                if (log.isDebugEnabled()) {
                    if (constructors.isEmpty()) {
                        log.debug("{} has no public constructor, skip to inject it", resourceClass);
                    } else {
                        log.debug("{} has more than one" +
                                " public constructor, skip to inject it", resourceClass);
                    }
                }
                continue;
            }
            constructor = constructors.get(0);
            addToRequiredArgsExecutables(resourceClass, resourceName, constructor);
            // An unnamed class is queued twice: under "" for unnamed lookups in
            // createResourceRecursively, and under its default name, which the main loop builds
            // since it skips "". For example an unnamed FooService gets entries "" and the name
            // getDefaultBeanName derives from "FooService".
            if (resourceName.isEmpty()) {
                addToRequiredArgsExecutables(resourceClass,
                        getDefaultBeanName(resourceClass), constructor);
            }
        }
    }

    /**
     * create and instantiate target class by its public NoArgs method
     *
     * @param resourceClasses classes that target to handle
     * @throws Exception exception on instantiate
     */
    void createResourceByNoArgsMethod(List<Pair<Class<?>, String>> resourceClasses)
            throws Exception {
        // Public instance methods carrying a resource annotation become bean factories; no-arg
        // ones are invoked now on the declaring bean, others are queued by return type.
        for (Pair<Class<?>, String> pair : resourceClasses) {
            Class<?> resourceClass = pair.first();
            String resourceName = pair.second();
            for (Method method : resourceClass.getDeclaredMethods()) {
                int modifiers = method.getModifiers();
                if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)) {
                    // Null means the method has no resource annotation; otherwise it is the
                    // explicit name or the method name.
                    String methodBeanName = findResourceName(method);
                    if (methodBeanName == null) {
                        continue;
                    }

                    Class<?> returnType = method.getReturnType();
                    // Return types rejected by isIgnoredClass, such as java.* types or classes
                    // outside the base packages, produce no bean.
                    if (isIgnoredClass(returnType)) {
                        continue;
                    }

                    if (method.getParameterCount() == 0) {
                        // The declaring bean exists only if it was built from a no-arg
                        // constructor, since argument-taking beans are not built yet.
                        Object bean = findResource(resourceClass, resourceName);
                        if (bean == null) {
                            if (log.isWarnEnabled()) {
                                log.warn(
                                        "resource method {} is unsupported on {}" +
                                                " since the class hasn't a public NoArgsConstructor" +
                                                ", so ignore it", method, resourceClass);
                            }
                            continue;
                        }
                        try {
                            // The result is registered under the method's bean name; a null result
                            // fails inside addBeanRecursively and is handled like any other
                            // exception here.
                            Object methodBean = method.invoke(bean);
                            addBeanRecursively(methodBeanName, methodBean);
                        } catch (Exception e) {
                            if (failOnThrow) {
                                throw e;
                            }
                        }
                        continue;
                    }
                    // if the bean method has arguments, then find other auto-instantiated
                    // beans as it's argument's instance
                    // A resource method with parameters is keyed by its return type, not its
                    // declaring class, so it can satisfy a dependency on that type.
                    addToRequiredArgsExecutables(returnType, findResourceName(method), method);
                }
            }
        }
    }

    /**
     * save auto-instantiated bean that requires other auto-instantiated beans as the method or
     * constructor arguments
     */
    private void addToRequiredArgsExecutables(Class<?> clazz, String name,
                                              Executable executable) {

        // putIfAbsent keeps the first executable for a class and name and returns it when a second
        // arrives.
        Executable other = requiredArgsExecutables
                .computeIfAbsent(clazz, it -> new HashMap<>())
                .putIfAbsent(name, executable);

        // With failOnDuplicate off, the later executable is silently dropped.
        if (other != null && failOnDuplicate) {
            throw new DuplicateBeanDefinedInjectionException(clazz, name);
        }
    }

    /**
     * create and instantiate target class by its public constructor method, which has required
     * arguments
     *
     * @throws Exception exception on instantiate
     */
    void createResourceByRequiredArgsExecutable() throws Exception {
        // Stack of (class, name) pairs currently being built along one dependency chain, shared
        // through the recursion for cycle detection.
        final Deque<Pair<Class<?>, String>> deps = new LinkedList<>();

        for (Map.Entry<Class<?>, Map<String, Executable>> classEntry :
                requiredArgsExecutables.entrySet()) {

            for (Map.Entry<String, Executable> nameEntry : classEntry.getValue().entrySet()) {
                // The name is the class's annotated name, its default name, or a resource method's
                // bean name.
                final Class<?> clazz = classEntry.getKey();
                final String name = nameEntry.getKey();
                if (name.isEmpty()) { // the default name has been created
                    continue;
                }
                final Executable executable = nameEntry.getValue();
                // Already built and registered as the argument of an earlier bean.
                if (createdExecutables.contains(executable)) {
                    // Executables are compared by identity, which covers both the "" and
                    // default-name entries of a constructor built during recursion.
                    continue;
                }
                // A null result means the executable could not be built and failures were not
                // rethrown.
                Object bean = createResourceForExecutable(clazz, name, executable, deps);
                if (bean == null) {
                    continue;
                }
                addBeanRecursively(name, bean);
            }
        }
    }

    /**
     * create and instantiate target class by its public constructor method, which has required
     * arguments
     *
     * @param clazz      target class that need to instantiate
     * @param name       name of target class
     * @param executable constructor method as it to instantiate
     * @param deps       dependency class used to detect circular dependency
     * @return an instance of the target class
     * @throws Exception exception on instantiate
     */
    private Object createResourceForExecutable(final Class<?> clazz, final String name,
                                               final Executable executable,
                                               final Deque<Pair<Class<?>, String>> deps)
            throws Exception {
        // Each argument is looked up among existing beans by the parameter's type and inject name,
        // and built on demand when missing.
        Parameter[] parameters = executable.getParameters();
        int size = parameters.length;
        Object[] args = new Object[size];
        for (int i = 0; i < size; i++) {
            Parameter parameter = parameters[i];
            // An unannotated parameter yields null and goes through the same StringUtil.isEmpty
            // check as an empty name, so it is resolved by type alone.
            String parameterResourceName = findInjectName(parameter);
            Class<?> parameterType = parameter.getType();
            Object parameterValue = findResource(parameterType, parameterResourceName);
            if (parameterValue == null) {
                // The bean being built is pushed before recursing so that a chain leading back to
                // it is detected, and popped afterward so sibling arguments start from the same
                // stack.
                deps.addLast(Pair.of(clazz, name));
                parameterValue = createResourceRecursively(parameterType,
                        parameterResourceName, deps);
                deps.removeLast();
            }
            // An argument that could not be found or built is passed as null.
            args[i] = parameterValue;
        }

        if (executable instanceof Constructor) {
            try {
                // A constructor failure returns null unless failOnThrow is set.
                return ((Constructor<?>) executable).newInstance(args);
            } catch (Exception e) {
                if (failOnThrow) {
                    throw e;
                }
            }
        } else {
            Method method = (Method) executable;
            Class<?> declaringClass = method.getDeclaringClass();
            // The declaring class's bean is looked up by that class's resource name; if it is not
            // registered at this point the method is skipped with null.
            Object classBean = findResource(declaringClass, findResourceName(declaringClass));
            if (classBean == null) {
                return null;
            }
            try {
                return method.invoke(classBean, args);
            } catch (Exception e) {
                if (failOnThrow) {
                    throw e;
                }
            }
        }
        return null;
    }

    /**
     * create and instantiate target class by its public constructor method, which has required
     * arguments. the method is recursively
     *
     * @param clazz target class that need to instantiate
     * @param name  name of target class
     * @param deps  dependency class used to detect circular dependency
     * @return an instance of the target class
     * @throws Exception exception on instantiate
     */
    private Object createResourceRecursively(Class<?> clazz, String name,
                                             Deque<Pair<Class<?>, String>> deps)
            throws Exception {
        // Matching is on exact class and name. With A needing B and B needing A, both unnamed, the
        // stack grows to (A, its name), (B, unnamed), (A, unnamed), and the next request for (B,
        // unnamed) matches.
        Pair<Class<?>, String> dep = findInDeps(deps, clazz, name);
        if (dep != null) {
            // ring link
            List<Pair<Class<?>, String>> circularRefs = new ArrayList<>();
            // Copies the stack from the first matching entry to the top, so the exception lists
            // just the cycle, here (B, unnamed) then (A, unnamed).
            for (Pair<Class<?>, String> pair : deps) {
                if (circularRefs.isEmpty() && (!dep.equals(pair))) {
                    continue;
                }
                circularRefs.add(pair);
            }
            throw new CircularReferenceInjectionException(circularRefs);
        }

        // Candidates are every queued class assignable to the requested type, so a request for an
        // interface can be satisfied by a queued implementation or a resource method returning it.
        Executable executable = null;
        for (Map.Entry<Class<?>, Map<String, Executable>> classEntry :
                requiredArgsExecutables.entrySet()) {

            Class<?> candidate = classEntry.getKey();
            Map<String, Executable> namedExecutables = classEntry.getValue();

            if (!clazz.isAssignableFrom(candidate)) {
                continue;
            }

            // An unnamed request accepts one candidate class only. Within it the "" entry wins, so
            // an unnamed class with entries "" and its default name is not ambiguous; otherwise
            // the class must have exactly one entry.
            if (StringUtil.isEmpty(name)) {// without explicitly annotated name

                // A second matching class, such as two queued implementations of the requested
                // interface, makes the unnamed request ambiguous.
                if (executable != null) {
                    if (failOnDuplicate) {
                        throw new DuplicateBeanFoundInjectionException(clazz);
                    }
                    return null;
                }
                executable = namedExecutables.get("");
                if (executable == null) {
                    if (namedExecutables.size() > 1) {
                        if (failOnDuplicate) {
                            throw new DuplicateBeanFoundInjectionException(clazz);
                        }
                        return null;
                    }
                    executable = new ArrayList<>(namedExecutables.values()).get(0);
                }
                continue;
            }

            // with explicitly annotated name
            Executable other = namedExecutables.get(name);
            // A named request needs a candidate with exactly that name; two candidate classes
            // holding it are ambiguous.
            if (other == null) {
                continue;
            }
            if (executable != null) {
                if (failOnDuplicate) {
                    throw new DuplicateBeanFoundInjectionException(clazz, name);
                }
                return null;
            }
            executable = other;
        }
        // No queued executable can produce the type, for example a dependency on a class with
        // neither a resource annotation nor a bean method.
        if (executable == null) {
            if (failOnNotFound) {
                throw new BeanMissedInjectionException(clazz, name);
            }
            return null;
        }
        // The bean is registered under the name the main loop would give it, and that loop then
        // skips it, so every bean that needs it shares one instance.
        Object bean = createResourceForExecutable(clazz, name, executable, deps);
        if (bean != null) {
            // The bean is registered under the method's bean name or the declaring class's
            // annotated name; an empty class name becomes the default name in addBeanRecursively.
            addBeanRecursively(executable instanceof Method ? findResourceName((Method) executable)
                    : findResourceName(executable.getDeclaringClass()), bean);
            // Recorded so the main loop in createResourceByRequiredArgsExecutable skips this
            // executable instead of building a second instance.
            createdExecutables.add(executable);
        }
        return bean;
    }

    /**
     * Linear scan with Objects.equals, so an entry with a null name matches a null request.
     */
    private Pair<Class<?>, String> findInDeps(final Deque<Pair<Class<?>, String>> deps,
                                              final Class<?> clazz, final String name) {
        for (Pair<Class<?>, String> dep : deps) {
            if (Objects.equals(dep.first(), clazz) && Objects.equals(dep.second(), name)) {
                return dep;
            }
        }
        return null;
    }

    /**
     * execute post-constructor method for target bean
     *
     * @param clazz target class
     * @param bean  target bean instance
     * @throws Exception exception on invoke
     */
    private void resolvePostConstruct(Class<?> clazz, Object bean) throws Exception {
        // Candidate methods are the public instance methods ReflectUtil lists for the class.
        List<Method> methods = ReflectUtil.retrieveNoStaticPublicMethods(clazz);
        for (Method method : methods) {
            if (!hasPostConstruct(method)) {
                continue;
            }
            // Post-construct methods with parameters are skipped with a warning, not invoked.
            if (method.getParameterCount() != 0) {
                if (log.isWarnEnabled()) {
                    log.warn("PostConstruct {} isn't a NoArgsMethod, ignore it", method);
                }
                continue;
            }
            try {
                method.invoke(bean);
            } catch (Exception e) {
                // Without failOnThrow a failing post-construct method is dropped and the remaining
                // ones still run.
                if (failOnThrow) {
                    throw e;
                }
            }
        }

    }

    /**
     * True as soon as any configured post-construct annotation is found on the method.
     */
    private boolean hasPostConstruct(Method method) {
        for (Class<? extends Annotation> postConstruct : postConstructs) {
            if (ReflectUtil.retrieveAnnotation(method, postConstruct) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unnamed lookup returns the single bean of the type; with several it falls back to getBean
     * with "", which tries the default name. For type Repo with beans "jdbcRepo" and "repo", the
     * count is 2 and getBean(Repo, "") returns "repo". Mocks and regular beans are counted
     * together.
     */
    private Object findResource(Class<?> clazz, String name) {
        if (StringUtil.isEmpty(name)) {
            List<?> list = getBeansOfType(clazz);
            if (list.size() == 1) {
                return list.get(0);
            }

            if (list.size() > 1) {
                Object bean = getBean(clazz, "");
                if (bean != null) {
                    return bean;
                }
                if (failOnDuplicate) {
                    throw new DuplicateBeanFoundInjectionException(clazz);
                }
            }
            return null;
        } else {
            return getBean(clazz, name);
        }
    }

    /**
     * Returns the name from the first resource mapping, in registration order, present on the
     * class, possibly empty; null when none match.
     */
    private String findResourceName(Class<?> clazz) {
        for (final Map.Entry<Class<? extends Annotation>, Function<Object, String>> entry :
                resourceMappings.entrySet()) {
            final Class<? extends Annotation> resourceAnnotation = entry.getKey();
            final Object resAnn = ReflectUtil.retrieveAnnotation(clazz, resourceAnnotation);
            if (resAnn != null) {
                return entry.getValue().apply(resAnn);
            }
        }
        return null;
    }

    /**
     * An empty or null name falls back to the method name, so an unnamed annotated dataSource()
     * yields "dataSource".
     */
    private String findResourceName(Method method) {
        for (final Map.Entry<Class<? extends Annotation>, Function<Object, String>> entry :
                resourceMappings.entrySet()) {
            final Class<? extends Annotation> resourceAnnotation = entry.getKey();
            final Object resAnn = ReflectUtil.retrieveAnnotation(method, resourceAnnotation);
            if (resAnn != null) {
                Function<Object, String> nameGetter = entry.getValue();
                String name = nameGetter.apply(resAnn);
                if (StringUtil.isEmpty(name)) {
                    name = method.getName();
                }
                return name;
            }
        }
        return null;
    }

    /**
     * Reads only annotations declared directly on the element; null means no inject mapping
     * applies, and resolveFields then leaves the field alone.
     */
    private <T extends AnnotatedElement> String findInjectName(T element) {
        String defaultName = null;
        for (final Map.Entry<Class<? extends Annotation>, Function<Object, String>> entry :
                injectMappings.entrySet()) {
            final Class<? extends Annotation> annClass = entry.getKey();
            final Object resAnn = element.getDeclaredAnnotation(annClass);
            if (resAnn != null) {
                return entry.getValue().apply(resAnn);
            }
        }
        return defaultName;
    }

    /**
     * Returns true if class should be ignored
     */
    private boolean isIgnoredClass(Class<?> clazz) {
        // The predicate wins over everything; next come types with no package, such as primitives,
        // and java.* types; last, a class is kept only if its name starts with a base package.
        if (ignorePredicate.test(clazz)) {
            if (log.isDebugEnabled()) {
                log.debug("ignore {} by ignorePredicate", clazz);
            }
            return true;
        }
        if (clazz.getPackage() == null || clazz.getPackage().getName().startsWith("java.")) {
            return true;
        }
        for (String basePackage : basePackages) {
            if (clazz.getName().startsWith(basePackage)) {
                return false;
            }
        }
        return true;
    }

    private void addBeanRecursively(String name, Object bean) {
        // Unnamed beans are registered under the default name of their concrete class.
        if (name.isEmpty()) {
            name = getDefaultBeanName(bean.getClass());
        }
        addBeanRecursively(name, bean, this.beans, this.cachedBeans);
    }

    private void addMockBeanRecursively(String beanName, Object bean) {
        // Mock names are used as given, with no default-name substitution.
        addBeanRecursively(beanName, bean, this.mockBeans, this.cachedMockBeans);
    }

    /**
     * Concrete class FooImpl implementing Foo, both accepted: the primary map gets FooImpl, the
     * cached map FooImpl and Foo. If FooImpl is rejected, the primary map gets the first accepted
     * supertype and the cached map every accepted supertype.
     */
    private void addBeanRecursively(String beanName, Object bean,
                                    Map<Class<?>, Map<String, Object>> map,
                                    Map<Class<?>, Map<String, Object>> cachedMap) {
        Class<?> clazz = bean.getClass();
        boolean addToMap = false;
        if (!isIgnoredClass(clazz)) {
            addBean(clazz, beanName, bean, map);
            addBean(clazz, beanName, bean, cachedMap);
            if (log.isDebugEnabled()) {
                log.debug("added bean `{}` for {}", beanName, clazz.getName());
            }
            addToMap = true;
        }

        // Which supertype becomes the primary entry depends on the order ReflectUtil returns them
        // in.
        List<Class<?>> classList = ReflectUtil.retrieveSuperClassAndInterfaces(clazz);
        for (Class<?> c : classList) {
            if (isIgnoredClass(c)) {
                continue;
            }
            if (!addToMap) {
                addBean(c, beanName, bean, map);
                addToMap = true;
            }
            addBean(c, beanName, bean, cachedMap);
        }

        // Neither the class nor any supertype was accepted, so the bean is not reachable by any
        // lookup.
        if (!addToMap) {
            if (log.isWarnEnabled()) {
                log.warn("skip bean `{}` since ignoredClass {}", beanName, clazz);
            }
        }
    }

    /**
     * putIfAbsent keeps the first bean under a class and name; a second bean with the same name
     * under a shared supertype throws when failOnDuplicate is set.
     */
    private void addBean(Class<?> clazz, String beanName, Object bean,
                         Map<Class<?>, Map<String, Object>> map) {
        if (map
                .computeIfAbsent(clazz, key -> new ConcurrentHashMap<>())
                .putIfAbsent(beanName, bean) != null) {
            if (failOnDuplicate) {
                throw new DuplicateBeanDefinedInjectionException(clazz, beanName);
            }
        }
    }

    /**
     * Derived from the simple class name by StringUtil.toCapitalLowerCase, and used for both
     * registration and fallback lookup.
     */
    private static String getDefaultBeanName(Class<?> beanClass) {
        return StringUtil.toCapitalLowerCase(beanClass.getSimpleName());
    }

    // api

    // query method
    public <T> T getBean(Class<T> clazz) {
        // Unnamed lookup, which ends up trying the default name of the requested type.
        return getBean(clazz, "");
    }

    /**
     * Mocks shadow regular beans of the same type and name. computeIfAbsent leaves an empty inner
     * map for any type queried. An empty name is retried once with the default name of the
     * requested type, so getBean(FooService.class) finds a bean registered as the default name for
     * FooService.
     */
    public <T> T getBean(Class<T> clazz, String name) {
        T bean = (T) this.cachedMockBeans
                .computeIfAbsent(clazz, key -> new ConcurrentHashMap<>()).get(name);
        if (bean != null) {
            return bean;
        }

        bean = (T) this.cachedBeans
                .computeIfAbsent(clazz, key -> new ConcurrentHashMap<>()).get(name);
        if (bean != null) {
            return bean;
        }
        if (name.isEmpty()) {
            return getBean(clazz, getDefaultBeanName(clazz));
        }
        return null;
    }

    /**
     * Regular beans come first, then mocks, from the cached maps, so supertype queries include
     * implementations.
     */
    public <T> List<T> getBeansOfType(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        list.addAll((Collection<? extends T>) this.cachedBeans
                .getOrDefault(clazz, Collections.emptyMap()).values());

        list.addAll((Collection<? extends T>) this.cachedMockBeans
                .getOrDefault(clazz, Collections.emptyMap()).values());
        return list;
    }

    /**
     * Only the primary maps are emptied; the cached maps that getBean and getBeansOfType read, and
     * the resolve guards, are left as they are.
     */
    public void clear() {
        this.beans.clear();
        this.mockBeans.clear();
    }

    // field & method process

    public void resolveFields(Class<?> clazz, Object bean) {
        // Only fields with an inject annotation are considered, and fields already holding a
        // value, such as mocks or spies set earlier, are kept; a lookup that finds nothing leaves
        // null.
        List<Field> fields = ReflectUtil.retrieveBeanFields(clazz);
        for (Field field : fields) {
            String fieldResourceName = findInjectName(field);
            if (fieldResourceName == null) {
                continue;
            }
            Object fieldValue = ReflectUtil.getValue(bean, field);
            if (fieldValue != null) {
                continue;
            }
            fieldValue = findResource(field.getType(), fieldResourceName);
            ReflectUtil.setValue(bean, field, fieldValue);
        }
    }

    /**
     * Each field with a mock annotation gets a freshly generated mock, registered in the mock maps
     * under the mapped name; run before resolveConstruct so isMocked can skip the matching
     * resource classes.
     */
    public void resolveMockBeans(Class<?> clazz, Object bean) {
        List<Field> fields = ReflectUtil.retrieveBeanFields(clazz);
        for (Field field : fields) {
            Pair<String, Object> mockBeanPair = createMockBean(field);
            if (mockBeanPair == null) {
                continue;
            }
            addMockBeanRecursively(mockBeanPair.first(), mockBeanPair.second());
            ReflectUtil.setValue(bean, field, mockBeanPair.second());
        }
    }

    /**
     * Each field with a spy annotation gets a wrapper around an existing bean, so this needs the
     * beans to be built first.
     */
    public void resolveSpyBeans(Class<?> clazz, Object bean) {
        List<Field> fields = ReflectUtil.retrieveBeanFields(clazz);
        for (Field field : fields) {
            Object spyBean = createSpyBean(field);
            if (spyBean == null) {
                continue;
            }
            ReflectUtil.setValue(bean, field, spyBean);
        }
    }

    /**
     * The first mock mapping, in registration order, whose annotation is declared on the field
     * produces the name and the mock for the field's type.
     */
    private Pair<String, Object> createMockBean(Field field) {
        for (Map.Entry<Class<? extends Annotation>, MockPair> entry :
                mockInjectMappings.entrySet()) {
            Class<? extends Annotation> annClass = entry.getKey();
            Object ann = field.getDeclaredAnnotation(annClass);
            if (ann == null) {
                continue;
            }
            return entry.getValue().apply(ann, field.getType());
        }
        return null;
    }

    /**
     * The name getter picks the bean to wrap; if no bean matches, the next spy mapping is tried.
     */
    private Object createSpyBean(Field field) {
        for (Map.Entry<Class<? extends Annotation>, SpyPair> entry :
                spyInjectMappings.entrySet()) {
            Class<? extends Annotation> annClass = entry.getKey();
            Object ann = field.getDeclaredAnnotation(annClass);
            if (ann == null) {
                continue;
            }

            String fieldResourceName = entry.getValue().first().apply(ann);
            Object fieldValue = findResource(field.getType(), fieldResourceName);
            if (fieldValue == null) {
                continue;
            }
            Object spiedFieldValue = entry.getValue().second().apply(fieldValue);
            // The spy replaces the original in both regular maps under every class and name it was
            // stored under, so later lookups return the spy; the mock maps are untouched.
            replaceResource(fieldValue, spiedFieldValue, this.beans);
            replaceResource(fieldValue, spiedFieldValue, this.cachedBeans);

            return spiedFieldValue;
        }
        return null;
    }

    // misc method
    private boolean isMocked(Class<?> clazz, String name) {
        // Checks the mock beans cached under exactly this class, by the given name or, when
        // unnamed, by the default name.
        Map<String, Object> m = this.cachedMockBeans
                .getOrDefault(clazz, Collections.emptyMap());
        if (m.containsKey(name)) {
            return true;
        }
        if (name.isEmpty()) {
            return m.containsKey(getDefaultBeanName(clazz));
        }
        return false;
    }

    private void replaceResource(Object oldBean, Object newBean,
                                 Map<Class<?>, Map<String, Object>> map) {
        // Keys are collected first and rewritten in a second pass so the maps are not changed
        // while being iterated; matching uses equals on the stored beans.
        List<Pair<Class<?>, String>> keys = new ArrayList<>();
        for (Map.Entry<Class<?>, Map<String, Object>> classEntry :
                map.entrySet()) {
            for (Map.Entry<String, Object> entry : classEntry.getValue()
                    .entrySet()) {
                if (entry.getValue().equals(oldBean)) {
                    keys.add(Pair.of(classEntry.getKey(), entry.getKey()));
                }
            }
        }
        for (Pair<Class<?>, String> key : keys) {
            map.get(key.first()).put(key.second(), newBean);
        }
    }

    // builder
    public static Builder builder() {
        // Each builder wraps a fresh factory instance.
        return new Builder();
    }

    /**
     * All setters mutate one shared factory and build() returns that same object, so calls on the
     * builder after build() still change it.
     */
    public static class Builder {

        private final InjectionFactory instance = new InjectionFactory();

        public Builder addBasePackage(String basePackage) {
            this.instance.basePackages.add(basePackage);
            return this;
        }

        public Builder basePackage(Collection<String> basePackages) {
            this.instance.basePackages.addAll(basePackages);
            return this;
        }

        /**
         * if a class annotation has a resourceAnnotations(marked as resource annotation,
         * such as: (Component/Configuration/Bean,Controller,etc ), if it predicate as true,
         * we would ignore
         */
        public Builder ignorePredicate(Predicate<Class<?>> ignorePredicate) {
            // Replaces the default predicate; build() rejects null.
            this.instance.ignorePredicate = ignorePredicate;
            return this;
        }

        public <T extends Annotation> Builder addResourceMapping(Class<T> annClass,
                                                                 Function<T, String> nameGetter) {
            // put on an existing annotation replaces its name getter but keeps its original place
            // in the LinkedHashMap order.
            this.instance.resourceMappings
                    .put(annClass, (Function<Object, String>) (Function<?, String>) nameGetter);
            return this;
        }

        public Builder resourceMappings(Map<Class<? extends Annotation>,
                Function<Object, String>> resourceMappings) {
            this.instance.resourceMappings.putAll(resourceMappings);
            return this;
        }

        public <T extends Annotation> Builder addInjectMapping(Class<T> annClass,
                                                               Function<T, String> nameGetter) {
            this.instance.injectMappings
                    .put(annClass, (Function<Object, String>) (Function<?, String>) nameGetter);
            return this;
        }

        public Builder injectMappings(Map<Class<? extends Annotation>,
                Function<Object, String>> injectMappings) {
            this.instance.injectMappings.putAll(injectMappings);
            return this;
        }

        public Builder addPostConstruct(Class<? extends Annotation> postConstruct) {
            this.instance.postConstructs.add(postConstruct);
            return this;
        }

        public Builder postConstructs(Collection<Class<? extends Annotation>> postConstructs) {
            this.instance.postConstructs.addAll(postConstructs);
            return this;
        }

        /**
         * mockGen receives the field type and returns the mock; nameGetter reads the registration
         * name from the field's annotation.
         */
        public Builder addMockInjectMapping(Class<? extends Annotation> annClass,
                                            Function<Object, String> nameGetter,
                                            Function<Class<?>, Object> mockGen) {
            this.instance.mockInjectMappings
                    .put(annClass, new MockPair(nameGetter, mockGen));
            return this;
        }

        public Builder addSpyInjectMapping(Class<? extends Annotation> annClass,
                                           Function<Object, String> nameGetter,
                                           Function<Object, Object> spyGen) {
            this.instance.spyInjectMappings
                    .put(annClass, new SpyPair(nameGetter, spyGen));
            return this;
        }

        public Builder failOnNotFound(boolean failOnNotFound) {
            this.instance.failOnNotFound = failOnNotFound;
            return this;
        }

        public Builder enableFailOnNotFound() {
            this.instance.failOnNotFound = true;
            return this;
        }

        public Builder failOnThrow(boolean failOnThrow) {
            this.instance.failOnThrow = failOnThrow;
            return this;
        }

        public Builder enableFailOnThrow() {
            this.instance.failOnThrow = true;
            return this;
        }

        /**
         * Unlike the other two flags, this one starts out true.
         */
        public Builder failOnDuplicate(boolean failOnDuplicate) {
            this.instance.failOnDuplicate = failOnDuplicate;
            return this;
        }

        public Builder disableFailOnThrow() {
            this.instance.failOnThrow = false;
            return this;
        }

        /**
         * Adds the well-known annotation mappings whose classes can be loaded; mappings added
         * before this call keep precedence through registration order.
         */
        public Builder outOfBox() {
            this.instance.setOutOfBox();
            return this;
        }

        /**
         * Base packages, the predicate, and both resource and inject mappings are required; mock,
         * spy and post-construct mappings are optional.
         */
        public InjectionFactory build() {
            AssertUtil.requireNotEmpty(instance.basePackages, "basePackages");
            AssertUtil.requireNonNull(instance.ignorePredicate, "ignorePredicate");
            AssertUtil.requireNotEmpty(instance.resourceMappings, "resourceMapping");
            AssertUtil.requireNotEmpty(instance.injectMappings, "injectMapping");
            return instance;
        }
    }

    /**
     * first reads the bean name from the annotation; second builds a mock from a class.
     */
    private static class MockPair
            extends Pair<Function<Object, String>, Function<Class<?>, Object>> {
        MockPair(Function<Object, String> first, Function<Class<?>, Object> second) {
            super(first, second);
        }

        Pair<String, Object> apply(Object ann, Class<?> clazz) {
            // Both functions run on every call, so each annotated field gets its own mock.
            return Pair.of(first.apply(ann), second.apply(clazz));
        }
    }

    /**
     * first reads the name of the bean to wrap; second turns that bean into its spy.
     */
    private static class SpyPair
            extends Pair<Function<Object, String>, Function<Object, Object>> {
        SpyPair(Function<Object, String> first, Function<Object, Object> second) {
            super(first, second);
        }
    }

    private void setOutOfBox() {
        // Groups are added in this order, which decides precedence when an element carries
        // annotations from several groups.
        setOutOfBox(javax_res, javax_inj, javax_post);
        setOutOfBox(jakarta_res, jakarta_inj, jakarta_post);
        setOutOfBox(spring_res, spring_inj, null);
        setOutOfBox(jsr330_res, jsr330_inj, null);
    }

    /**
     * Annotation classes that cannot be loaded are skipped, so libraries missing from the
     * classpath contribute nothing; a null post means the group has no post-construct annotation.
     */
    private void setOutOfBox(List<Pair<String, String>> res, List<Pair<String, String>> inj,
                             String post) {
        for (Pair<String, String> pair : res) {
            Class clazz = ReflectUtil.forNameOrNull(pair.first());
            if (clazz == null) {
                continue;
            }
            // The lambda captures the attribute method name, so each annotation reads its own
            // attribute when a name is needed.
            this.resourceMappings.put(clazz, (Function<Object, String>) obj -> getName(pair.second(), obj));
        }

        for (Pair<String, String> pair : inj) {
            Class clazz = ReflectUtil.forNameOrNull(pair.first());
            if (clazz == null) {
                continue;
            }
            this.injectMappings.put(clazz, (Function<Object, String>) obj -> getName(pair.second(), obj));
        }

        if (post != null) {
            Class clazz = ReflectUtil.forNameOrNull(post);
            if (clazz != null) {
                this.postConstructs.add(clazz);
            }
        }
    }

    /**
     * A null method name gives "", meaning "no explicit name". Array-valued attributes use their
     * first element, and an empty array gives null.
     */
    private String getName(String methodName, Object obj) {
        if (methodName == null) {
            return "";
        }
        // The attribute is read by invoking the named no-arg method on the annotation instance
        // through ReflectUtil.
        Object name = ReflectUtil.invoke(obj, methodName);
        if (name instanceof String[] && ((String[]) name).length > 0) {
            return ((String[]) name)[0];
        } else if (name instanceof String) {
            return (String) name;
        } else {
            return null;
        }
    }

    /**
     * Each pair holds an annotation class name and the attribute that holds the bean name; a null
     * attribute makes the annotation always yield "", that is no explicit name.
     */
    private static final List<Pair<String, String>> javax_res =
            Arrays.asList(Pair.of("javax.annotation.ManagedBean", "value"));
    private static final List<Pair<String, String>> javax_inj =
            Arrays.asList(Pair.of("javax.annotation.Resource", "name"));
    private static final String javax_post = "javax.annotation.PostConstruct";

    private static final List<Pair<String, String>> jakarta_res =
            Arrays.asList(Pair.of("", ""));
    private static final List<Pair<String, String>> jakarta_inj =
            Arrays.asList(Pair.of("", ""));
    private static final String jakarta_post = "jakarta.annotation.PostConstruct";

    /**
     * RestController and the web Controller use a null attribute, so classes they mark are always
     * registered under the default name.
     */
    private static final List<Pair<String, String>> spring_res = Arrays.asList(
            Pair.of("org.springframework.stereotype.Component", "value"),
            Pair.of("org.springframework.stereotype.Service", "value"),
            Pair.of("org.springframework.stereotype.Controller", "value"),
            Pair.of("org.springframework.stereotype.Repository", "value"),
            Pair.of("org.springframework.context.annotation.Configuration", "value"),
            Pair.of("org.springframework.context.annotation.Bean", "value"),
            Pair.of("org.springframework.beans.factory.annotation.Qualifier", "value"),
            Pair.of("org.springframework.web.bind.annotation.RestController", null),
            Pair.of("org.springframework.web.bind.annotation.Controller", null)
    );
    /**
     * Autowired has no name attribute mapped, so injection through it resolves by type.
     */
    private static final List<Pair<String, String>> spring_inj = Arrays.asList(
            Pair.of("org.springframework.beans.factory.annotation.Autowired", null)
    );

    /**
     * Named supplies explicit names from its value attribute.
     */
    private static final List<Pair<String, String>> jsr330_res =
            Arrays.asList(Pair.of("javax.inject.Named", "value"));

    /**
     * Inject alone carries no name, so injection through it resolves by type unless another
     * mapping supplies one.
     */
    private static final List<Pair<String, String>> jsr330_inj =
            Arrays.asList(Pair.of("javax.inject.Inject", null));
}
