package org.dallelia.common.argparse;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * A holder that contains two parts
 * <ul>
 * <li> {@link TypeArgParser}
 * <li> Help doc String
 * </ul>
 */
@Getter
@Setter(AccessLevel.PACKAGE)
@Builder
public class ArgParserContext {

    /**
     * Setters are package-private, so outside code can read the parser and help but only this
     * package can change them.
     */
    private TypeArgParser<?> argParser;

    private String help;

    public ArgParserContext() {}

    public ArgParserContext(TypeArgParser<?> argParser, String help) {
        this.argParser = argParser;
        this.help = help;
    }
}
