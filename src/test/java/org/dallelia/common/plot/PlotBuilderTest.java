/*
 * Checks that the Plotly and ECharts option builders serialise to exactly the JSON each chart
 * library expects. Chained setters fill fields, fields never set are left out, and keys keep the
 * order in which their setters were first called. JsonUtil.toJson and JSON.stringify are compared
 * against the same expected strings, so the two serialisers must agree. One Plotly builder also
 * goes through XmlUtil.toJson. The ECharts part also covers enum constants named after Java
 * keywords and the rejection of null.
 */
package org.dallelia.common.plot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import org.dallelia.common.json.JSON;
import org.dallelia.common.json.JsonUtil;
import org.dallelia.common.json.XmlUtil;
import org.dallelia.common.plot.echart.ECAreaStyle;
import org.dallelia.common.plot.echart.ECAxisValue;
import org.dallelia.common.plot.echart.ECBackgroundStyle;
import org.dallelia.common.plot.echart.ECItemStyle;
import org.dallelia.common.plot.echart.ECLegendValue;
import org.dallelia.common.plot.echart.ECSeriesValue;
import org.dallelia.common.plot.echart.ECTextStyle;
import org.dallelia.common.plot.echart.ECTooltip;
import org.dallelia.common.plot.echart.enums.ECIcon;
import org.dallelia.common.plot.echart.enums.ECOverflow;
import org.dallelia.common.plot.echart.enums.ECTrigger;
import org.dallelia.common.plot.plotly.PlotlyAxis;
import org.dallelia.common.plot.plotly.PlotlyLayout;
import org.dallelia.common.plot.plotly.PlotlyLine;
import org.dallelia.common.plot.plotly.PlotlyMarker;
import org.junit.jupiter.api.Test;

class PlotBuilderTest {

    @Test
    void plotlyBuildersSerialiseAsTheirOptions() {
        PlotlyLayout layout = new PlotlyLayout().showLegend(false).width(600)
                .xAxis(new PlotlyAxis().showGrid(true).lineColor("#ccc"));
        // Property names come out lower-cased, so showLegend becomes showlegend. Height is never
        // set, so it is absent from the output rather than written as null.
        String json = "{\"showlegend\":false,\"width\":600,\"xaxis\":{\"showgrid\":true,\"linecolor\":\"#ccc\"}}";
        assertEquals(json, JsonUtil.toJson(layout));
        assertEquals(json, JSON.stringify(layout));

        // Calling width again replaces 600 with 800 in place. The expected JSON keeps width in its
        // second slot, and the new height and yaxis keys follow xaxis.
        layout.height(300).width(800).yAxis(new PlotlyAxis().showLine(false).showTicklabels(true).lineWidth(2));
        assertEquals("{\"showlegend\":false,\"width\":800,\"xaxis\":{\"showgrid\":true,\"linecolor\":\"#ccc\"},"
                + "\"height\":300,\"yaxis\":{\"showline\":false,\"showticklabels\":true,\"linewidth\":2}}",
                JsonUtil.toJson(layout));
        assertEquals("{\"color\":\"red\",\"size\":4}", JsonUtil.toJson(new PlotlyMarker().color("red").size(4)));
        // XmlUtil.toJson returns XML text here. The simple class name is the root element, with
        // one child element per field that was set.
        assertEquals("<PlotlyLine><color>red</color><width>2</width></PlotlyLine>",
                XmlUtil.toJson(new PlotlyLine().color("red").width(2)));
    }

    @Test
    void echartsBuildersSerialiseAsTheirOptions() {
        // The enum icon is written as its name. An empty text style still appears as an empty
        // object rather than being dropped.
        assertEquals("{\"name\":\"sales\",\"icon\":\"roundRect\",\"textStyle\":{}}", JsonUtil.toJson(
                new ECLegendValue().name("sales").icon(ECIcon.roundRect).textStyle(new ECTextStyle())));
        // An overload of icon takes a plain string and writes it unchanged.
        assertEquals("{\"icon\":\"image://a.png\"}", JSON.stringify(new ECLegendValue().icon("image://a.png")));
        // The constant is spelled _break because break is a Java keyword. Its toString drops the
        // underscore, so the emitted name is still break.
        assertEquals("break", ECOverflow._break.toString());
        assertEquals("breakAll", ECOverflow.breakAll.toString());

        Map<String, Object> gradient = Map.of("type", "linear");
        // Repeated setters keep only the last value. value ends as 2.5 after 1 and 2L, and
        // itemStyle's color ends as the gradient map, whatever the earlier argument types were.
        ECSeriesValue series = new ECSeriesValue().value(1).value(2L).value(2.5).label(new ECTextStyle())
                .itemStyle(new ECItemStyle().borderWidth(1).color("red").color(gradient))
                .backgroundStyle(new ECBackgroundStyle().color("#eee")).radius("50%");
        String json = "{\"value\":2.5,\"label\":{},\"itemStyle\":{\"borderWidth\":1,\"color\":{\"type\":\"linear\"}},"
                + "\"backgroundStyle\":{\"color\":\"#eee\"},\"radius\":\"50%\"}";
        assertEquals(json, JsonUtil.toJson(series));
        assertEquals(json, JSON.stringify(series));
        assertEquals("{\"value\":\"x\",\"textStyle\":{}}",
                JsonUtil.toJson(new ECAxisValue().value("x").textStyle(new ECTextStyle())));
        // color accepts either a string or a map, and the later call wins.
        assertEquals("{\"color\":{\"type\":\"linear\"}}", JSON.stringify(new ECAreaStyle().color("a").color(gradient)));
        assertEquals("{\"trigger\":\"axis\"}", JsonUtil.toJson(new ECTooltip().trigger(ECTrigger.axis)));
        // trigger rejects null with a NullPointerException at once instead of storing it.
        assertThrows(NullPointerException.class, () -> new ECTooltip().trigger(null));
    }
}
