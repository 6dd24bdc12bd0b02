package org.dallelia.common.eval;

import java.util.Map;

/**
 * The variables an expression reads. The map is wrapped, not copied.
 */
public final class EvalContext {

    private final Map<String, ?> variables;

    private EvalContext(Map<String, ?> variables) {
        this.variables = variables;
    }

    public static EvalContext createContext(Map<String, ?> variables) {
        return new EvalContext(variables);
    }

    /**
     * Null when the variable is absent.
     */
    public Object get(String name) {
        // A variable mapped to null reads the same as an absent one; both give null.
        return variables.get(name);
    }
}
