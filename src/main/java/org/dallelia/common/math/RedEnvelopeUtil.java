/*
 * Splits an integer total into a given number of random integer shares, each drawn from a window
 * that is recomputed every pass from the amount and count still left. Each pass draws one share,
 * subtracts it from the remaining total and decrements the count, and the last share simply takes
 * whatever remains. Amounts in the blocked set are skipped by probing nearby values inside the
 * same window. If no allowed amount exists, the result is an empty list.
 */
package org.dallelia.common.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.dallelia.common.util.RandomUtil;

public class RedEnvelopeUtil {

    /**
     * With an empty blocked set, neither of the empty-list returns below can be reached.
     */
    public static List<Integer> split(int totalAmount, int totalCount, int minAmount, int maxAmount) {
        return split(totalAmount, totalCount, minAmount, maxAmount, Collections.emptySet());
    }

    public static List<Integer> split(int totalAmount, int totalCount,
            int minAmount, int maxAmount, Set<Integer> blockedAmounts) {
        List<Integer> splitAmounts = new ArrayList<>(totalCount);
        while (totalCount > 0) {
            if (totalCount == 1) {
                // The last share must equal the exact remainder, so a blocked remainder cannot be
                // moved and the whole split fails.
                if (blockedAmounts.contains(totalAmount)) {
                    return Collections.emptyList();
                } else {
                    splitAmounts.add(totalAmount);
                    break;
                }
            }
            int avg = totalAmount / totalCount;
            int leftMax = 2 * avg;
            // The lower bound leaves room for the remaining shares to absorb the rest at maxAmount
            // each; e.g. total 100, count 4, min 5, max 30 gives leftMin 10 and leftMax min(50,
            // 30, 85) = 30.
            int leftMin = totalAmount - (totalCount - 1) * maxAmount;

            leftMin = Math.max(leftMin, minAmount);
            leftMax = Math.min(leftMax, maxAmount);
            // The upper bound likewise leaves room for the remaining shares to each get minAmount.
            leftMax = Math.min(leftMax, totalAmount - (totalCount - 1) * minAmount);

            // randi(l, r) in [l, r)
            int splitAmount = RandomUtil.randi(leftMin, leftMax + 1);
            // The count drops here, before the blocked check, so it falls by one per share whether
            // the share is taken directly or found by probing.
            totalCount--;
            if (!blockedAmounts.contains(splitAmount)) {
                splitAmounts.add(splitAmount);
                totalAmount -= splitAmount;
            } else {
                // try a nearer amount
                int minus = splitAmount - 1;
                int add = splitAmount + 1;
                boolean success = false;
                // Probes outward one step at a time, trying the higher neighbour before the lower
                // at each distance and staying inside [leftMin, leftMax]; e.g. with 10 and 11
                // blocked and 9 allowed, 9 is taken.
                for (; add <= leftMax || minus >= leftMin; add++, minus--) {
                    if (add <= leftMax && !blockedAmounts.contains(add)) {
                        splitAmounts.add(add);
                        totalAmount -= add;
                        success = true;
                        break;
                    }
                    if (minus >= leftMin && !blockedAmounts.contains(minus)) {
                        splitAmounts.add(minus);
                        totalAmount -= minus;
                        success = true;
                        break;
                    }
                }
                // A fully blocked window aborts the split with an empty list instead of returning
                // a partial one.
                if (!success) return Collections.emptyList();
            }
        }
        return splitAmounts;
    }
}
