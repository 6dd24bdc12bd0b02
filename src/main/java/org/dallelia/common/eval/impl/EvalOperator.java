/*
 * Common contract for evaluator operators: keyword, priority and aliases, plus evaluate methods
 * that forward to the unary or binary implementation an operator supplies. Both getters throw
 * UnsupportedOperationException unless overridden, so calling the wrong arity fails with a message
 * naming the keyword. EvalUnary flips isUnary to true, Parentheses supplies neither operation, and
 * lookup resolves an alias through Holder's map.
 */
package org.dallelia.common.eval.impl;

import java.util.Comparator;

import org.dallelia.common.eval.EvalOption;

interface EvalOperator extends EvalUnaryOp, EvalBinaryOp {
    String getKeyword();

    int getPriority();

    String[] getAliases();

    default EvalUnaryOp getUnaryOperator() {
        throw new UnsupportedOperationException("unary operation for " + getKeyword());
    }

    default EvalBinaryOp getBinaryOperator() {
        throw new UnsupportedOperationException("binary operation for " + getKeyword());
    }

    default boolean isUnary() {
        return false;
    }

    default Object evaluate(Object value, EvalOption option) {
        return getUnaryOperator().evaluate(value, option);
    }

    default Object evaluate(Object leftValue, Object rightValue, EvalOption option) {
        return getBinaryOperator().evaluate(leftValue, rightValue, option);
    }

    interface EvalUnary extends EvalOperator {
        default boolean isUnary() {
            return true;
        }
    }

    enum Parentheses implements EvalOperator {
        /**
         * No aliases are passed, so the varargs leave getAliases returning an empty array for
         * both.
         */
        LEFT("("), RIGHT(")");

        private final String keyword;
        /**
         * At -1, parentheses sort below every operator under COMPARATOR.
         */
        private final int priority = -1;
        private final String[] aliases;

        Parentheses(String keyword, String... aliases) {
            this.keyword = keyword;
            this.aliases = aliases;
        }

        @Override
        public String toString() {
            return keyword;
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
        public String[] getAliases() {
            return aliases;
        }
    }

    static EvalOperator lookup(String alias) {
        return Holder.ALIASES_MAPPINGS.get(alias);
    }

    /**
     * Ascending by priority, e.g. ADD (1) before MULTIPLY (2) before AND (4) before NEG (5).
     */
    Comparator<EvalOperator> COMPARATOR = Comparator.comparingInt(EvalOperator::getPriority);

}
