/*
 * Produces random values for SQL type names given as text. generate lowercases and trims the name,
 * parses composite forms (array<...>, map<k,v>, struct<name:type,...>, row<...>, union<...>,
 * set(...), enum(...)) and calls generate again for each element type, so nesting of any depth
 * resolves to lookups in the gens registry. That registry maps a type name to a generator
 * function. The constructor fills it first from a SqlValueGeneratorFns bound to this instance and
 * then from extra objects, whose @SqlValueRegister methods are found by reflection. A later
 * registration replaces an earlier one under the same name. maxArrayLength and maxSetLength bound
 * the sizes of the arrays, maps and sets built here.
 */
package org.dallelia.common.sql;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.dallelia.common.Pair;
import org.dallelia.common.math.CombinationUtil;
import org.dallelia.common.text.LexUtil;
import org.dallelia.common.util.NumberUtil;
import org.dallelia.common.util.RandomUtil;
import org.dallelia.common.util.ReflectUtil;
import org.dallelia.common.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlValueGenerator {

    private static final Logger log = LoggerFactory.getLogger(SqlValueGenerator.class);

    protected boolean enableNeg;
    protected int maxStringLength = 8;
    protected int maxBinaryLength = 8;
    protected int maxBitLength = 8;
    protected int maxArrayLength = 8;
    /**
     * Read only when a set is generated, where NumberUtil.limitRange clamps it with bounds 2 and
     * 10 before it caps how many members are picked.
     */
    protected int maxSetLength = -1; // [2, 10]
    protected List<String> xmlTemplates = SqlValueGeneratorFns.DEFAULT_XML_TEMPLATES;
    protected List<String> jsonTemplates = SqlValueGeneratorFns.DEFAULT_JSON_TEMPLATES;

    /**
     * Registry from type name or alias to generator; each function receives the normalised type
     * name, and the concurrent map allows registration and lookup from different threads.
     */
    private final Map<String, Function<String, ?>> gens = new ConcurrentHashMap<>();

    /**
     * @param <T> any type
     * @param typeName sql type name
     * @return random value for typeName
     */
    @SuppressWarnings("unchecked")
    public <T> T generate(String typeName) {
        // Normalising before any prefix test and before the registry lookup makes 'INT ' and 'int'
        // find the same entry, but a key registered with capitals or surrounding spaces can never
        // be matched.
        typeName = typeName.toLowerCase().trim();
        // complex types with a suffix of `>`
        if (typeName.endsWith(">")) {
            if (typeName.startsWith("array<")) {
                return (T) generateArray(typeName);
            }
            if (typeName.startsWith("map<")) {
                // The comma must come after index 4, the first key character, so 'map<int>' or
                // 'map<,int>' skip the map parser and fall through to the registry lookup below.
                if (typeName.indexOf(",") > 4) {
                    return (T) generateMap(typeName);
                }
                // fallthrough
            }
            else if (typeName.startsWith("struct<")
                    || typeName.startsWith("row<")) {
                return (T) generateStruct(typeName);
            }
            else if (typeName.startsWith("union")
                    || typeName.startsWith("uniontype")) {
                return (T) generateUnion(typeName);
            }
        }
        // only enum and set with a suffix of `)`
        else if (typeName.startsWith("set(") || typeName.startsWith("enum(")) {
            // Only the prefix is checked here; generateSetOrEnum validates the rest and throws
            // IllegalArgumentException on a malformed list.
            return (T) generateSetOrEnum(typeName);
        }

        // otherwise, the types in building-in (including alias of the same type) and registered
        Function<String, ?> gen = gens.get(typeName);
        // A name that matches no composite form and no registered alias yields null rather than an
        // exception.
        if (gen != null) {
            return (T) gen.apply(typeName);
        }
        return null;
    }

    private Object generateArray(String typeName) {
        // Strips 'array<' (six characters) and the final '>', so 'array<map<int,string>>' gives
        // 'map<int,string>', which generate receives once per element.
        String elementTypeName = typeName.substring(6, typeName.length() - 1);

        // The element count is maxArrayLength minus the start index drawn by RandomUtil.randi, and
        // each element is generated independently.
        return IntStream.range(RandomUtil.randi(maxArrayLength), maxArrayLength)
                .mapToObj(i -> generate(elementTypeName))
                .collect(Collectors.toList());
    }

    /**
     * The key type runs up to the first comma outside brackets and the value type is everything
     * after it, minus the closing '>'.
     */
    private Object generateMap(String typeName) {
        // Reads the key type just after 'map<'. For 'map<decimal(10,2),string>' this gives
        // 'decimal(10,2)', so commaIndex is 4 + 13 = 17 and the value type is 'string'.
        String keyType = nextTypeName(typeName, 4);
        // If the key cannot be parsed, the first comma of the whole name is used instead.
        int commaIndex = keyType != null ? 4 + keyType.length() : typeName.indexOf(",");
        String keyTypeName = typeName.substring(4, commaIndex).trim();
        String valueTypeName = typeName.substring(commaIndex + 1, typeName.length() - 1).trim();

        // The result is a list of key/value pairs, not a Map, so duplicate generated keys are all
        // kept; its size follows the same rule as generateArray.
        return IntStream.range(RandomUtil.randi(maxArrayLength), maxArrayLength)
                .mapToObj(i -> Pair.of(generate(keyTypeName), generate(valueTypeName)))
                .collect(Collectors.toList());
    }

    /**
     * For 'struct<a:int, b:array<string>>' the parsed pairs are (a, int) and (b, array<string>),
     * and each field type is then generated in turn.
     */
    private Object generateStruct(String typeName) {
        int angleIndex = typeName.indexOf("<");
        // The inner text is trimmed, so the end-of-input tests below do not have to deal with
        // trailing spaces.
        String s = typeName.substring(angleIndex + 1, typeName.length() - 1).trim();

        int i = 0;
        int n = s.length();
        List<Pair<String, String>> structTypes = new ArrayList<>();
        while (i < n) {
            while (s.charAt(i) <= ' ') i++;

            String colName = LexUtil.nextVar(s, i);
            if (colName == null) {
                // The reported position adds angleIndex, the index of '<', so it points into the full
                // type name.
                throw new IllegalArgumentException("invalid struct type: " + typeName
                        + ", some error at " + (angleIndex + i));
            }

            i += colName.length();

            // The colon must follow the name directly, so 'a :int' is rejected; the post-increment
            // also steps past the colon.
            if (i >= n || s.charAt(i++) != ':') {
                throw new IllegalArgumentException("invalid struct type: " + typeName
                        + ", some error at " + (angleIndex + i));
            }

            while (i < n && s.charAt(i) <= ' ') i++;
            if (i >= n) {
                throw new IllegalArgumentException("invalid struct type: " + typeName
                        + ", some error at " + (angleIndex + i));
            }

            String colType = nextTypeName(s, i);
            if (colType == null) {
                throw new IllegalArgumentException("invalid struct type: " + typeName
                        + ", some error at " + (angleIndex + i));
            }
            structTypes.add(Pair.of(colName, colType));

            i += colType.length();

            while (i < n && s.charAt(i) <= ' ') i++;
            if (i >= n) { // ending
                break;
            }
            // A comma is consumed if present; otherwise the next pass starts at the current
            // character, where nextVar must find another name or the parse fails.
            if (s.charAt(i) == ',') {
                i++;
            }
        }
        // LinkedHashMap keeps fields in declaration order; a repeated column name keeps its first
        // position and holds the value generated last.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Pair<String, String> kv : structTypes) {
            String elementTypeName = kv.second();
            map.put(kv.first(), generate(elementTypeName));
        }
        return map;
    }

    private Object generateUnion(String typeName) {
        int angleIndex = typeName.indexOf("<");
        // Unlike generateStruct, this inner text is not trimmed, so trailing whitespace is
        // consumed by the skip after each member.
        String s = typeName.substring(angleIndex + 1, typeName.length() - 1);

        int i = 0;
        int n = s.length();
        List<String> unionTypes = new ArrayList<>();
        while (i < n) {
            while (s.charAt(i) <= ' ') i++;
            String unionType = nextTypeName(s, i);
            if (unionType == null) {
                throw new IllegalArgumentException("invalid union type: " + typeName
                        + ", some error at " + (angleIndex + i));
            }
            unionTypes.add(unionType);
            i += unionType.length();
            while (i < n && s.charAt(i) <= ' ') i++;
            if (i >= n) { // ending
                break;
            }
            if (s.charAt(i) == ',') {
                i++;
            }
        }

        // Only one member type is generated, and the caller is not told which one; if chooseOne
        // returns null, the union yields null.
        String unionType = RandomUtil.chooseOne(unionTypes);
        if (unionType != null) {
            return generate(unionType);
        } else {
            return null;
        }
    }

    /**
     * Returns the type name that starts at offset, or null. The first character must start an
     * identifier. Scanning stops after the '>' that closes the first angle bracket, at a comma
     * outside all brackets, or at the end of s, and quoted strings are skipped with
     * LexUtil.nextStrOffset. For example, 'array<int>,x' gives 'array<int>' and 'decimal(10,2),b'
     * gives 'decimal(10,2)'; unbalanced or stray closing brackets give null.
     */
    private String nextTypeName(String s, int offset) {
        if (!StringUtil.isFirstVariableChar(s.charAt(offset))) {
            return null;
        }
        int i, n = s.length();
        int angleLevel = 0, parenthesesLevel = 0;

        for (i = offset + 1; i < n; i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                i = LexUtil.nextStrOffset(s, i);
                if (i < 0) {
                    return null;
                }
            } else if (c == '<') {
                angleLevel++;
            } else if (c == '>') {
                // Reaching level zero means the outermost '>' has closed; i is advanced so that
                // the substring includes it.
                if (--angleLevel == 0) {
                    i++;
                    break;
                } else if (angleLevel < 0) {
                    return null;
                }
            } else if (c == '(') {
                parenthesesLevel++;
            } else if (c == ')') {
                if (--parenthesesLevel < 0) {
                    return null;
                }
            } else if (c == ',' && parenthesesLevel == 0 && angleLevel == 0) {
                break;
            }
        }
        if (angleLevel > 0 || parenthesesLevel > 0) {
            return null;
        }
        return s.substring(offset, i);
    }

    /**
     * Accepts quoted strings and numbers inside the parentheses, such as set('a','b',3) or
     * enum('x','y').
     */
    private Object generateSetOrEnum(String typeName) {
        boolean isSet = typeName.startsWith("set(");
        // needComma forces values and commas to alternate, so set(,'a'), set('a' 'b') and
        // set('a',,'b') all throw.
        boolean needComma = false;
        String scene = isSet ? "set" : "enum";
        List<Object> list = new ArrayList<>();

        int c, i = isSet ? 4 : 5, len = typeName.length();
        for (; i < len; i++) {
            c = typeName.charAt(i);
            if (c <= ' ') continue; // skip whitespace
            if (c == ')') {
                break; // ending
            }
            if (c == ',') {
                if (!needComma) {
                    throw new IllegalArgumentException("invalid " + scene + " type: " + typeName
                            + ", some error at " + i);
                }
                needComma = false;
            } else if (c == '\'') {
                if (needComma) {
                    throw new IllegalArgumentException("invalid " + scene + " type: " + typeName
                            + ", some error at " + i);
                }
                String elem = LexUtil.nextStr(typeName, i);
                if (elem == null) {
                    throw new IllegalArgumentException("invalid " + scene + " type: " + typeName
                            + ", some error at " + i);
                }
                // The raw token is unescaped before it is stored; the index then moves by the raw
                // token length plus one, and the loop increment adds one more.
                list.add(StringUtil.unescape(elem));
                i += elem.length() + 1;
                needComma = true;
            } else {
                if (needComma) {
                    throw new IllegalArgumentException("invalid " + scene + " type: " + typeName
                            + ", some error at " + i);
                }
                Pair<Number, Integer> pair = LexUtil.nextNumVal(typeName, i);
                if (pair == null) {
                    throw new IllegalArgumentException("invalid " + scene + " type: " + typeName
                            + ", some error at " + i);
                }
                list.add(pair.first());
                // The index moves by the pair's second value less one, and the loop increment
                // completes the step past the number.
                i += pair.second() - 1;
                needComma = true;
            }
        }

        // Only a loop that broke on ')' as the last character leaves i at len - 1, so a missing
        // ')' or text after it ends here.
        if (i != len - 1) {
            throw new IllegalArgumentException("invalid " + scene + " type: " + typeName
                    + ", some error at " + i);
        }

        if (isSet) {
            int n = list.size();
            // m is the number of members to pick, drawn by RandomUtil.randi between 1 and the
            // clamped maxSetLength.
            int m = RandomUtil.randi(1, NumberUtil.limitRange(maxSetLength, 2, 10));
            List<Object> sublist = list;
            if (m == 1) {
                Object elem = RandomUtil.chooseOne(list);
                if (elem != null) {
                    sublist = Collections.singletonList(elem);
                } else {
                    sublist = Collections.emptyList();
                }
            } else if (m < n) {
                // Picks one index combination of size m out of n; with m = 2 and n = 3 it might
                // give {0, 2}, which yields 'a,c' for set('a','b','c'). When m is at least n, the
                // whole list is kept.
                int[] nth = RandomUtil.chooseOne(CombinationUtil.all(m, n));
                sublist = new ArrayList<>(m);
                for (int k : nth) {
                    sublist.add(list.get(k));
                }
            }
            // A set comes back as one comma-joined string, while an enum comes back as a single
            // element, which may be a String or a Number.
            return StringUtil.join(",", sublist);
        } else { // enum
            return RandomUtil.chooseOne(list);
        }
    }

    /**
     * Built-in generators are registered before the caller's objects, so a caller method with the
     * same alias replaces the built-in one.
     */
    public SqlValueGenerator(Object... registerObjects) {
        register(new SqlValueGeneratorFns(this));
        for (Object obj : registerObjects) {
            register(obj);
        }
    }

    /**
     * The annotation's values are the aliases, or the method name when none are given. A
     * one-String method receives the lowercased, trimmed name passed to generate.
     */
    public SqlValueGenerator register(Object registerObject) {
        // load customized methods with @SqlValueRegister
        Class<?> clazz = registerObject.getClass();
        List<Method> methods = ReflectUtil.retrieveNoStaticMethods(clazz);
        for (Method method : methods) {
            SqlValueRegister reg = ReflectUtil.retrieveAnnotation(method, SqlValueRegister.class);
            if (reg == null) {
                continue;
            }
            Function<String, ?> gen;
            if (method.getParameterCount() == 0) {
                gen = (String typeName) -> ReflectUtil.invoke(registerObject, clazz, method);
            } else if (method.getParameterCount() == 1
                    && method.getParameterTypes()[0].equals(String.class)) {
                gen = (String typeName) -> ReflectUtil.invoke(registerObject, clazz, method, typeName);
            } else {
                // Any other signature aborts with IllegalArgumentException; aliases from methods
                // already handled in this call stay registered.
                throw new IllegalArgumentException("wrong parameter type for method " + method
                        + ", require no parameters or one `String` parameter");
            }

            String[] aliases = reg.value();
            if (aliases.length == 0) {
                aliases = new String[]{method.getName()};
            }
            for (String alias : aliases) {
                // put replaces any existing generator for the alias, and that replacement is
                // logged only at debug level.
                Object oldGen = gens.put(alias, gen);
                if (oldGen != null && log.isDebugEnabled()) {
                    log.debug("overwrite gen for type {} with register {}", alias, clazz);
                }
            }
        }
        return this;
    }

    public void register(Supplier<Object> gen, String... typeNames) {
        // Wraps the supplier so that the type name is ignored.
        register((String name) -> gen.get(), typeNames);
    }

    public void register(Function<String, Object> gen, String... typeNames) {
        for (String typeName : typeNames) {
            // The last registration for a name wins, and names are stored exactly as given.
            Object oldGen = gens.put(typeName, gen);
            if (oldGen != null && log.isDebugEnabled()) {
                log.debug("overwrite gen for type {}", typeName);
            }
        }
    }

    // setter getter

    public boolean isEnableNeg() {return enableNeg;}

    public int getMaxStringLength() {return maxStringLength;}

    public int getMaxBinaryLength() {return maxBinaryLength;}

    public int getMaxBitLength() {return maxBitLength;}

    public int getMaxArrayLength() {return maxArrayLength;}

    public int getMaxSetLength() {return maxSetLength;}

    public List<String> getXmlTemplates() {return xmlTemplates;}

    public List<String> getJsonTemplates() {return jsonTemplates;}

    public void setEnableNeg(boolean enableNeg) {
        this.enableNeg = enableNeg;
    }

    public void setMaxStringLength(int maxStringLength) {
        this.maxStringLength = maxStringLength;
    }

    public void setMaxBinaryLength(int maxBinaryLength) {
        this.maxBinaryLength = maxBinaryLength;
    }

    public void setMaxBitLength(int maxBitLength) {
        this.maxBitLength = maxBitLength;
    }

    /**
     * The same limit also sets map sizes in generateMap.
     */
    public void setMaxArrayLength(int maxArrayLength) {
        this.maxArrayLength = maxArrayLength;
    }

    /**
     * Values outside 2 to 10 are clamped when a set is generated, not here.
     */
    public void setMaxSetLength(int maxSetLength) {
        this.maxSetLength = maxSetLength;
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setXmlTemplates(List<String> xmlTemplates) {
        this.xmlTemplates = xmlTemplates;
    }

    public void setJsonTemplates(List<String> jsonTemplates) {
        this.jsonTemplates = jsonTemplates;
    }
}
