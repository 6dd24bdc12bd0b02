/*
 * Text overflow modes; _break prints as "break" because break is a Java keyword.
 */
package org.dallelia.common.plot.echart.enums;

public enum ECOverflow {

    none, truncate, _break, breakAll;

    @Override
    public String toString() {
        return equals(_break) ? "break" : name();
    }

}
