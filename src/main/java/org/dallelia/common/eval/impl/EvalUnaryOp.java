package org.dallelia.common.eval.impl;

import org.dallelia.common.eval.EvalOption;

/**
 * An operation on one already evaluated operand.
 */
@FunctionalInterface
interface EvalUnaryOp {
    /**
     * The value may be null, from an absent variable or literal.
     */
    Object evaluate(Object value, EvalOption option);
}
