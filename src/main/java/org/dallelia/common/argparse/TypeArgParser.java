/*
 * Fills a bean's fields from command-line arguments by reflection, and builds the matching help
 * text. The constructor makes one root group for the class itself. It also makes one nested group
 * for each field marked nested, or for every field when the class annotation sets allNested, and
 * all groups register their options on one shared BaseArgParser. resolve parses the arguments into
 * a copy of that parser, fills the root bean, then fills each nested field object from the same
 * parsed copy. getHelp prints the header, the root parameters and options, each nested group's
 * options and the footer, all padded to one common column width.
 */
package org.dallelia.common.argparse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dallelia.common.MutableInt;
import org.dallelia.common.Pair;
import org.dallelia.common.util.CollectionUtil;
import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.ReflectUtil;
import org.dallelia.common.util.StringUtil;

public class TypeArgParser<T> {

    /**
     * Holds the option definitions registered by the root and nested groups; within this class it
     * is only copied for parsing and read for help.
     */
    private final BaseArgParser argParser;
    private final TypeArgParserGroup rootGroup;
    /**
     * Insertion order is kept, so nested groups are resolved and printed in the order their fields
     * were visited.
     */
    private final Map<Field, TypeArgParserGroup> groups = new LinkedHashMap<>();

    /**
     * Builds a new parser from the bean's runtime class on each call, so the unchecked cast only
     * holds when that class is B itself.
     */
    public static <B> void injectTo(B bean, String[] args) throws ArgParseException {
        new TypeArgParser<>((Class<B>) bean.getClass()).resolve(bean, args);
    }

    public TypeArgParser(Class<T> clazz) {
        this(new ArgParser(), clazz);
    }

    public TypeArgParser(BaseArgParser argParser, Class<T> clazz) {
        this.argParser = argParser;
        this.rootGroup = new TypeArgParserGroup(clazz, argParser);
        final ArgParserType argParserType = ReflectUtil.retrieveAnnotation(clazz, ArgParserType.class);
        final boolean allNested = argParserType != null && argParserType.allNested();
        final List<Field> fields = ReflectUtil.retrieveReversedOrderBeanFields(clazz);
        for (Field field : fields) {
            ArgParserField argParserField = field.getDeclaredAnnotation(ArgParserField.class);
            // A field becomes a nested group only when the class sets allNested or the field's own
            // annotation sets nested.
            if (!allNested && (argParserField == null || !argParserField.nested())) continue;
            final Class<?> fieldType = field.getType();
            // resolve instantiates a nested field through its no-args constructor when the field
            // is null, so types without one are left out.
            if (!ReflectUtil.hasNoArgsConstructor(fieldType)) {
                System.err.printf("ignore %s since field type has no NoArgsConstructor%n", field);
                continue;
            }
            // Without a field annotation (the allNested case) the prefix and suffix are empty, so
            // the nested option keys are the bare field names.
            final String nestedPrefix = argParserField != null ? argParserField.nestedPrefix() : "";
            final String nestedSuffix = argParserField != null ? argParserField.nestedSuffix() : "";
            groups.put(field, new TypeArgParserGroup(fieldType, argParser, true, nestedPrefix, nestedSuffix));
        }
    }

    public void resolve(T bean, List<String> args) throws ArgParseException {
        resolve(bean, CollectionUtil.toStringArray(args));
    }

    public void resolve(T bean, String... args) throws ArgParseException {
        // Parsing goes into a copy, so this.argParser keeps only the definitions that getArgument
        // and the help methods read.
        final BaseArgParser resolvingArgParser = this.argParser.copy();
        resolvingArgParser.parse(args);
        this.rootGroup.resolve(bean, resolvingArgParser);

        for (Map.Entry<Field, TypeArgParserGroup> entry : this.groups.entrySet()) {
            final Field field = entry.getKey();
            final TypeArgParserGroup group = entry.getValue();
            Object fieldBean = ReflectUtil.getValue(bean, field);
            // An existing nested object is reused and keeps any values it already holds; only a
            // null field gets a fresh instance before being filled.
            if (fieldBean == null) {
                final Class<?> fieldType = field.getType();
                fieldBean = ReflectUtil.newInstance(fieldType);
                ReflectUtil.setValue(bean, field, fieldBean);
            }
            group.resolve(fieldBean, resolvingArgParser);
        }
    }

    public Argument getArgument(String key) {
        return this.argParser.getArgument(key);
    }

    public Argument getArgument(int position) {
        return this.argParser.getArgument(position);
    }

    public String getHelp() {
        StringBuilder s = new StringBuilder();
        appendHeader(s);
        appendArgs(s);
        appendFooter(s);
        return s.toString();
    }

    void appendArgs(StringBuilder s) {
        // One width is shared by root parameters, root options and every nested group, so all
        // lists must be computed before any of them is appended.
        final MutableInt maxWidth = new MutableInt();
        final List<Pair<String, String>> rootParamsList = this.rootGroup.computeParams(maxWidth, this.argParser);
        final List<Pair<String, String>> rootOptionsList = this.rootGroup.computeOptions(maxWidth, this.argParser);
        final List<Pair<TypeArgParserGroup, List<Pair<String, String>>>> lists = new ArrayList<>();
        this.groups.values().forEach(group -> {
            final List<Pair<String, String>> list = group.computeOptions(maxWidth, this.argParser);
            // A nested group with no options adds no section to the help, not even its header or
            // footer.
            if (list.isEmpty()) return;
            lists.add(Pair.of(group, list));
        });

        final int width = maxWidth.get();

        if (!rootParamsList.isEmpty()) {
            s.append("\n");
            this.rootGroup.appendTo(s, rootParamsList, width);
        }

        if (!rootOptionsList.isEmpty()) {
            s.append("\n");
            this.rootGroup.appendTo(s, rootOptionsList, width);
        }

        for (Pair<TypeArgParserGroup, List<Pair<String, String>>> pair : lists) {
            s.append("\n");
            final TypeArgParserGroup group = pair.first();
            group.appendHeader(s);
            group.appendTo(s, pair.second(), width);
            group.appendFooter(s);
        }
    }

    void appendHeader(StringBuilder s) {
        this.rootGroup.appendHeader(s);
    }

    void appendFooter(StringBuilder s) {
        if (StringUtil.isNotEmpty(this.rootGroup.helpFooter)) {
            s.append("\n");
            s.append(this.rootGroup.helpFooter);
        }
    }

    @Override
    public String toString() {
        return String.format("%s(%s)", this.getClass().getName(), this.argParser);
    }

    public int getIdentWidth() {
        return rootGroup.identWidth;
    }

    public void setHelpHeader(String helpHeader) {
        this.rootGroup.helpHeader = helpHeader;
    }

    public void setHelpFooter(String helpFooter) {
        this.rootGroup.helpFooter = helpFooter;
    }

    /**
     * The same map is given to the root and every nested group; entries are looked up by option
     * key, or by field name for parameters and property maps.
     */
    public void setHelpParam(Map<String, String> helpParams) {
        this.rootGroup.helpParam = helpParams;
        this.groups.values().forEach(group -> group.helpParam = helpParams);
    }

    public void setHelpDesc(Map<String, String> helpDesc) {
        this.rootGroup.helpDesc = helpDesc;
        this.groups.values().forEach(group -> group.helpDesc = helpDesc);
    }

    /**
     * Sets the indentation on all groups, overriding any helpIdentWidth taken from the
     * annotations.
     */
    public void setIdentWidth(int identWidth) {
        rootGroup.identWidth = identWidth;
        this.groups.values().forEach(group -> group.identWidth = identWidth);
    }

    /**
     * Entries are keyed by the nested field's name; a missing or empty entry leaves the header
     * taken from that field type's annotation.
     */
    public void setGroupHeader(Map<String, String> groupHeader) {
        this.groups.forEach((field, group) -> {
            String header = groupHeader.get(field.getName());
            if (ObjectUtil.isNotEmpty(header)) {
                group.helpHeader = header;
            }
        });
    }

    public void setGroupFooter(Map<String, String> groupFooter) {
        this.groups.forEach((field, group) -> {
            final String footer = groupFooter.get(field.getName());
            if (ObjectUtil.isNotEmpty(footer)) {
                group.helpFooter = footer;
            }
        });
    }
}
