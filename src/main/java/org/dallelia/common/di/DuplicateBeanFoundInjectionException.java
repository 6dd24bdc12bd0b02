/*
 * Raised when a lookup finds more than one bean for a type, or for a type and name; the message
 * adds the name only when it is not empty.
 */
package org.dallelia.common.di;

import org.dallelia.common.util.StringUtil;

public class DuplicateBeanFoundInjectionException extends InjectionException {

    private final Class<?> clazz;
    private final String name;

    public DuplicateBeanFoundInjectionException(Class<?> clazz) {
        // Passing a null name produces the type-only message, e.g. "duplicate bean found for
        // java.lang.String".
        this(clazz, null);
    }

    public DuplicateBeanFoundInjectionException(Class<?> clazz, String name) {
        super(StringUtil.isEmpty(name)
                ? String.format("duplicate bean found for %s", clazz.getName())
                : String.format("duplicate bean found `%s` for %s", name, clazz.getName()));
        this.clazz = clazz;
        this.name = name;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public String getName() {
        return name;
    }
}
