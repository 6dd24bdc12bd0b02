/*
 * Link target choices, named in lowercase so toString yields the option word.
 */
package org.dallelia.common.plot.echart.enums;

public enum ECLinkTarget {

    blank, self

}
