/*
 * Static facade that parses and stringifies through one shared _JSONParser and one shared
 * _JSONStringer; the private constructor prevents instances.
 */
package org.dallelia.common.json;

public final class JSON {
    private JSON() {
    }

    private static final _JSONParser parser = new _JSONParser();
    private static final _JSONStringer stringer = new _JSONStringer();

    public static Object parse(String json) {
        return parser.parse(json);
    }

    public static String stringify(Object bean) {
        return stringer.stringify(bean);
    }
}
