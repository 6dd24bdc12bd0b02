/*
 * Tests a string against a group of regular expressions: a match found anywhere in the string
 * decides, and the exclude flag inverts that verdict.
 */
package org.dallelia.common.text;

import java.util.Collection;
import java.util.regex.Pattern;

import org.dallelia.common.util.ObjectUtil;

public class PatternUtil {

    public static boolean match(String s, Collection<Pattern> patterns) {
        return match(s, patterns, false);
    }

    public static boolean match(String s,
                                Collection<Pattern> patterns,
                                boolean exclude) {
        // An empty pattern group returns true even when exclude is set, so nothing is filtered
        // out.
        if (ObjectUtil.isEmpty(patterns)) {
            return true;
        }
        for (Pattern pattern : patterns) {
            if (pattern.matcher(s).find()) {
                return !exclude;
            }
        }
        return exclude;
    }
}
