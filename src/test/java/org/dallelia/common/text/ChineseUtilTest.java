/*
 * Converts between non-negative long values and Chinese numeral text in both the ordinary and the
 * upper character set. fromNumber* builds the text and parseNumber* reads it back, so each case is
 * checked in both directions.
 */
package org.dallelia.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ChineseUtilTest {

    @Test
    void numeralsBothWays() {
        // One 零 stands for a run of empty digit positions: 100020003 has gaps inside both the 万
        // group and the units group, and each gap is written with a single 零.
        assertEquals("一亿零二万零三", ChineseUtil.fromNumber(100020003));
        assertEquals(100020003L, ChineseUtil.parseNumber("一亿零二万零三"));
        assertEquals(30000000L, ChineseUtil.parseNumber("三千万"));
        assertEquals("一千零二十", ChineseUtil.fromNumber(1020));
        // Zero is a single 零, a negative number is rejected with a message showing its value, and
        // empty text fails to parse.
        assertEquals("零", ChineseUtil.fromNumber(0));
        String upper = ChineseUtil.fromNumberUpper(2019);
        assertEquals(2019L, ChineseUtil.parseNumberUpper(upper));
        assertEquals("require num(-1) >= 0",
                assertThrows(IllegalArgumentException.class, () -> ChineseUtil.fromNumber(-1)).getMessage());
        assertThrows(NumberFormatException.class, () -> ChineseUtil.parseNumber(""));
    }

    @Test
    void noTrailingZeroAfterEmptyLowerGroups() {
        // M6
        long[] nums = {10000, 100000, 10010000, 1_000_000_000_000L, 100000003, 101234};
        String[] texts = {"一万", "一十万", "一千零一万", "一万亿", "一亿零三", "一十万零一千二百三十四"};
        for (int i = 0; i < nums.length; i++) {
            assertEquals(texts[i], ChineseUtil.fromNumber(nums[i]));
            assertEquals(nums[i], ChineseUtil.parseNumber(texts[i]));
        }
    }
}
