package org.dallelia.common.eval.impl;

import org.dallelia.common.eval.EvalOption;

/**
 * An operation on two already evaluated operands; there is no short-circuit.
 */
@FunctionalInterface
interface EvalBinaryOp {
    /**
     * Either operand may be null, from an absent variable or literal.
     */
    Object evaluate(Object leftValue, Object rightValue, EvalOption option);
}
