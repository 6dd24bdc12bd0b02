/*
 * Fluent series data point builder for a value plus optional label, item style, background style
 * and radius entries.
 */
package org.dallelia.common.plot.echart;

import org.dallelia.common.plot.PlotMap;

public class ECSeriesValue extends PlotMap {

    /**
     * All four value overloads write the same "value" key, boxing the number or storing the
     * string, so only the last call survives; label, itemStyle and backgroundStyle each store a
     * nested builder under their own key.
     */
    public ECSeriesValue value(int value) {
        _value.put("value", value);
        return this;
    }

    public ECSeriesValue value(long value) {
        _value.put("value", value);
        return this;
    }

    public ECSeriesValue value(double value) {
        _value.put("value", value);
        return this;
    }

    public ECSeriesValue value(String value) {
        _value.put("value", value);
        return this;
    }

    public ECSeriesValue label(ECTextStyle label) {
        _value.put("label", label);
        return this;
    }

    public ECSeriesValue itemStyle(ECItemStyle itemStyle) {
        _value.put("itemStyle", itemStyle);
        return this;
    }

    public ECSeriesValue backgroundStyle(ECBackgroundStyle backgroundStyle) {
        _value.put("backgroundStyle", backgroundStyle);
        return this;
    }

    public ECSeriesValue radius(String radius) {
        _value.put("radius", radius);
        return this;
    }

}
