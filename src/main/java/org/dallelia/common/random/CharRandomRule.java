/*
 * Produces a random character from, in order of priority, a list of choices, a start–end range, or
 * the inherited weighted rules; the static factories build a rule with only one of the first two
 * set.
 */
package org.dallelia.common.random;

import java.util.ArrayList;
import java.util.List;

import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.RandomUtil;

public class CharRandomRule extends BaseRandomRule<CharRandomRule, Character> {
    private static final long serialVersionUID = 1L;

    List<Character> choice;
    Character start;
    Character end;

    @Override
    public Character generate() {
        if (ObjectUtil.isNotEmpty(choice)) {
            if (choice.size() == 1) {
                return choice.get(0);
            }
            // A null pick does not end the search: it falls through to the range and then to the
            // weighted rules.
            Character c = RandomUtil.chooseOne(choice);
            if (c != null) {
                return c;
            }
        }
        if (start != null && end != null) {
            // The bounds are passed as their numeric char codes, and the numeric result is cast
            // back to char.
            return (char) RandomUtil.randi(start, end);
        }
        return generateByWeightBased();
    }

    /**
     * Taking first separately guarantees at least one element; e.g. choice('a', 'b') builds [a,
     * b].
     */
    public static CharRandomRule choice(char first, char... rest) {
        List<Character> choice = new ArrayList<>(rest.length + 1);
        choice.add(first);
        for (char c : rest) {
            choice.add(c);
        }
        return choice(choice);
    }

    public static CharRandomRule choice(List<Character> choice) {
        CharRandomRule rule = new CharRandomRule();
        rule.setChoice(choice);
        return rule;
    }

    public static CharRandomRule range(char start, char end) {
        CharRandomRule rule = new CharRandomRule();
        rule.setStart(start);
        rule.setEnd(end);
        return rule;
    }
    
    public List<Character> getChoice() {
        return choice;
    }

    public Character getStart() {
        return start;
    }

    public Character getEnd() {
        return end;
    }

    public void setChoice(List<Character> choice) {
        this.choice = choice;
    }

    public void setStart(Character start) {
        this.start = start;
    }

    public void setEnd(Character end) {
        this.end = end;
    }
}
