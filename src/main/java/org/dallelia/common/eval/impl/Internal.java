package org.dallelia.common.eval.impl;

import org.dallelia.common.util.NumberUtil;

/**
 * The operator functions used by the operator enums. Arithmetic follows the type rules of
 * NumberUtil, so a null operand gives null; an operand of the wrong type throws
 * ClassCastException.
 */
final class Internal {

    private Internal() {
    }

    static final EvalBinaryOp add = (l, r, o) -> NumberUtil.add((Number) l, (Number) r);
    static final EvalBinaryOp subtract = (l, r, o) -> NumberUtil.subtract((Number) l, (Number) r);
    static final EvalBinaryOp multiply = (l, r, o) -> NumberUtil.multiply((Number) l, (Number) r);
    /**
     * Only divide reads the option, passing its rounding mode on to NumberUtil.
     */
    static final EvalBinaryOp divide = (l, r, o) ->
            NumberUtil.divide((Number) l, (Number) r, o.getRoundingMode());
    static final EvalBinaryOp remainder = (l, r, o) -> NumberUtil.remainder((Number) l, (Number) r);

    static final EvalUnaryOp neg = (v, o) -> NumberUtil.neg((Number) v);

    /**
     * Unboxing a null Boolean throws NullPointerException, but && skips the right operand, so
     * "false and null" is false while "true and null" throws.
     */
    static final EvalBinaryOp and = (l, r, o) -> (Boolean) l && (Boolean) r;
    static final EvalBinaryOp or = (l, r, o) -> (Boolean) l || (Boolean) r;
}
