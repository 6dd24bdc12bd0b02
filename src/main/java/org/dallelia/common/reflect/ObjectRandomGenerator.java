/*
 * Builds sample values for an ObjectType. Suppliers registered on the instance for the exact class
 * win first; flat types then draw from the shared default suppliers. Maps and collections get one
 * generated entry, and arrays get one generated element. Classes with a no-argument constructor
 * are instantiated and have each resolved field filled by recursive calls; anything else raises
 * IllegalArgumentException. The per-thread set of beans in progress lets recursion on
 * self-referencing classes end.
 */
package org.dallelia.common.reflect;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.dallelia.common.util.DateUtil;
import org.dallelia.common.util.MapUtil;
import org.dallelia.common.util.NumberUtil;
import org.dallelia.common.util.RandomUtil;
import org.dallelia.common.util.ReflectUtil;

public class ObjectRandomGenerator {
    /**
     * Must stay declared above the static block: static initialisers run in text order, and
     * registerDefault would otherwise find this map still null.
     */
    private static final Map<Class<?>, Supplier<?>> DEFAULT_FNS = new HashMap<>();
    private final Map<Class<?>, Supplier<?>> gens = new ConcurrentHashMap<>();
    /**
     * Thread-local, so generation on one thread does not see another thread's beans as in progress
     * and return null for them.
     */
    private final ThreadLocal<Set<Class<?>>> beansInProgress = ThreadLocal.withInitial(HashSet::new);

    public <T> T generate(ObjectType type) {
        Class<?> clazz = type.getType();
        Supplier<?> gen = gens.get(clazz);
        // A registration for the exact class overrides every branch below, including collections
        // and beans; subclasses of a registered class do not match this lookup.
        if (gen != null) return (T) gen.get();

        if (type.isFlat()) {
            if (ReflectUtil.isSubOrEq(clazz, CharSequence.class)) {
                // A CharSequence class that matches none of the three returns below falls through
                // to the exception at the end.
                String s = (String) MapUtil.get(String.class, gens, DEFAULT_FNS).get();
                if (ReflectUtil.isSubOrEq(String.class, clazz)) return (T) s;
                if (clazz.equals(StringBuilder.class)) return (T) new StringBuilder(s);
                if (clazz.equals(StringBuffer.class)) return (T) new StringBuffer(s);
            } else if (ReflectUtil.isSubOrEq(clazz, Enum.class)) {
                return (T) generateEnum(type);
            } else if (clazz.isPrimitive() || ReflectUtil.isBoxedClass(clazz)
                    || clazz.equals(BigDecimal.class)
                    || clazz.equals(BigInteger.class)) {
                return (T) MapUtil.get(clazz, gens, DEFAULT_FNS).get();
            } else if (clazz.equals(Date.class)) {
                return (T) MapUtil.get(clazz, gens, DEFAULT_FNS).get();
            } else if (ReflectUtil.isSubOrEq(clazz, Temporal.class)) {
                if (clazz.equals(LocalDateTime.class)) return (T) MapUtil.get(clazz, gens, DEFAULT_FNS).get();
                if (clazz.equals(LocalDate.class)) return (T) MapUtil.get(clazz, gens, DEFAULT_FNS).get();
                if (clazz.equals(LocalTime.class)) return (T) MapUtil.get(clazz, gens, DEFAULT_FNS).get();
            }
        } else {
            if (ReflectUtil.isSubOrEq(clazz, Map.class)) {
                Map<?,?> map;
                // EnumMap needs its key class at construction, so it is taken from the first type
                // argument.
                if (clazz.equals(EnumMap.class)) {
                    Class<?> enumClass = type.getParameterType(0).getType();
                    map = new EnumMap(enumClass);
                } else if (ReflectUtil.isSubOrEq(HashMap.class, clazz)) {
                    map = new HashMap();
                } else {
                    map = (Map<?,?>) ReflectUtil.newInstance(clazz);
                }
                // Exactly one entry; its key and value are generated recursively from the first
                // and second type arguments.
                map.put(generate(type.getParameterType(0)),
                        generate(type.getParameterType(1)));
                return (T) map;
            }
            if (ReflectUtil.isSubOrEq(clazz, Collection.class)) {
                // EnumSet is abstract, so it is built through EnumSet.of around one random
                // constant of the element type.
                if (clazz.equals(EnumSet.class)) {
                    Object enumConstant = generateEnum(type.getParameterType(0));
                    return (T) EnumSet.of((Enum) enumConstant);
                }
                Collection<?> collection;
                if (ReflectUtil.isSubOrEq(HashSet.class, clazz)) {
                    collection = new HashSet();
                } else if (ReflectUtil.isSubOrEq(ArrayList.class, clazz)) {
                    collection = new ArrayList();
                } else {
                    collection = (Collection<?>) ReflectUtil.newInstance(clazz);
                }
                collection.add(generate(type.getParameterType(0)));
                return (T) collection;
            }
            if (clazz.isArray()) {
                ObjectType componentType = type.getComponentType();
                // Length one, so an int[] type yields a one-element array holding one random int.
                Object array = Array.newInstance(componentType.getType(), 1);
                // recurse
                Array.set(array, 0, generate(componentType));
                return (T) array;
            }
            // Beans are filled field by field; a bean already being filled on the current path
            // gives null, which ends a field cycle.
            if (ReflectUtil.hasNoArgsConstructor(clazz)) {
                if (!beansInProgress.get().add(clazz)) return null;
                try {
                    T instance = (T) type.newInstance();
                    for (ObjectField objectField : type.resolveFields().values()) {
                        // recurse
                        Object value = generate(objectField.getType());
                        ReflectUtil.setValue(instance, objectField.getField(), value);
                    }
                    return instance;
                } finally {
                    // Removed in finally, so that a thrown exception does not leave the class
                    // marked. It also lets a later field of the same type on a different path be
                    // filled: for class Pair { Item a; Item b; }, both a and b are generated.
                    beansInProgress.get().remove(clazz);
                }
            }
        }
        // Reached by flat types that matched no branch, and by non-flat types that are not maps,
        // collections or arrays and have no no-argument constructor.
        throw new IllegalArgumentException("unregistered type: " + clazz);
    }

    public <E extends Enum<E>> E generateEnum(ObjectType type) {
        Class<?> clazz = type.getType();
        // Returns null for non-enum classes instead of throwing; otherwise returns one constant
        // picked by RandomUtil.chooseOne.
        if (!clazz.isEnum()) return null;
        return (E) RandomUtil.chooseOne(clazz.getEnumConstants());
    }

    public void register(Supplier<?> fn, Class<?>... classes) {
        for (Class<?> c : classes) {
            gens.put(c, fn);
        }
    }

    public <T> Supplier<T> getDefaultFn(Class<T> clazz) {
        // Reads only the shared defaults and ignores anything passed to register.
        return (Supplier<T>) DEFAULT_FNS.get(clazz);
    }

    private static void registerDefault(Supplier<?> fn, Class<?>... classes) {
        for (Class<?> c : classes) {
            DEFAULT_FNS.put(c, fn);
        }
    }

    private static final Supplier<Long> timestampGen = () -> {
        long t = System.currentTimeMillis();
        // Offsets now by a whole number of days, 86,400,000 ms each, drawn between a negative and
        // a positive bound that are themselves drawn by randi(1L, 100L).
        long diff = RandomUtil.randi(
                        -RandomUtil.randi(1L, 100L),
                        RandomUtil.randi(1L, 100L))
                * (60 * 60 * 24 * 1000L);
        // The bounds given to limitRange are half and one and a half times now: with t =
        // 1,000,000,000,000 they are 500,000,000,000 and 1,500,000,000,000.
        return NumberUtil.limitRange(t + diff, t >> 1, t + (t >> 1));
    };

    static {
        // Ints start from 1 << 16 = 65,536, and longs and doubles from 1L << 32 = 4,294,967,296.
        // Floats, bytes and shorts start at zero, and chars fall between '0' (48) and 'z' (122).
        registerDefault(() -> RandomUtil.randi(1 << 16, Integer.MAX_VALUE), int.class, Integer.class);
        registerDefault(() -> RandomUtil.randi(1L << 32, Long.MAX_VALUE), long.class, Long.class);
        registerDefault(() -> RandomUtil.rand(1L << 32, Double.MAX_VALUE), double.class, Double.class);
        registerDefault(() -> (float) RandomUtil.rand(0, Float.MAX_VALUE), float.class, Float.class);
        registerDefault(() -> RandomUtil.rand() > 0.5, boolean.class, Boolean.class);
        registerDefault(() -> (byte) RandomUtil.rand(0, Byte.MAX_VALUE), byte.class, Byte.class);
        registerDefault(() -> (short) RandomUtil.rand(0, Short.MAX_VALUE), short.class, Short.class);
        registerDefault(() -> (char) RandomUtil.randi('0', 'z'), char.class, Character.class);

        // Each big number is the product of two random values, so it can exceed the range of
        // double or long.
        registerDefault(() -> BigDecimal.valueOf(RandomUtil.rand(1L << 32, Double.MAX_VALUE))
                .multiply(BigDecimal.valueOf(RandomUtil.rand(1L << 32, Double.MAX_VALUE))), BigDecimal.class);
        registerDefault(() -> BigInteger.valueOf(RandomUtil.randi(1L << 32, Long.MAX_VALUE))
                .multiply(BigInteger.valueOf(RandomUtil.randi(1L << 32, Long.MAX_VALUE))), BigInteger.class);
        registerDefault(() -> RandomUtil.choose36(RandomUtil.randi(1, 8)), String.class);

        registerDefault(() -> null, void.class, Void.class);

        // Dates and the java.time values all come from timestampGen; the java.time forms go
        // through DateUtil.ofDate.
        registerDefault(() -> new Date(timestampGen.get()), Date.class);
        registerDefault(() -> DateUtil.ofDate(new Date(timestampGen.get())), LocalDateTime.class);
        registerDefault(() -> DateUtil.ofDate(new Date(timestampGen.get())).toLocalDate(), LocalDate.class);
        registerDefault(() -> DateUtil.ofDate(new Date(timestampGen.get())).toLocalTime(), LocalTime.class);
    }
}
