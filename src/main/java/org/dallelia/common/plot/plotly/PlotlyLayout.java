/*
 * Builds a Plotly layout fluently; setters put values under Plotly attribute keys in the inherited
 * _value and return this for chaining.
 */
package org.dallelia.common.plot.plotly;

import org.dallelia.common.plot.PlotMap;

public class PlotlyLayout extends PlotMap {
    
    public PlotlyLayout showLegend(boolean showLegend) {
        _value.put("showlegend", showLegend);
        return this;
    }

    public PlotlyLayout height(int height) {
        _value.put("height", height);
        return this;
    }

    public PlotlyLayout width(int width) {
        _value.put("width", width);
        return this;
    }

    /**
     * Nests a PlotlyAxis under "xaxis"; yAxis does the same under "yaxis".
     */
    public PlotlyLayout xAxis(PlotlyAxis xAxis) {
        _value.put("xaxis", xAxis);
        return this;
    }

    public PlotlyLayout yAxis(PlotlyAxis yAxis) {
        _value.put("yaxis", yAxis);
        return this;
    }
}
