/*
 * Fluent tooltip builder; the trigger enum is stored by its toString text.
 */
package org.dallelia.common.plot.echart;

import org.dallelia.common.plot.PlotMap;
import org.dallelia.common.plot.echart.enums.ECTrigger;

public class ECTooltip extends PlotMap {

    public ECTooltip trigger(ECTrigger trigger) {
        _value.put("trigger", trigger.toString());
        return this;
    }

}
