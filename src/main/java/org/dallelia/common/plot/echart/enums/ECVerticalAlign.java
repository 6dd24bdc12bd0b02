/*
 * Vertical alignment choices, named in lowercase so toString yields the option word.
 */
package org.dallelia.common.plot.echart.enums;

public enum ECVerticalAlign {

    auto, top, bottom, middle

}
