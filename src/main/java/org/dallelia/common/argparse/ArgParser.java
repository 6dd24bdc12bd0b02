/*
 * Registers options as a key plus dashed names, then parses argv into per-key value lists,
 * property maps and positional values. Registration fills keys, boolKeys, properties and the
 * Argument help entries; parse fills values, maps and positionValues, which the getters return as
 * copies. Parse state is never cleared, so a second parse on one instance adds to the first. copy
 * carries over only the registrations, giving a fresh parser for another argv.
 */
package org.dallelia.common.argparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Key-based parser: options are registered under a key with one or more names given without
 * dashes. A one-char name is used as -m, a longer one as --max-size.
 */
public class ArgParser implements BaseArgParser {

    // dashed name -> key
    private final Map<String, String> keys = new HashMap<>();
    /**
     * Keys registered through addBool; parse reads no value after these.
     */
    private final Set<String> boolKeys = new HashSet<>();
    /**
     * Letters from addProperty; an unknown option whose second char is one of these is parsed into
     * maps.
     */
    private final Set<Character> properties = new HashSet<>();
    /**
     * Help entries keyed by option key, or by the property letter as a one-char string.
     */
    private final Map<String, Argument> arguments = new HashMap<>();
    /**
     * Help entries for positional values, filled only by setHelp with an index.
     */
    private final Map<Integer, Argument> positionArguments = new HashMap<>();

    // parse state: key -> values in order (empty for a flag)
    private final Map<String, List<String>> values = new HashMap<>();
    /**
     * Letter to name to value, in order of first appearance; a repeated name keeps its last value.
     */
    private final Map<Character, Map<String, String>> maps = new HashMap<>();
    private final List<String> positionValues = new ArrayList<>();

    @Override
    public BaseArgParser copy() {
        ArgParser copy = new ArgParser();
        copy.keys.putAll(this.keys);
        copy.boolKeys.addAll(this.boolKeys);
        copy.properties.addAll(this.properties);
        // Each Argument is rebuilt, so help text set on the copy leaves this parser's entries
        // alone; the helpNames list itself is shared.
        this.arguments.forEach((key, a) -> copy.arguments.put(key, new Argument(a.getHelpNames(), a.helpParam, a.helpDesc)));
        this.positionArguments.forEach((i, a) -> copy.positionArguments.put(i, new Argument(a.getHelpNames(), a.helpParam, a.helpDesc)));
        return copy;
    }

    @Override
    public BaseArgParser add(String key, String... names) {
        // Duplicates are dropped, so a one-char firstChar field does not show "-x, -x".
        Set<String> helpNames = new LinkedHashSet<>();
        for (String name : names) {
            // A one-char name m becomes -m, a longer one max-size becomes --max-size.
            String dashed = (name.length() == 1 ? "-" : "--") + name;
            helpNames.add(dashed);
            // A name registered again under another key now maps to the later key.
            this.keys.put(dashed, key);
        }
        // Replaces any entry already under this key, help text included, so setHelp must come
        // after add.
        this.arguments.put(key, new Argument(new ArrayList<>(helpNames), null, null));
        return this;
    }

    @Override
    public BaseArgParser addBool(String key, String... names) {
        this.boolKeys.add(key);
        return add(key, names);
    }

    /**
     * Every option keeps all its values, so a list option differs from add only in being read by
     * getList.
     */
    @Override
    public BaseArgParser addList(String key, String... names) {
        return add(key, names);
    }

    @Override
    public BaseArgParser addProperty(char property) {
        this.properties.add(property);
        // Help lists a property letter D as -D, replacing any earlier entry under "D".
        this.arguments.put(String.valueOf(property), new Argument(List.of("-" + property), null, null));
        return this;
    }

    @Override
    public Argument getArgument(String name) {
        return this.arguments.get(name);
    }

    @Override
    public Argument getArgument(int index) {
        return this.positionArguments.get(index);
    }

    @Override
    public BaseArgParser setHelp(String key, String text, String help) {
        // A key not yet added gets a nameless entry; a later add of that key replaces it and drops
        // this text.
        setHelp(this.arguments.computeIfAbsent(key, k -> new Argument(new ArrayList<>(), null, null)), text, help);
        return this;
    }

    @Override
    public BaseArgParser setHelp(int index, String text, String help) {
        setHelp(this.positionArguments.computeIfAbsent(index, k -> new Argument(new ArrayList<>(), null, null)), text, help);
        return this;
    }

    private static void setHelp(Argument argument, String text, String help) {
        argument.helpParam = text;
        argument.helpDesc = help;
    }

    @Override
    public void parse(String... args) throws ArgParseException {
        for (int i = 0; i < args.length; i++) {
            final String arg = args[i];
            // Any argument without a leading dash is positional wherever it appears, even right
            // after a flag.
            if (!arg.startsWith("-")) {
                this.positionValues.add(arg);
                continue;
            }
            final String key = this.keys.get(arg);
            if (key == null) {
                // -Dkey=value, or -Dkey alone for an empty value
                if (arg.length() > 1 && this.properties.contains(arg.charAt(1))) {
                    final String s = arg.substring(2);
                    // Only the first '=' splits, so -Dk=a=b stores k -> a=b.
                    final int eq = s.indexOf('=');
                    this.maps.computeIfAbsent(arg.charAt(1), c -> new LinkedHashMap<>())
                            .put(eq < 0 ? s : s.substring(0, eq), eq < 0 ? "" : s.substring(eq + 1));
                    continue;
                }
                throw new ArgParseException("unknown option: " + arg);
            }
            // Created before the flag check, so a flag's presence is recorded as an empty list,
            // which getBool tests.
            final List<String> list = this.values.computeIfAbsent(key, k -> new ArrayList<>());
            if (this.boolKeys.contains(key)) continue;
            // An option given as the last argument has no value left to take.
            if (++i == args.length) {
                throw new ArgParseException("missing value for option: " + arg);
            }
            // The next argument is taken even if it starts with a dash, so --size -5 stores -5.
            list.add(args[i]);
        }
    }

    /**
     * The last value when the option is repeated, or null when absent.
     */
    @Override
    public String get(String key) {
        final List<String> list = this.values.get(key);
        // A flag's empty list also gives null.
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Override
    public boolean getBool(String key) {
        // True once the key has appeared, for value options as well as flags.
        return this.values.containsKey(key);
    }

    @Override
    public List<String> getList(String key) {
        // A copy, so callers changing the list leave the parse state alone.
        return new ArrayList<>(this.values.getOrDefault(key, List.of()));
    }

    @Override
    public Map<String, String> getMap(char property) {
        return new LinkedHashMap<>(this.maps.getOrDefault(property, Map.of()));
    }

    @Override
    public List<String> getValues() {
        return new ArrayList<>(this.positionValues);
    }
}
