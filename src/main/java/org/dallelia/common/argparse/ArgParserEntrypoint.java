package org.dallelia.common.argparse;

/**
 * A command driven by {@link SubcommandArgParser}: run is called with the parsed bean's context.
 */
@FunctionalInterface
public interface ArgParserEntrypoint {

    void run(ArgParserContext context);

    /**
     * Called instead of run when parsing fails. Prints the message and the help to stderr.
     */
    default void onException(ArgParseException e, ArgParserContext context) {
        System.err.println(e.getMessage());
        System.err.println(context.getHelp());
    }

    /**
     * Called with the unrecognised subcommand. Like onException, it only prints to stderr and
     * neither throws nor exits.
     */
    default void onUnknownSubcommand(String subcommand, ArgParserContext context) {
        System.err.println("unknown subcommand: " + subcommand);
        System.err.println(context.getHelp());
    }
}
