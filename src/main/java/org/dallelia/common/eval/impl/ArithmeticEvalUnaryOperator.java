/*
 * Holds the single arithmetic unary operator, negation, which implements EvalUnary so isUnary
 * reports true and evaluate(value, option) reaches Internal.neg through getUnaryOperator.
 */
package org.dallelia.common.eval.impl;

enum ArithmeticEvalUnaryOperator implements EvalOperator.EvalUnary {
    /**
     * Shares the "-" keyword with SUBTRACT; isUnary and the distinct alias tell them apart, and
     * priority 5 is above every binary operator shown.
     */
    NEG("-", 5, Internal.neg, "neg"),
    ;

    private final String keyword;
    private final int priority;
    private final EvalUnaryOp unaryOperator;
    private final String[] aliases;

    ArithmeticEvalUnaryOperator(String keyword, int priority, EvalUnaryOp unaryOperator, String... aliases) {
        this.keyword = keyword;
        this.priority = priority;
        this.unaryOperator = unaryOperator;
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

    @Override public EvalUnaryOp getUnaryOperator() {
        return unaryOperator;
    }

    @Override public String[] getAliases() {
        return aliases;
    }
}
