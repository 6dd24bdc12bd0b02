package org.dallelia.common.argparse;

/**
 * Thrown by {@link BaseArgParser#parse(String...)} on an unknown option or an option missing its
 * value.
 */
public class ArgParseException extends Exception {

    /**
     * A checked exception, so callers of parse must catch or declare it.
     */
    public ArgParseException(String message) {
        super(message);
    }
}
