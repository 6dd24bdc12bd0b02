/*
 * Converts non-negative long values to Chinese numerals and parses them back, in plain or formal
 * (大写) digit sets chosen by a boolean that each private worker passes to its lookups. fromNumber
 * splits the value into four-digit groups from the lowest up, lets fillSection write each group,
 * and adds section marks and 零 separators between groups. Pieces are appended in reverse reading
 * order and the whole builder is reversed once at the end. parseNumber scans left to right,
 * scaling digits by the unit or section mark that follows them, and sums one accumulator per
 * section.
 */
package org.dallelia.common.text;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.dallelia.common.MutableLong;
import org.dallelia.common.util.AssertUtil;
import org.dallelia.common.util.MapUtil;
import org.dallelia.common.util.StringUtil;

public final class ChineseUtil {

    private ChineseUtil() {
    }

    /**
     * 中文数字
     */
    private static final String[] zh_nums = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /**
     * 中文数字的节
     */
    private static final String[] zh_section = {"万", "亿", "亿万", "亿亿"};
    /**
     * 中文数字的单位
     */
    private static final String[] zh_unit = {"十", "百", "千"};

    /**
     * 大写中文数字
     */
    private static final String[] zh_nums_up = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖", "拾"};
    /**
     * 大写中文的节
     */
    private static final String[] zh_section_up = {"萬", "億", "億萬", "億億"};

    /**
     * 大写中文数字的单位
     */
    private static final String[] zh_unit_up = {"拾", "佰", "仟"};
    private static final String zh_zero = "零";

    /**
     * 将 long 的数字转换为中文数字
     */
    public static String fromNumber(long num) {
        return fromNumber(num, false);
    }

    /**
     * 将 long 的数字转换为中文大写数字
     */
    public static String fromNumberUpper(long num) {
        return fromNumber(num, true);
    }

    private static String fromNumber(long num, boolean upper) {
        if (AssertUtil.requireNotNeg(num, "num") == 0L) {
            return zh_zero;
        }
        StringBuilder s = new StringBuilder();
        // Index of the section mark for the current group: -1 for the lowest group, so the mark is
        // written only from the second group on, and 0..3 selects 万, 亿, 亿万, 亿亿.
        int i = -1;
        boolean fillZero = false;
        while (num > 0L) {
            int r = (int) (num % 10000L);
            // An all-zero group writes nothing but sets fillZero, so the next non-zero group gets
            // a 零 before its section mark when a lower group wrote something, as in 一亿零三 for
            // 100000003 (but 一万 for 10000).
            if (r == 0) {
                fillZero = true;
            } else {
                if (i >= 0) {
                    // A zero before the section is also needed when the lower group ends in 0 in
                    // its ones place; that check uses the current group r, and fillZero is the
                    // flag returned for the lower group. Either zero is written only after a lower
                    // group wrote something, so no 零 trails the number.
                    if (s.length() > 0 && (fillZero || r % 10 == 0)) {
                        s.append(zh_zero);
                    }
                    s.append(getSection(i, upper));
                }
                if (upper) {
                    fillZero = fillSection(r, s, zh_nums_up, zh_unit_up);
                } else {
                    fillZero = fillSection(r, s, zh_nums, zh_unit);
                }
            }
            num /= 10000L;
            i++;
        }
        return StringUtil.reverse(s);
    }

    /**
     * Writes one group of 1..9999 backwards: each digit is followed by its unit, so the final
     * reverse puts the unit after the digit. Returns true when the group has fewer than four
     * digits, which tells the next higher group to put a 零 before its section mark. For example,
     * 1005 writes 五, then 零 for the zero tens, skips the zero hundreds and writes 千一, giving 一千零五
     * after the reverse, and it returns false.
     */
    private static boolean fillSection(int n, StringBuilder s, String[] nums, String[] unit) {
        int r = n % 10;
        boolean tailZero = false;
        if (r > 0) {
            s.append(nums[r]);
        } else {
            tailZero = true;
        }
        // Every remaining digit has been written, as with 5 or 10, which becomes 一十, so the group
        // is short.
        if ((n /= 10) == 0) return true;

        // Tracks whether a 零 was just written or the tail is still zero, so a run of zeros yields
        // at most one 零 and trailing zeros yield none; 1050 reads 一千零五十.
        boolean previousZero = tailZero;
        r = n % 10;
        if (r > 0) {
            s.append(unit[0]);
            s.append(nums[r]);
            previousZero = tailZero = false; // previous is a non-zero
        } else if (!tailZero) {
            s.append(nums[r]);
            previousZero = true; // previous zero
        }
        if ((n /= 10) == 0) return true;

        r = n % 10;
        if (r > 0) {
            s.append(unit[1]);
            s.append(nums[r]);
        } else if (!tailZero && !previousZero) {
            s.append(nums[r]);
        }
        if ((n /= 10) == 0) return true;

        s.append(unit[2]);
        s.append(nums[n]);
        return false;
    }

    /**
     * 将中文数字转换为 long
     */
    public static long parseNumber(String num) {
        return parseNumber(num, false);
    }

    /**
     * 将中文大写数字转换为 long
     */
    public static long parseNumberUpper(String num) {
        return parseNumber(num, true);
    }

    private static long parseNumber(String num, boolean upper) {
        if (num.isEmpty()) {
            throw new NumberFormatException("invalid empty input");
        }
        // One accumulator per section, with the newest at the front. A section mark scales only
        // the front accumulator, and a fresh one is pushed after it, so higher sections keep their
        // value until the final sum.
        Deque<MutableLong> sections = new ArrayDeque<>();
        sections.addFirst(new MutableLong());

        int size = num.length();
        int sizeM1 = size - 1;
        for (int i = 0; i < size; i++) {
            long d = getNum(num, i, upper);
            // A 零 digit contributes nothing and is skipped.
            if (d != 0) {
                if (i == sizeM1) {
                    sections.getFirst().addAndGet(d);
                    break;
                } else {
                    i++;
                    String c = num.substring(i, i + 1);
                    boolean hitSection = false;
                    // A unit directly after a digit scales that digit; for 一千二百万 the front
                    // accumulator reaches 1200 before 万 multiplies it to 12000000.
                    if (is10pow1(c, upper)) {
                        d *= 10;
                    } else if (is10pow2(c, upper)) {
                        d *= 100;
                    } else if (is10pow3(c, upper)) {
                        d *= 1000;
                    } else {
                        // No unit follows, so the digit is added as is and the next character must
                        // be a section mark; anything else is rejected.
                        sections.getFirst().addAndGet(d);
                        // 有可能有节
                        if (is10pow4(c, upper)) {
                            sections.getFirst().set(sections.getFirst().get() * 10000);
                        } else if (is10pow8(c, upper)) {
                            sections.getFirst().set(sections.getFirst().get() * 100_000_000);
                        } else {
                            throw new NumberFormatException(String.format("invalid char %s at %d for input `%s`", c, i, num));
                        }
                        /*
                          可能是零一二三 万, 也有可能是零万零一二三, 更不可能是零二三 四 万.
                          分两种组碎： 一个或者两个
                         */
                        // try group1
                        if (i == sizeM1) break;
                        hitSection = true;
                        i++;
                        c = num.substring(i, i + 1);
                        // A second 亿 right after a section mark scales the same accumulator again,
                        // as in 万亿.
                        if (is10pow8(c, upper)) {
                            sections.getFirst().set(sections.getFirst().get() * 100_000_000);
                        } else {
                            // The lookahead was not a mark, so step back and let the loop read it
                            // again as a digit.
                            i--;
                        }
                        // For 一亿零三, the front accumulator holds 100000000 and 3 lands in the new
                        // one, summing to 100000003.
                        sections.addFirst(new MutableLong());
                    }

                    // A unit was consumed, so the scaled digit is added and an optional section
                    // mark may follow.
                    if (!hitSection) {
                        sections.getFirst().addAndGet(d);
                        if (i == sizeM1) break;
                        i++;
                        c = num.substring(i, i + 1);
                        if (is10pow4(c, upper)) {
                            sections.getFirst().set(sections.getFirst().get() * 10000);
                            hitSection = true;
                        } else if (is10pow8(c, upper)) {
                            sections.getFirst().set(sections.getFirst().get() * 100_000_000);
                            hitSection = true;
                        } else {
                            i--;
                        }
                        if (i == sizeM1) break;
                        if (hitSection) {
                            i++;
                            c = num.substring(i, i + 1);
                            if (is10pow8(c, upper)) {
                                sections.getFirst().set(sections.getFirst().get() * 100_000_000);
                            } else {
                                i--;
                            }
                            sections.addFirst(new MutableLong());
                        }
                    }
                }
            }
        }

        // sum up
        long n = 0;
        for (MutableLong section : sections) {
            n += section.get();
        }
        return n;
    }

    private static String getSection(int i, boolean upper) {
        return upper ? zh_section_up[i] : zh_section[i];
    }

    /**
     * Each digit character is mapped to an int by getNum; a character missing from the map makes
     * parsing fail with its position.
     */
    private static final Map<String, Integer> zh_nums_map;
    private static final Map<String, Integer> zh_nums_map_up;

    static {
        zh_nums_map = MapUtil.map(zh_nums, (elem, i) -> i);
        zh_nums_map_up = MapUtil.map(zh_nums_up, (elem, i) -> i);
    }

    private static int getNum(String num, int i, boolean upper) {
        String c = num.substring(i, i + 1);
        Map<String, Integer> m = upper ? zh_nums_map_up : zh_nums_map;
        Integer n = m.get(c);
        if (n != null) return n;
        throw new NumberFormatException(String.format("invalid char %s at %d for input `%s`", c, i, num));
    }

    /**
     * Each of these checks compares a single-character substring against one table entry for the
     * selected digit set.
     */
    private static boolean is10pow1(String c, boolean upper) {
        return upper ? zh_unit_up[0].equals(c) : zh_unit[0].equals(c);
    }

    private static boolean is10pow2(String c, boolean upper) {
        return upper ? zh_unit_up[1].equals(c) : zh_unit[1].equals(c);
    }

    private static boolean is10pow3(String c, boolean upper) {
        return upper ? zh_unit_up[2].equals(c) : zh_unit[2].equals(c);
    }

    private static boolean is10pow4(String c, boolean upper) {
        return upper ? zh_section_up[0].equals(c) : zh_section[0].equals(c);
    }

    private static boolean is10pow8(String c, boolean upper) {
        return upper ? zh_section_up[1].equals(c) : zh_section[1].equals(c);
    }
}
