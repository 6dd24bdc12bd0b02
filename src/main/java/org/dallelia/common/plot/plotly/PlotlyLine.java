/*
 * Fluent builder for a Plotly line style, storing color and width in the inherited _value.
 */
package org.dallelia.common.plot.plotly;

import org.dallelia.common.plot.PlotMap;

public class PlotlyLine extends PlotMap {
    
    public PlotlyLine color(String color) {
        _value.put("color", color);
        return this;
    }

    public PlotlyLine width(int width) {
        _value.put("width", width);
        return this;
    }
}
