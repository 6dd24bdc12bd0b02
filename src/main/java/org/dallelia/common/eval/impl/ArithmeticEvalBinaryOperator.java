/*
 * Defines the arithmetic binary operators, each pairing its symbol with a priority, the Internal
 * implementation it delegates to and its aliases. Only getBinaryOperator is overridden, so
 * EvalOperator's unary evaluate still throws UnsupportedOperationException for these constants.
 */
package org.dallelia.common.eval.impl;

enum ArithmeticEvalBinaryOperator implements EvalOperator {
    /**
     * Multiplicative operators carry priority 2 and additive ones 1, so COMPARATOR orders ADD
     * before MULTIPLY; SUBTRACT shares the "-" keyword with NEG.
     */
    ADD("+", 1, Internal.add, "add", "add"),
    SUBTRACT("-", 1, Internal.subtract, "sub", "subtract"),
    MULTIPLY("*", 2, Internal.multiply, "mul", "multiply"),
    DIVIDE("/", 2, Internal.divide, "div", "divide"),
    REMAINDER("%", 2, Internal.remainder, "rem", "remainder"),
    ;

    private final String keyword;
    private final int priority;
    private final EvalBinaryOp binaryOperator;
    private final String[] aliases;

    ArithmeticEvalBinaryOperator(String keyword, int priority, EvalBinaryOp binaryOperator, String... aliases) {
        this.keyword = keyword;
        this.priority = priority;
        this.binaryOperator = binaryOperator;
        this.aliases = aliases;
    }

    @Override public String toString() {
        return String.join(", ", aliases);
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override public int getPriority() {
        return priority;
    }

    @Override public EvalBinaryOp getBinaryOperator() {
        return binaryOperator;
    }

    @Override public String[] getAliases() {
        return aliases;
    }
}
