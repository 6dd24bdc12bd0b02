/*
 * Logical AND and OR, sharing a fixed priority and delegating to Internal implementations; as with
 * the arithmetic binaries, only getBinaryOperator is overridden, so unary evaluate throws.
 */
package org.dallelia.common.eval.impl;

enum LogicEvalBinaryOperator implements EvalOperator {
    AND("&&", Internal.and, "and"),
    OR("||", Internal.or, "or"),
    ;

    private final String keyword;
    /**
     * Fixed for both constants, it sits above the arithmetic binaries (1, 2) and below NEG (5) in
     * COMPARATOR order.
     */
    private final int priority = 4;
    private final EvalBinaryOp binaryOperator;
    private final String[] aliases;

    LogicEvalBinaryOperator(String keyword, EvalBinaryOp binaryOperator, String... aliases) {
        this.keyword = keyword;
        this.binaryOperator = binaryOperator;
        this.aliases = aliases;
    }

    @Override
    public String toString() {
        return String.join(", ", aliases);
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public EvalBinaryOp getBinaryOperator() {
        return binaryOperator;
    }

    @Override
    public String[] getAliases() {
        return aliases;
    }

}
