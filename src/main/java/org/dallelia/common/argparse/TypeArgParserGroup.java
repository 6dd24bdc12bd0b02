/*
 * Examines one class's annotated fields and registers each supported one on a BaseArgParser as an
 * option, a key=value property option, a positional value or the list of all positional values. It
 * also records which key or position belongs to which field. resolve later reads the parsed parser
 * and writes converted values into a bean of that class. computeParams and computeOptions turn the
 * registrations into pairs of label and description while raising a shared maximum width. appendTo
 * then prints those pairs, padded to that width.
 */
package org.dallelia.common.argparse;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.dallelia.common.MutableInt;
import org.dallelia.common.Pair;
import org.dallelia.common.text.InterpolationUtil;
import org.dallelia.common.util.ListUtil;
import org.dallelia.common.util.MapUtil;
import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.ReflectUtil;
import org.dallelia.common.util.StringUtil;

class TypeArgParserGroup {
    /**
     * Header and footer text printed around this group's help lines; taken from the class
     * annotation and replaceable through TypeArgParser.
     */
    String helpHeader;
    String helpFooter;
    int identWidth = 2;
    /**
     * Fallback labels and descriptions used when the argument itself has none; set from
     * TypeArgParser.
     */
    Map<String, String> helpParam = new HashMap<>();
    Map<String, String> helpDesc = new HashMap<>();

    /**
     * Set for a Map or Properties field: the one-character property option and the field it fills.
     */
    transient Pair<Character, Field> propertyField;
    final transient List<Pair<String, Field>> stringFields = new ArrayList<>();
    final transient List<Pair<String, Field>> boolFields = new ArrayList<>();
    final transient List<Pair<String, Field>> listFields = new ArrayList<>();
    /**
     * Keys are 1-based positions; putIfAbsent keeps the first field seen for a given position.
     */
    final transient Map<Integer, Field> valueFields = new HashMap<>();
    /**
     * Receives every positional value as a List or Set; only the first qualifying field is kept.
     */
    transient Field valuesField;
    /**
     * Keys in registration order; this list drives computeOptions and therefore the order of
     * option lines.
     */
    final transient List<String> optionFields = new ArrayList<>();
    final transient List<Pair<Integer, String>> paramFields = new ArrayList<>();

    TypeArgParserGroup(Class<?> clazz, BaseArgParser argParser) {
        this(clazz, argParser, false, "", "");
    }

    /**
     * Without an ArgParserType annotation, options are hyphenated, have no one-character alias,
     * and only annotated fields are taken.
     */
    TypeArgParserGroup(Class<?> clazz, BaseArgParser argParser, boolean nested, String nestedPrefix, String nestedSuffix) {
        boolean hyphen = true;
        boolean firstChar = false;
        boolean allProperties = false;
        Set<String> ignoreProperties = new HashSet<>();

        final ArgParserType argParserType = ReflectUtil.retrieveAnnotation(clazz, ArgParserType.class);
        if (argParserType != null) {
            hyphen = argParserType.hyphen();
            firstChar = argParserType.firstChar();
            allProperties = argParserType.allProperties();
            ignoreProperties.addAll(Arrays.asList(argParserType.ignoreProperties()));
            this.helpHeader = argParserType.helpHeader();
            this.helpFooter = argParserType.helpFooter();
            // A negative helpIdentWidth keeps the default indentation of 2.
            if (argParserType.helpIdentWidth() >= 0) {
                this.identWidth = argParserType.helpIdentWidth();
            }
        }

        final List<Field> fields = ReflectUtil.retrieveReversedOrderBeanFields(clazz);
        for (Field field : fields) {
            // Transient fields are skipped even when allProperties is set.
            if (Modifier.isTransient(field.getModifiers())) continue;

            final Class<?> fieldType = field.getType();
            String fieldName = field.getName();
            ArgParserField argParserField = field.getDeclaredAnnotation(ArgParserField.class);
            if (!allProperties && argParserField == null) continue;
            if (ignoreProperties.contains(fieldName)) continue;
            if (argParserField != null && argParserField.ignored()) continue;

            // Nested fields are turned into groups by TypeArgParser; inside a nested group another
            // nested field is reported and dropped.
            if (argParserField != null && argParserField.nested()) {
                if (nested) {
                    System.out.printf("ignore %s since it is already a nested @ArgParserField%n", field);
                }
                continue;
            }

            String helpParam = "";
            String helpDesc = "";
            if (argParserField != null) {
                if (!argParserField.helpParam().isEmpty()) {
                    helpParam = argParserField.helpParam();
                }
                if (!argParserField.helpDesc().isEmpty()) {
                    helpDesc = argParserField.helpDesc();
                }
            }

            // The property option is the first character of the first annotation value when that
            // value starts with an ASCII letter, otherwise the first character of the field name.
            // For example, value "Dprops" gives 'D', while value "1x" on field "props" gives 'p'.
            if (fieldType.equals(Map.class) || fieldType.equals(Properties.class)) {
                String name = fieldName;
                if (argParserField != null && ObjectUtil.isNotEmpty(argParserField.value())) {
                    name = argParserField.value()[0];
                    if (name.isEmpty()) {
                        name = fieldName;
                    } else {
                        char c = name.charAt(0);
                        if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                            name = fieldName;
                        }
                    }
                }
                char c = name.charAt(0);
                String firstCharName = String.valueOf(c);

                argParser.addProperty(c);
                argParser.setHelp(firstCharName, helpParam, helpDesc);

                this.propertyField = Pair.of(c, field);
                this.optionFields.add(firstCharName);
                continue;
            }

            // A positive position binds the field to that 1-based positional value; nested groups
            // cannot take positional values.
            if (argParserField != null && argParserField.position() >= 1) {
                if (nested) {
                    System.out.printf("ignore nested %s since @ArgParserField.position is unsupported%n", field);
                    continue;
                }
                int position = argParserField.position();
                this.valueFields.putIfAbsent(position, field);
                this.paramFields.add(Pair.of(position, fieldName));
                argParser.setHelp(position, helpParam, helpDesc);
                continue;
            }

            // Only a List or Set whose element type ReflectUtil can parse from a string qualifies;
            // any later positions() field is reported as a duplicate.
            if (argParserField != null && argParserField.positions()) {
                if (nested) {
                    System.out.printf("ignore nested %s since @ArgParserField.positions() is unsupported%n", field);
                    continue;
                }
                if (this.valuesField == null) {
                    if (fieldType.equals(List.class) || fieldType.equals(Set.class)) {
                        final Class<?> elementType = ReflectUtil.getTypeArgument(field);
                        if (ReflectUtil.canParseFromString(elementType)) {
                            this.valuesField = field;
                            continue;
                        }
                    }
                    System.out.printf("ignore %s since unsupported field type for @ArgParserField.positions()%n", field);
                } else {
                    System.out.printf("ignore %s since duplicated @ArgParserField.positions()%n", field);
                }
                continue;
            }

            String name = hyphen ? StringUtil.toHyphenCase(fieldName) : fieldName;
            String firstCharName = String.valueOf(fieldName.charAt(0));
            // The key used for lookups is the raw field name, not the hyphenated one, wrapped in
            // the prefix and suffix; prefix "db." with field "url" gives key "db.url".
            String keyName = nestedPrefix + fieldName + nestedSuffix;

            BiConsumer<String, List<String>> adder;
            // The field type decides how the option is parsed: a single string value, a repeatable
            // list, or a flag. Any other type is reported and skipped.
            if (stringClasses.contains(fieldType) || fieldType.isEnum()) {
                adder = argParser::add;
                this.stringFields.add(Pair.of(keyName, field));
            } else if (fieldType.equals(List.class) || fieldType.equals(Set.class)) {
                adder = argParser::addList;
                this.listFields.add(Pair.of(keyName, field));
            } else if (fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)) {
                // Flags take no parameter, so any helpParam from the annotation is dropped.
                helpParam = "";
                adder = argParser::addBool;
                this.boolFields.add(Pair.of(keyName, field));
            } else {
                System.out.printf("ignore %s since unsupported field type%n", field);
                continue;
            }

            // The long name comes first. Annotation values are added after it with the same prefix
            // and suffix. When there are no values and firstChar is on, the bare first character
            // of the field name is put in front, without prefix or suffix.
            LinkedList<String> names = new LinkedList<>();
            names.addLast(nestedPrefix + name + nestedSuffix);

            if (argParserField != null) {
                if (argParserField.value().length > 0) {
                    Arrays.stream(argParserField.value())
                            .map(it -> nestedPrefix + it + nestedSuffix)
                            .forEach(names::addLast);
                } else if (argParserField.firstChar()) {
                    names.addFirst(firstCharName);
                }
            } else if (firstChar) {
                names.addFirst(firstCharName);
            }

            adder.accept(keyName, names);
            this.optionFields.add(keyName);
            argParser.setHelp(keyName, helpParam, helpDesc);
        }
    }

    /**
     * Types set from a single string value through ReflectUtil.parse. Enum.class matches only by
     * exact type, so an enum field with its own class is matched by isEnum instead.
     */
    private static final Set<Class<?>> stringClasses = new HashSet<>(Arrays.asList(
            String.class,
            int.class, Integer.class, long.class, Long.class, double.class,
            Double.class, BigInteger.class, BigDecimal.class,
            Enum.class, Pattern.class, File.class
    ));

    /**
     * Must be called with a parser that has already parsed the arguments and holds the
     * registrations made by the constructor.
     */
    void resolve(Object bean, BaseArgParser argParser) throws ArgParseException {
        if (this.propertyField != null) {
            Map<String, String> map = argParser.getMap(this.propertyField.first());
            Field field = this.propertyField.second();
            Class<?> fieldType = field.getType();
            if (fieldType.equals(Map.class)) {
                ReflectUtil.setValue(bean, field, map);
            } else {
                // A Properties field receives a new Properties object filled with the parsed map.
                Properties props = new Properties();
                props.putAll(map);
                ReflectUtil.setValue(bean, field, props);
            }
        }
        for (Pair<String, Field> stringField : this.stringFields) {
            String s = argParser.get(stringField.first());
            // An option that was not given leaves the field's current value unchanged.
            if (s == null) continue;
            final Field field = stringField.second();
            final Class<?> fieldType = field.getType();
            ReflectUtil.setValue(bean, field, ReflectUtil.parse(s, fieldType));
        }
        for (Pair<String, Field> boolField : this.boolFields) {
            // Flags are written on every resolve, so whatever getBool returns for an absent flag
            // replaces the bean's initial value.
            boolean b = argParser.getBool(boolField.first());
            final Field field = boolField.second();
            ReflectUtil.setValue(bean, field, b);
        }
        for (Pair<String, Field> listField : this.listFields) {
            final List<String> list = argParser.getList(listField.first());
            final Field field = listField.second();
            final Class<?> fieldType = field.getType();
            final Collection<Object> collection;
            if (fieldType.equals(List.class)) {
                collection = new ArrayList<>();
            } else {
                collection = new HashSet<>();
            }
            // If no values were given, an existing collection is kept; a null field gets an empty
            // new collection instead. Otherwise the field gets a new ArrayList for List or HashSet
            // for Set, with each string parsed to the element type (values "1" and "2" for a
            // List<Integer> give [1, 2]).
            if (ObjectUtil.isEmpty(list)) {
                if (ReflectUtil.getValue(bean, field) != null) {
                    continue;
                }
            } else {
                final Class<?> elementType = ReflectUtil.getTypeArgument(field);
                for (String s : list) {
                    collection.add(ReflectUtil.parse(s, elementType));
                }
            }
            ReflectUtil.setValue(bean, field, collection);
        }

        final List<String> values = argParser.getValues();
        // Position i reads values index i - 1; a position beyond the supplied values passes null
        // to ReflectUtil.parse.
        this.valueFields.forEach((i, valueField) -> {
            final String s = ListUtil.getOrNull(values, i - 1);
            ReflectUtil.setValue(bean, valueField, ReflectUtil.parse(s, valueField.getType()));
        });
        // The collection gets all positional values, including those also bound to single
        // positions.
        if (this.valuesField != null) {
            final Class<?> fieldType = this.valuesField.getType();
            final Class<?> elementType = ReflectUtil.getTypeArgument(this.valuesField);
            final Object value;
            if (fieldType.equals(List.class)) {
                value = values.stream()
                        .map(it -> ReflectUtil.parse(it, elementType))
                        .collect(Collectors.toList());
            } else {
                value = values.stream()
                        .map(it -> ReflectUtil.parse(it, elementType))
                        .collect(Collectors.toSet());
            }
            ReflectUtil.setValue(bean, this.valuesField, value);
        }
    }

    /**
     * The label falls back from the argument's help param, to the helpParam map entry for the
     * field name, to the field name in angle brackets; field "input" gives "<input>".
     */
    List<Pair<String, String>> computeParams(MutableInt maxWidth, BaseArgParser argParser) {
        List<Pair<String, String>> list = new ArrayList<>();
        if (ObjectUtil.isEmpty(this.paramFields)) return list;

        for (Pair<Integer, String> paramField : this.paramFields) {
            final String fieldName = paramField.second();
            final Argument argument = argParser.getArgument(paramField.first());
            String helpParam = argument.getHelpParam();
            String helpDesc = argument.getHelpDesc();
            if (ObjectUtil.isEmpty(helpParam)) {
                helpParam = this.helpParam.getOrDefault(fieldName, "");
                if (ObjectUtil.isEmpty(helpParam)) {
                    helpParam = "<" + fieldName + ">";
                }
            }
            if (ObjectUtil.isEmpty(helpDesc)) {
                helpDesc = this.helpDesc.getOrDefault(fieldName, "");
            }
            list.add(Pair.of(helpParam, helpDesc));
            maxWidth.set(Math.max(maxWidth.get(), helpParam.length()));
        }
        return list;
    }

    List<Pair<String, String>> computeOptions(MutableInt maxWidth, BaseArgParser argParser) {
        List<Pair<String, String>> list = new ArrayList<>();
        if (ObjectUtil.isEmpty(this.optionFields)) return list;
        for (String optionField : this.optionFields) {
            // The property option is recorded under its single character, so it is recognised by
            // comparing with that character and described under its field's name.
            final boolean isProperty = this.propertyField != null && optionField.equals(this.propertyField.first().toString());
            final String fieldName = isProperty ? this.propertyField.second().getName() : optionField;
            final Argument argument = argParser.getArgument(optionField);
            final List<String> helpNames = argument.getHelpNames();
            String helpParam = argument.getHelpParam();
            String helpDesc = argument.getHelpDesc();
            if (ObjectUtil.isEmpty(helpParam)) {
                helpParam = this.helpParam.getOrDefault(fieldName, "");
                if (ObjectUtil.isEmpty(helpParam)) {
                    if (isProperty) {
                        // A property option with character 'D' and no other label is shown as
                        // "-Dkey=value" on its own, without the joined names.
                        helpParam = "-" + optionField + "key=value";
                    } else if (this.boolFields.stream().map(Pair::first).noneMatch(optionField::equals)) {
                        helpParam = "<" + optionField + ">";
                    }
                }
            }
            if (ObjectUtil.isEmpty(helpDesc)) {
                helpDesc = this.helpDesc.getOrDefault(fieldName, "");
            }
            final String helpOption;
            if (isProperty) {
                helpOption = helpParam;
            } else if (ObjectUtil.isNotEmpty(helpParam)) {
                helpOption = String.join(", ", helpNames) + " " + helpParam;
            } else {
                helpOption = String.join(", ", helpNames);
            }
            list.add(Pair.of(helpOption, helpDesc));
            maxWidth.set(Math.max(maxWidth.get(), helpOption.length()));
        }
        return list;
    }

    /**
     * Each line is the indentation, the label padded to maxWidth, then two spaces and the
     * description. With identWidth 2 and maxWidth 10, the description starts after 14 characters,
     * and that same 14-space run fills its placeholders.
     */
    void appendTo(StringBuilder s, List<Pair<String, String>> list, int maxWidth) {
        final String prefix = StringUtil.repeat(' ', this.identWidth);
        for (Pair<String, String> option : list) {
            final String helpOption = option.first();
            final String helpDesc = option.second();
            final String paddingHelpOption = StringUtil.paddingRight(helpOption, maxWidth);
            s.append(prefix).append(paddingHelpOption);
            if (StringUtil.isNotEmpty(helpDesc)) {
                s.append("  ").append(formatHelpDesc(helpDesc, this.identWidth + maxWidth + 2));
            }
            s.append("\n");
        }
    }

    void appendHeader(StringBuilder s) {
        if (StringUtil.isNotEmpty(this.helpHeader)) {
            s.append(this.helpHeader);
            s.append("\n");
        }
    }

    void appendFooter(StringBuilder s) {
        if (StringUtil.isNotEmpty(this.helpFooter)) {
            s.append(this.helpFooter);
            s.append("\n");
        }
    }

    // fills leading-space placeholders in a help description so wrapped lines align with the column
    private static String formatHelpDesc(String s, int width) {
        final String leadingSpace = StringUtil.repeat(' ', width);
        // All five placeholder names expand to the same run of spaces.
        return InterpolationUtil.format(s, MapUtil.of(
                "leading_space", leadingSpace,
                "leadingSpace", leadingSpace,
                "space", leadingSpace,
                "ls", leadingSpace,
                "s", leadingSpace
        ));
    }
}
