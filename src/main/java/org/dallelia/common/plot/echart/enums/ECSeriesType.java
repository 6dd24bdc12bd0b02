/*
 * Series chart kinds, named in lowercase so toString yields the option word.
 */
package org.dallelia.common.plot.echart.enums;

public enum ECSeriesType {

    line, bar, pie, scatter

}
