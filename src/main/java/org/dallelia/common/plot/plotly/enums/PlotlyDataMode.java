/*
 * Plotly trace modes; toString yields the exact mode strings, including "lines+markers".
 */
package org.dallelia.common.plot.plotly.enums;

public enum PlotlyDataMode {
    lines, markers, lines_markers;

    @Override
    public String toString() {
        if (this == lines_markers) {
            return "lines+markers";
        }
        return name();
    }
}
