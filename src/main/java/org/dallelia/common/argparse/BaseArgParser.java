/*
 * Declares the contract for argument parsers: keys are registered with their names as plain,
 * boolean or list options, the parser is then fed with parse, and the getters read the results.
 * Default methods turn name lists into arrays and convert string values to numbers.
 */
package org.dallelia.common.argparse;

import java.util.List;
import java.util.Map;

import org.dallelia.common.util.CollectionUtil;

/**
 * Common contract of the argument parsers
 *
 * @see TypeArgParser
 */
public interface BaseArgParser {

    BaseArgParser copy();

    /**
     * The List overloads pass the names through CollectionUtil.toStringArray to the varargs form.
     */
    default BaseArgParser add(String key, List<String> names) {
        return add(key, CollectionUtil.toStringArray(names));
    }

    BaseArgParser add(String key, String... names);

    default BaseArgParser addBool(String key, List<String> names) {
        return addBool(key, CollectionUtil.toStringArray(names));
    }

    BaseArgParser addBool(String key, String... names);

    default BaseArgParser addList(String key, List<String> names) {
        return addList(key, CollectionUtil.toStringArray(names));
    }

    BaseArgParser addList(String key, String... names);

    BaseArgParser addProperty(char property);

    Argument getArgument(String name);

    Argument getArgument(int index);

    BaseArgParser setHelp(String key, String text, String help);

    BaseArgParser setHelp(int index, String text, String help);

    void parse(String... args) throws ArgParseException;

    String get(String key);

    boolean getBool(String key);

    /**
     * Returns null when get finds no value. Otherwise Integer.valueOf is used, so "12" gives 12
     * and "1.5" throws NumberFormatException.
     */
    default Integer getInt(String key) {
        var s = get(key);

        return s == null ? null : Integer.valueOf(s);
    }

    default Long getLong(String key) {
        var s = get(key);

        return s == null ? null : Long.valueOf(s);
    }

    /**
     * Double.valueOf accepts forms such as "1.5" or "1e3".
     */
    default Double getDouble(String key) {
        var s = get(key);

        return s == null ? null : Double.valueOf(s);
    }

    List<String> getList(String key);

    Map<String, String> getMap(char property);

    List<String> getValues();
}
