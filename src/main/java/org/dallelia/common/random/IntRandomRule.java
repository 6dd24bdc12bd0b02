/*
 * Produces a random BigInteger from, by priority, a list of choices, a long start–end range, or
 * weighted nested integer rules. Factories build each mode from int, long or BigInteger varargs,
 * from Integer or Long lists, from int bounds widened to long, or from a weight-to-rule map or a
 * ready-made weight list. A single choice is returned without drawing.
 */
package org.dallelia.common.random;

import java.math.BigInteger;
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

public class IntRandomRule extends BaseRandomRule<IntRandomRule, BigInteger> {
    private static final long serialVersionUID = 1L;

    List<BigInteger> choice;
    Long start;
    Long end;

    @Override
    public BigInteger generate() {
        if (ObjectUtil.isNotEmpty(choice)) {
            if (choice.size() == 1) {
                return choice.get(0);
            }
            return RandomUtil.chooseOne(choice);
        }
        if (start != null && end != null) {
            // BigInteger.valueOf takes a long, so range results stay within long bounds even
            // though choices may be larger.
            return BigInteger.valueOf(RandomUtil.randi(start, end));
        }
        return generateByWeightBased();
    }

    /**
     * Each int is converted to BigInteger; e.g. choice(1, 2, 3) holds [1, 2, 3].
     */
    public static IntRandomRule choice(int first, int... rest) {
        return choice(Stream.concat(Stream.of(BigInteger.valueOf(first)),
                Arrays.stream(rest).mapToObj(BigInteger::valueOf))
                .collect(Collectors.toList()));
    }

    public static IntRandomRule choice(long first, long... rest) {
        return choice(Stream.concat(Stream.of(BigInteger.valueOf(first)),
                Arrays.stream(rest).mapToObj(BigInteger::valueOf))
                .collect(Collectors.toList()));
    }

    public static IntRandomRule choice(BigInteger first, BigInteger... rest) {
        return choice(new ArrayList<>(ListUtil.asList(first, rest)));
    }

    /**
     * choiceInt and choiceLong carry their own names because List<Integer>, List<Long> and
     * List<BigInteger> erase alike and cannot overload.
     */
    public static IntRandomRule choiceInt(List<Integer> choice) {
        return choice(choice.stream().map(BigInteger::valueOf).collect(Collectors.toList()));
    }

    public static IntRandomRule choiceLong(List<Long> choice) {
        return choice(choice.stream().map(BigInteger::valueOf).collect(Collectors.toList()));
    }

    public static IntRandomRule choice(List<BigInteger> choice) {
        IntRandomRule rule = new IntRandomRule();
        rule.setChoice(choice);
        return rule;
    }

    public static IntRandomRule range(int start, int end) {
        // The cast selects the long overload; without it this call would resolve to itself and
        // recurse forever.
        return range((long) start, end);
    }

    public static IntRandomRule range(long start, long end) {
        IntRandomRule rule = new IntRandomRule();
        rule.setStart(start);
        rule.setEnd(end);
        return rule;
    }

    /**
     * Integer keys widen to the double weights of WeightBased entries, one entry per map key.
     */
    public static IntRandomRule weightBasedInt(Map<Integer, IntRandomRule> rules) {
        return weightBased(MapUtil.toList(rules, WeightBased::new));
    }

    public static IntRandomRule weightBased(Map<Double, IntRandomRule> rules) {
        return weightBased(MapUtil.toList(rules, WeightBased::new));
    }

    /**
     * Public here, so callers can pass WeightBased entries directly.
     */
    public static IntRandomRule weightBased(List<WeightBased<IntRandomRule, BigInteger>> weightBased) {
        IntRandomRule rule = new IntRandomRule();
        rule.setWeightBased(weightBased);
        return rule;
    }

    public List<BigInteger> getChoice() {
        return choice;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    public void setChoice(List<BigInteger> choice) {
        this.choice = choice;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public void setEnd(Long end) {
        this.end = end;
    }
}
