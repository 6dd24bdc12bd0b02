/*
 * Builds a Plotly axis settings object fluently: each setter stores its value in the inherited
 * _value under the lowercase Plotly attribute name and returns this, so calls can be chained.
 */
package org.dallelia.common.plot.plotly;

import org.dallelia.common.plot.PlotMap;

public class PlotlyAxis extends PlotMap {

    public PlotlyAxis showLine(boolean showLine) {
        _value.put("showline", showLine);
        return this;
    }

    public PlotlyAxis showGrid(boolean showGrid) {
        _value.put("showgrid", showGrid);
        return this;
    }

    public PlotlyAxis showTicklabels(boolean showTicklabels) {
        _value.put("showticklabels", showTicklabels);
        return this;
    }

    public PlotlyAxis lineColor(String color) {
        _value.put("linecolor", color);
        return this;
    }

    public PlotlyAxis lineWidth(int width) {
        _value.put("linewidth", width);
        return this;
    }
}
