/*
 * Fluent item style builder that holds a border width and a color; the string and map color
 * setters share one key, so the last call is kept.
 */
package org.dallelia.common.plot.echart;

import java.util.Map;

import org.dallelia.common.plot.PlotMap;

public class ECItemStyle extends PlotMap {

    public ECItemStyle borderWidth(int borderWidth) {
        _value.put("borderWidth", borderWidth);
        return this;
    }

    public ECItemStyle color(String color) {
        _value.put("color", color);
        return this;
    }

    public ECItemStyle color(Map<String, Object> color) {
        _value.put("color", color);
        return this;
    }

}
