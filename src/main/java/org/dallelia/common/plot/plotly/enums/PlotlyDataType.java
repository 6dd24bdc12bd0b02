/*
 * Plotly trace types, with constant names matching Plotly type strings.
 */
package org.dallelia.common.plot.plotly.enums;

public enum PlotlyDataType {
    scatter, bar, pie
}
