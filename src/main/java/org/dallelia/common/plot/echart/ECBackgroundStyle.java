/*
 * Fluent background style builder; the string and map color setters share the "color" key, so only
 * the later call is kept.
 */
package org.dallelia.common.plot.echart;

import java.util.Map;

import org.dallelia.common.plot.PlotMap;

public class ECBackgroundStyle extends PlotMap {

    public ECBackgroundStyle color(String color) {
        _value.put("color", color);
        return this;
    }

    public ECBackgroundStyle color(Map<String, Object> color) {
        _value.put("color", color);
        return this;
    }
}
