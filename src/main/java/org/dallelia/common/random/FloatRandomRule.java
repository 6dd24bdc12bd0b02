/*
 * Produces a random BigDecimal from, by priority, a list of choices, a double start–end range, or
 * weighted nested float rules. The static factories fill one of these: choices from doubles,
 * BigDecimals or a Double list, a range, or weights given as a map from weight to rule. Unlike the
 * char rule, a pick from the choices is returned even if it is null.
 */
package org.dallelia.common.random;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dallelia.common.util.ListUtil;
import org.dallelia.common.util.MapUtil;
import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.RandomUtil;

public class FloatRandomRule extends BaseRandomRule<FloatRandomRule, BigDecimal> {
    private static final long serialVersionUID = 1L;

    List<BigDecimal> choice;
    Double start;
    Double end;

    @Override
    public BigDecimal generate() {
        if (ObjectUtil.isNotEmpty(choice)) {
            if (choice.size() == 1) {
                return choice.get(0);
            }
            return RandomUtil.chooseOne(choice);
        }
        if (start != null && end != null) {
            // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 becomes 0.1
            // rather than its long binary expansion.
            return BigDecimal.valueOf(RandomUtil.rand(start, end));
        }
        return generateByWeightBased();
    }

    public static FloatRandomRule choice(double first, double... rest) {
        return choice(Stream.concat(Stream.of(BigDecimal.valueOf(first)),
                Arrays.stream(rest).mapToObj(BigDecimal::valueOf))
                .collect(Collectors.toList()));
    }

    public static FloatRandomRule choice(BigDecimal first, BigDecimal... rest) {
        // Copies into an ArrayList, so the stored choices are a separate list from ListUtil's
        // result.
        return choice(new ArrayList<>(ListUtil.asList(first, rest)));
    }

    /**
     * Named apart from choice(List) because both lists erase to the same List type, which Java
     * does not allow as overloads.
     */
    public static FloatRandomRule choiceDouble(List<Double> choice) {
        return choice(choice.stream().map(BigDecimal::valueOf).collect(Collectors.toList()));
    }

    public static FloatRandomRule choice(List<BigDecimal> choice) {
        FloatRandomRule rule= new FloatRandomRule();
        rule.setChoice(choice);
        return rule;
    }

    public static FloatRandomRule range(double start, double end) {
        FloatRandomRule rule = new FloatRandomRule();
        rule.setStart(start);
        rule.setEnd(end);
        return rule;
    }

    /**
     * Integer keys become the double weights; a separate name is needed because both maps erase to
     * Map.
     */
    public static FloatRandomRule weightBasedInt(Map<Integer, FloatRandomRule> rules) {
        return weightBased(MapUtil.toList(rules, WeightBased::new));
    }

    public static FloatRandomRule weightBased(Map<Double, FloatRandomRule> rules) {
        return weightBased(MapUtil.toList(rules, WeightBased::new));
    }

    private static FloatRandomRule weightBased(List<WeightBased<FloatRandomRule, BigDecimal>> weightBased) {
        FloatRandomRule rule = new FloatRandomRule();
        rule.setWeightBased(weightBased);
        return rule;
    }

    public List<BigDecimal> getChoice() {
        return choice;
    }

    public Double getStart() {
        return start;
    }

    public Double getEnd() {
        return end;
    }

    public void setChoice(List<BigDecimal> choice) {
        this.choice = choice;
    }

    public void setStart(Double start) {
        this.start = start;
    }

    public void setEnd(Double end) {
        this.end = end;
    }
}
