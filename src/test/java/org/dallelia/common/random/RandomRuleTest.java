/*
 * Checks the random rules, first as built in code and then as read from JSON through Jackson on
 * BaseRandomRule. The code cases show that ranges exclude their end and that a zero-weight branch
 * is not drawn. The JSON cases show that the type property picks the rule class and that a missing
 * or unknown id yields StringRandomRule. Nested rules such as element and width are read the same
 * way.
 */
package org.dallelia.common.random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;

class RandomRuleTest {

    static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The target is BaseRandomRule.class, so the type id in the JSON decides the concrete
     * subclass.
     */
    static BaseRandomRule<?, ?> read(String json) throws Exception {
        return MAPPER.readValue(json, BaseRandomRule.class);
    }

    @Test
    void rulesFromCode() {
        // Each generation is random, so twenty rounds give each check a chance to meet any value
        // outside the expected set.
        for (int i = 0; i < 20; i++) {
            // range('a', 'c') excludes its end, so only a and b can appear, and 5 fixes the
            // length.
            String s = StringRandomRule.charBased(CharRandomRule.range('a', 'c'), 5).generate();
            assertTrue(s.matches("[ab]{5}"), s);
            // Weight 0 on the range branch leaves choice(7) as the only branch that can be drawn,
            // so the result is 7.
            BigInteger n = IntRandomRule.weightBasedInt(Map.of(1, IntRandomRule.choice(7), 0, IntRandomRule.range(0, 5))).generate();
            assertEquals(BigInteger.valueOf(7), n);
        }
        assertEquals("ab", StringRandomRule.splice(StringRandomRule.choice("a"), StringRandomRule.choice("b")).generate());
        // A range whose start equals its end is empty and is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> IntRandomRule.range(5, 5).generate());
    }

    @Test
    void rulesFromJson() throws Exception {
        // Integer rules yield BigInteger values, not Integer.
        assertEquals(BigInteger.valueOf(7), read("{\"type\":\"int\",\"choice\":[7]}").generate());
        BaseRandomRule<?, ?> noType = read("{\"choice\":[\"x\"]}");
        assertInstanceOf(StringRandomRule.class, noType);
        assertEquals("x", noType.generate());
        String chars = "{\"element\":{\"type\":\"char\",\"choice\":[\"z\"]},\"width\":{\"type\":\"int\",\"choice\":[3]}}";
        assertEquals("zzz", read(chars).generate());
        String weighted = "{\"type\":\"int\",\"weightBased\":[{\"weight\":0,\"rule\":{\"type\":\"int\",\"choice\":[1]}},"
                + "{\"weight\":2,\"rule\":{\"type\":\"int\",\"start\":4,\"end\":5}}]}";
        // Weight 0 rules out choice [1], and the range from 4 to 5 excludes 5, so only 4 is left.
        for (int i = 0; i < 20; i++) assertEquals(BigInteger.valueOf(4), read(weighted).generate());
        // an unknown type id falls back to the default StringRandomRule; a nested rule of a
        // concrete declared type without "type" cannot take that default
        assertInstanceOf(StringRandomRule.class, read("{\"type\":\"bogus\"}"));
        assertThrows(InvalidTypeIdException.class, () -> read("{\"width\":{\"choice\":[3]}}"));
    }
}
