/*
 * Exercises EvalEngine with small expressions, checking the value and Java type returned, operator
 * priority and associativity, word operators, and which exception each bad input throws. The
 * equality checks compare boxed values, so an expected 7 means an Integer result and 3.5 a Double.
 */
package org.dallelia.common.eval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EvalEngineTest {

    /**
     * kv alternates variable names and values, so ("a", 1, "b", 2.5) binds a to 1 and b to 2.5.
     */
    private static Object eval(String expression, Object... kv) {
        Map<String, Object> variables = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            variables.put((String) kv[i], kv[i + 1]);
        }
        return EvalEngine.getEngine().evaluate(expression, EvalContext.createContext(variables));
    }

    @Test
    void evaluatesExpressionWithVariables() {
        assertEquals(7, eval("1 + 2 * 3"));
        assertEquals(-9, eval("-(1 + 2) * 3"));
        assertEquals(7, eval("2 mul 3 add 1"));
        assertEquals(3.5, eval("a + b", "a", 1, "b", 2.5));
        // BigDecimal.equals also compares scale, so the expected quotient of 7 by 2 is exactly 4
        // with scale 0, not 3.5.
        assertEquals(new BigDecimal("4"), eval("a / b", "a", new BigDecimal("7"), "b", 2));
        assertEquals(false, eval("paid && shipped", "paid", true, "shipped", false));
    }

    @Test
    void priorityAndAssociativity() {
        assertEquals(1, eval("3 - 1 - 1"));
        assertEquals(2, eval("8 / 2 / 2"));
        // The remainder takes the sign of the dividend, as in Java: -7 % 3 is -1.
        assertEquals(-1, eval("-7 % 3"));
        assertEquals(-6, eval("2 * -3"));
        // AND and OR share one priority, so they go left to right
        assertEquals(false, eval("true || false && false"));
        // Left to right: true || false is true, || false stays true, && false gives false, and ||
        // true gives true.
        assertEquals(true, eval("(true || false) || false && false || true"));
    }

    @Test
    void minusIsUnaryWhereAnOperandIsExpected() {
        assertEquals(3, eval("1 - -2"));
        // Two leading minus signs are two negations: -(-3) is 3.
        assertEquals(3, eval("--3"));
        assertEquals(-4, eval("neg 4"));
        assertEquals(-2, eval("(-(2))"));
        // NEG where an operator is expected becomes SUBTRACT
        assertEquals(2, eval("3 neg 1"));
    }

    @Test
    void wordsAreOperatorsLiteralsOrVariables() {
        assertEquals(true, eval("x and y", "x", true, "y", true));
        assertEquals(true, eval("x or y", "x", false, "y", true));
        // A word that only starts with "and" is read as a variable, not an operator.
        assertEquals(5, eval("android sub 1", "android", 6));
        assertEquals(6, eval("a_1*b2", "a_1", 2, "b2", 3));
        assertNull(eval("null"));
        assertNull(eval("missing"));
        // A missing variable reads as null, and the null carries through arithmetic.
        assertNull(eval("missing + 1"));
    }

    @Test
    void numberTypes() {
        assertEquals(3, eval("7 / 2"));
        assertEquals(3.5, eval("7.0 / 2"));
        // Int arithmetic wraps on overflow instead of widening.
        assertEquals(Integer.MIN_VALUE, eval("2147483647 + 1"));
        // 3000000000 does not fit in an int, so it is read as a long.
        assertEquals(3000000001L, eval("3000000000 + 1"));
        assertEquals(Double.POSITIVE_INFINITY, eval("1.0 / 0"));
        assertEquals(new BigDecimal("-3.5"), eval("-a", "a", new BigDecimal("3.5")));
    }

    @Test
    void malformedExpressionsAreRejected() {
        for (String bad : new String[]{"", " ", "1 +", "1 2", "()", "1 # 2", "(1 + 2", "1 + 2)",
                "a b", "1 (2)", "(1 +)", "* 2", "1 +* 2", "1.2.3", "99999999999999999999"}) {
            assertThrows(IllegalArgumentException.class, () -> eval(bad), bad);
        }
    }

    @Test
    void evaluationErrors() {
        assertEquals("/ by zero",
                assertThrows(ArithmeticException.class, () -> eval("1 / 0")).getMessage());
        assertThrows(ArithmeticException.class, () -> eval("5 % (2 - 2)"));
        assertThrows(ClassCastException.class, () -> eval("a + 1", "a", "x"));
        assertThrows(ClassCastException.class, () -> eval("1 && true"));
        // Unlike arithmetic, a logical operator with a null operand throws instead of yielding
        // null.
        assertThrows(NullPointerException.class, () -> eval("missing || true"));
    }
}
