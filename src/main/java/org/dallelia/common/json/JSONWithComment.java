/*
 * Static entry point that delegates each call to one shared JSONWithCommentStringer with default
 * settings, so comments are written to the right of values after "//".
 */
package org.dallelia.common.json;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Function;

/**
 * JSON like string output with comments
 *
 * @see JSONWithCommentStringer
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class JSONWithComment {
    private JSONWithComment() {
    }

    private static final JSONWithCommentStringer stringer = new JSONWithCommentStringer();

    public static String stringify(Object bean) {
        return stringer.stringify(bean);
    }

    // Comments come from a function or a map keyed by reflected Field; a null result leaves that
    // field uncommented.
    public static String stringify(Object bean, Function<Field, String> fieldCommentProvider) {
        return stringer.stringify(bean, fieldCommentProvider);
    }

    public static String stringify(Object bean, Map<Field, String> fieldComments) {
        return stringer.stringify(bean, fieldComments);
    }
}
