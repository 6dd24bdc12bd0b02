/*
 * Fluent legend entry builder for a name, an icon and a text style.
 */
package org.dallelia.common.plot.echart;

import org.dallelia.common.plot.PlotMap;
import org.dallelia.common.plot.echart.enums.ECIcon;

public class ECLegendValue extends PlotMap {

    public ECLegendValue name(String name) {
        _value.put("name", name);
        return this;
    }

    /**
     * Stores the enum's toString text rather than the enum itself; both icon setters write the
     * "icon" key, so a later call replaces an icon set earlier.
     */
    public ECLegendValue icon(ECIcon icon) {
        _value.put("icon", icon.toString());
        return this;
    }

    public ECLegendValue icon(String iconUrl) {
        _value.put("icon", iconUrl);
        return this;
    }

    public ECLegendValue textStyle(ECTextStyle textStyle) {
        _value.put("textStyle", textStyle);
        return this;
    }

}
