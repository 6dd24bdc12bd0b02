/*
 * Fluent area style builder; both color setters write the same "color" key, so the later call
 * wins.
 */
package org.dallelia.common.plot.echart;

import java.util.Map;

import org.dallelia.common.plot.PlotMap;

public class ECAreaStyle extends PlotMap {

    public ECAreaStyle color(String color) {
        _value.put("color", color);
        return this;
    }

    public ECAreaStyle color(Map<String, Object> color) {
        _value.put("color", color);
        return this;
    }
}
