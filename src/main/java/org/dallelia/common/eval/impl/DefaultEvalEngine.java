/*
 * Evaluates an expression string in one left-to-right scan that reads a number, a word or a symbol
 * per step. It tracks whether an operand or an operator is expected. Operands go on values;
 * operators go on operators and are reduced against values by priority, with a '(' on the stack
 * fencing off its group. When the scan ends, the remaining operators are reduced and the single
 * value left is returned.
 */
package org.dallelia.common.eval.impl;

import java.util.ArrayList;
import java.util.List;

import org.dallelia.common.eval.EvalContext;
import org.dallelia.common.eval.EvalEngine;
import org.dallelia.common.eval.EvalOption;
import org.dallelia.common.util.NumberUtil;
import org.dallelia.common.util.StringUtil;

/**
 * Tokenises and evaluates in one pass with an operand stack and an operator stack
 * (shunting-yard). A higher priority binds tighter, equal priorities go left to right, and an
 * operator where an operand is expected is taken as unary.
 */
public final class DefaultEvalEngine implements EvalEngine {

    /**
     * Holds no state; each call builds its own stacks.
     */
    public static final DefaultEvalEngine INSTANCE = new DefaultEvalEngine();

    private DefaultEvalEngine() {
    }

    @Override
    public Object evaluate(String expression, EvalContext context) {
        // Only the default option is used, so division rounds HALF_UP.
        EvalOption option = EvalOption.DEFAULT;
        // ArrayList rather than ArrayDeque: absent variables push null operands
        List<Object> values = new ArrayList<>();
        List<EvalOperator> operators = new ArrayList<>();
        // an operand is expected at the start, after '(' and after any operator
        boolean expectOperand = true;

        int n = expression.length();
        int i = 0;
        while (i < n) {
            char c = expression.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            EvalOperator operator = null;
            Object value = null;
            // A second dot ends the number, so in 1.2.3 the number read is 1.2; a leading dot is
            // not a digit and goes to the symbol branch.
            if (isDigit(c)) {
                // digits with at most one '.'
                boolean floating = false;
                while (++i < n && (isDigit(expression.charAt(i))
                        || expression.charAt(i) == '.' && !floating)) {
                    floating |= expression.charAt(i) == '.';
                }
                // parseNumber is told whether a dot was seen; a null result is reported at the
                // number's start.
                value = NumberUtil.parseNumber(expression.substring(start, i), floating);
                if (value == null) throw error(expression, start);
            } else if (StringUtil.isVariableChar(c)) {
                while (i < n && StringUtil.isVariableChar(expression.charAt(i))) i++;
                String word = expression.substring(start, i);
                // A word the operator lookup finds is never read as a variable.
                operator = EvalOperator.lookup(word);
                if (operator == null) {
                    // Words that are neither operators nor literals are variables from the
                    // context.
                    value = readWord(word, context);
                }
            } else {
                // Two-char symbols are tried before one-char ones, so a two-char operator is read
                // whole rather than as two tokens.
                if (i + 1 < n) {
                    operator = EvalOperator.lookup(expression.substring(i, i + 2));
                }
                if (operator != null) {
                    i += 2;
                } else {
                    operator = EvalOperator.lookup(expression.substring(i, i + 1));
                    if (operator == null) throw error(expression, start);
                    i++;
                }
            }

            if (operator == null) {
                // Two operands in a row, such as a b, fail here.
                if (!expectOperand) throw error(expression, start);
                values.add(value);
                expectOperand = false;
            } else if (operator == EvalOperator.Parentheses.LEFT) {
                // There is no implicit multiplication: a (b) fails here.
                if (!expectOperand) throw error(expression, start);
                operators.add(operator);
            } else if (operator == EvalOperator.Parentheses.RIGHT) {
                // ')' right after an operator or '(' fails, so () is rejected.
                if (expectOperand) throw error(expression, start);
                while (!operators.isEmpty() && last(operators) != EvalOperator.Parentheses.LEFT) {
                    reduce(values, operators, option);
                }
                // Nothing left on the stack means this ')' has no matching '('.
                if (operators.isEmpty()) throw error(expression, start);
                // Drops the '(' and leaves expectOperand false, so the closed group counts as one
                // operand.
                operators.remove(operators.size() - 1);
            } else {
                // The kind is chosen by position: - after an operand is binary, and - at the start
                // or after '(' or an operator is unary. An operator with no counterpart of the
                // needed kind fails.
                if (operator.isUnary() != expectOperand) {
                    operator = otherKind(operator);
                    if (operator == null) throw error(expression, start);
                }
                if (!operator.isUnary()) {
                    // prefix unary operators are pushed without reducing
                    while (!operators.isEmpty()
                            && EvalOperator.COMPARATOR.compare(last(operators), operator) >= 0) {
                        reduce(values, operators, option);
                    }
                }
                operators.add(operator);
                expectOperand = true;
            }
        }
        // empty input or a trailing operator
        if (expectOperand) throw error(expression, n);

        // A '(' still on the stack here was never closed.
        while (!operators.isEmpty()) {
            if (last(operators) == EvalOperator.Parentheses.LEFT) {
                throw new IllegalArgumentException("invalid expression: " + expression
                        + ", unclosed '('");
            }
            reduce(values, operators, option);
        }
        // The single remaining operand is the result; an absent variable or the literal null can
        // make it null.
        return values.get(0);
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static Object readWord(String word, EvalContext context) {
        // The literals true, false and null are checked before the context, so a variable with one
        // of those names is never read.
        switch (word) {
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            case "null":
                return null;
            default:
                return context.get(word);
        }
    }

    /**
     * The operator of the other kind with the same keyword, e.g. NEG for SUBTRACT, or null.
     */
    private static EvalOperator otherKind(EvalOperator operator) {
        // For a unary operator, the binary one is whatever its keyword looks up to, provided that
        // one is binary.
        if (operator.isUnary()) {
            EvalOperator binary = EvalOperator.lookup(operator.getKeyword());
            return binary != null && !binary.isUnary() ? binary : null;
        }
        // Only arithmetic unary operators are searched, matching the keyword and not the aliases.
        for (ArithmeticEvalUnaryOperator unary : ArithmeticEvalUnaryOperator.values()) {
            if (unary.getKeyword().equals(operator.getKeyword())) return unary;
        }
        return null;
    }

    private static void reduce(List<Object> values, List<EvalOperator> operators,
                               EvalOption option) {
        // The operator comes off the top of its stack; the operands it takes are the latest
        // values.
        EvalOperator operator = operators.remove(operators.size() - 1);
        if (operator.isUnary()) {
            values.add(operator.evaluate(values.remove(values.size() - 1), option));
        } else {
            // Right is popped before left because it was pushed last, so 8 - 3 evaluates as 8
            // minus 3.
            Object right = values.remove(values.size() - 1);
            Object left = values.remove(values.size() - 1);
            values.add(operator.evaluate(left, right, option));
        }
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * The index is where the bad token starts, or the expression length for empty input or a
     * trailing operator.
     */
    private static IllegalArgumentException error(String expression, int index) {
        return new IllegalArgumentException("invalid expression: " + expression
                + ", some error at " + index);
    }
}
