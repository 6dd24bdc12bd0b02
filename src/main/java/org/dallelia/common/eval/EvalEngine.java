package org.dallelia.common.eval;

import org.dallelia.common.eval.impl.DefaultEvalEngine;

/**
 * Evaluates arithmetic and logic expressions such as {@code -(a + 1) * 2} or {@code x and y}.
 */
public interface EvalEngine {

    /**
     * The shared stateless engine.
     */
    static EvalEngine getEngine() {
        // evaluate keeps its stacks in local variables, so concurrent calls on this one instance
        // share no evaluation state.
        return DefaultEvalEngine.INSTANCE;
    }

    /**
     * @throws IllegalArgumentException when the expression is malformed
     * @throws ArithmeticException      on an integer division by zero
     * @throws ClassCastException       when an operand has the wrong type
     */
    Object evaluate(String expression, EvalContext context);
}
