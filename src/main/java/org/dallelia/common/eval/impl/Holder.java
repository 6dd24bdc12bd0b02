package org.dallelia.common.eval.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps every keyword and alias to its operator. Binary operators are added first and the first
 * entry wins, so "-" maps to SUBTRACT, not NEG, and the duplicate "add" alias is harmless.
 */
final class Holder {

    private Holder() {
    }

    static final Map<String, EvalOperator> ALIASES_MAPPINGS = createMappings();

    private static Map<String, EvalOperator> createMappings() {
        List<EvalOperator> operators = new ArrayList<>();
        // Binary enums must come before unary ones; otherKind relies on a shared keyword resolving
        // to the binary operator.
        Collections.addAll(operators, ArithmeticEvalBinaryOperator.values());
        Collections.addAll(operators, LogicEvalBinaryOperator.values());
        Collections.addAll(operators, ArithmeticEvalUnaryOperator.values());
        Collections.addAll(operators, EvalOperator.Parentheses.values());

        Map<String, EvalOperator> mappings = new HashMap<>();
        for (EvalOperator operator : operators) {
            // putIfAbsent keeps the first operator for a string, so a later keyword or alias never
            // replaces it.
            mappings.putIfAbsent(operator.getKeyword(), operator);
            for (String alias : operator.getAliases()) {
                mappings.putIfAbsent(alias, operator);
            }
        }
        return Collections.unmodifiableMap(mappings);
    }
}
