/*
 * Fluent axis value builder that stores a value string and a nested text style under separate
 * keys.
 */
package org.dallelia.common.plot.echart;

import org.dallelia.common.plot.PlotMap;

public class ECAxisValue extends PlotMap {

    public ECAxisValue value(String value) {
        _value.put("value", value);
        return this;
    }

    public ECAxisValue textStyle(ECTextStyle textStyle) {
        _value.put("textStyle", textStyle);
        return this;
    }

}
