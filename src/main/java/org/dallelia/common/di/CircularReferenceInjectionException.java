/*
 * Reports a dependency cycle met while wiring beans. The constructor keeps the chain of (type,
 * name) pairs and renders it into the message: toCircularRefString formats each step, and the
 * steps are joined with " -> ".
 */
package org.dallelia.common.di;

import java.util.List;
import java.util.stream.Collectors;

import org.dallelia.common.Pair;
import org.dallelia.common.util.ListUtil;
import org.dallelia.common.util.StringUtil;

public class CircularReferenceInjectionException extends InjectionException {

    private final List<Pair<Class<?>, String>> circularRefs;

    public CircularReferenceInjectionException(List<Pair<Class<?>, String>> circularRefs) {
        super(generateMessage(circularRefs));
        this.circularRefs = circularRefs;
    }

    private static String generateMessage(List<Pair<Class<?>, String>> circularRefs) {
        // circularRefs.get(0) throws on an empty list, so at least one pair is required; that
        // first pair is handed to ListUtil.asList together with the whole list.
        String circular = ListUtil.asList(circularRefs, circularRefs.get(0)).stream()
                .map(CircularReferenceInjectionException::toCircularRefString)
                .collect(Collectors.joining(" -> "));

        return String.format("circular reference on %s", circular);
    }

    private static String toCircularRefString(Pair<Class<?>, String> pair) {
        String className = pair.first().getName();
        String name = pair.second();
        // Unnamed steps show the class alone; named steps add the name in backticks, e.g.
        // com.example.A(`a`).
        if (StringUtil.isEmpty(name)) {
            return className;
        }
        return className + "(`" + name + "`)";
    }

    public List<Pair<Class<?>, String>> getCircularRefs() {
        return circularRefs;
    }
}
