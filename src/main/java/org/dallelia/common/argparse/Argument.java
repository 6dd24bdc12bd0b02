package org.dallelia.common.argparse;

import java.util.List;

import lombok.Getter;

/**
 * Help data of one option or positional value.
 */
@Getter
public class Argument {

    /**
     * The dashed names in registration order, e.g. ["-b", "--buffer-size"]; empty for a position.
     */
    private final List<String> helpNames;
    /**
     * These two fields are package-private and not final, unlike helpNames, so code in this
     * package can replace them after construction.
     */
    String helpParam;
    String helpDesc;

    Argument(List<String> helpNames, String helpParam, String helpDesc) {
        this.helpNames = helpNames;
        this.helpParam = helpParam;
        this.helpDesc = helpDesc;
    }
}
