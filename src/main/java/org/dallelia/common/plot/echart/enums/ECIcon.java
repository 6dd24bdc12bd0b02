/*
 * Legend icon shapes; ECLegendValue stores the chosen constant's toString text.
 */
package org.dallelia.common.plot.echart.enums;

public enum ECIcon {

    circle, rect, roundRect, triangle, diamond, pin, arrow, none
    
}
