/*
 * Fluent builder for a Plotly marker style; color and size go into the inherited _value.
 */
package org.dallelia.common.plot.plotly;

import org.dallelia.common.plot.PlotMap;

public class PlotlyMarker extends PlotMap {
    
    public PlotlyMarker color(String color) {
        _value.put("color", color);
        return this;
    }

    public PlotlyMarker size(int size) {
        _value.put("size", size);
        return this;
    }
}
