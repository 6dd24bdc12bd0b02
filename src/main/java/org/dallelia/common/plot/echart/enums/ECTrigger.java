/*
 * Tooltip trigger modes; ECTooltip stores the chosen constant's toString text.
 */
package org.dallelia.common.plot.echart.enums;

public enum ECTrigger {

    item, axis, none

}
