/*
 * A PlotMap that adds no setters, so its map view starts empty.
 */
package org.dallelia.common.plot.echart;

import org.dallelia.common.plot.PlotMap;

public class ECTextStyle extends PlotMap {

}
