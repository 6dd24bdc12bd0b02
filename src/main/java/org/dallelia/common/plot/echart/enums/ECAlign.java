/*
 * Alignment choices for text; constant names are lowercase, as the option words.
 */
package org.dallelia.common.plot.echart.enums;

public enum ECAlign {
    auto, left, right, center
}
