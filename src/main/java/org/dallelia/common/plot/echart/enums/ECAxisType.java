/*
 * Axis kinds; lowercase constant names give the option words through toString.
 */
package org.dallelia.common.plot.echart.enums;

public enum ECAxisType {

    value, category, time, log;

}
