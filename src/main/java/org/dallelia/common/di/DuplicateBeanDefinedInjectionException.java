/*
 * Raised when a bean for the same type, and name if one is given, is defined more than once; the
 * message includes the name only when StringUtil.isEmpty reports it non-empty.
 */
package org.dallelia.common.di;

import org.dallelia.common.util.StringUtil;

public class DuplicateBeanDefinedInjectionException extends InjectionException {
    private final Class<?> clazz;
    private final String name;

    public DuplicateBeanDefinedInjectionException(Class<?> clazz, String name) {
        super(StringUtil.isEmpty(name)
                ? String.format("duplicate bean defined for %s", clazz.getName())
                : String.format("duplicate bean defined `%s` for %s", name, clazz.getName()));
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
