/*
 * Holds a single random rule in a private raw-typed field.
 */
package org.dallelia.common.random;

public class RuleBasedRandomGenerator {
    private BaseRandomRule rule;
}
