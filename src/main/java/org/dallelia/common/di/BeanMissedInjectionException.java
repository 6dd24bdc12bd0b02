/*
 * Signals that no bean could be supplied for a requested type, optionally narrowed by a name, and
 * keeps both for callers to inspect.
 */
package org.dallelia.common.di;

import org.dallelia.common.util.StringUtil;

public class BeanMissedInjectionException extends InjectionException {

    private final Class<?> clazz;
    private final String name;

    public BeanMissedInjectionException(Class<?> clazz, String name) {
        // A name that StringUtil.isEmpty accepts as empty gives the type-only form, e.g. "missed
        // bean for java.lang.String".
        super(StringUtil.isEmpty(name)
                ? String.format("missed bean for %s", clazz.getName())
                : String.format("missed bean named `%s` for %s", name, clazz.getName()));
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
