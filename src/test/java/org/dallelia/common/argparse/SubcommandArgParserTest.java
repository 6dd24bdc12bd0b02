/*
 * Checks SubcommandArgParser, which takes a root type whose annotation lists its subcommand types.
 * It picks a subcommand from the first word, fills the chosen type's annotated fields from the
 * remaining words, and calls run on it. Each fixture appends a line to the shared calls list, so
 * the run helper clears the list and returns a copy that shows what ran. Parse errors go to the
 * entrypoint's onException, which by default prints the message and the help of the failing level
 * to standard error. Help text comes from the annotations and can be reworded through
 * setSubcommandsTitle, setIdentWidth and a SubcommandHelpInfo tree.
 */
package org.dallelia.common.argparse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SubcommandArgParserTest {

    /**
     * The fixtures' run methods record what they did here; the run helper clears it before each
     * dispatch.
     */
    static final List<String> calls = new ArrayList<>();

    @ArgParserType(subcommands = {Add.class, Remove.class}, helpHeader = "Usage: tool <command> [options]")
    static class Tool implements ArgParserEntrypoint {
        // firstChar adds the short form -h beside --help, as TOOL_HELP shows.
        @ArgParserField(firstChar = true, helpDesc = "show help") boolean help;

        public void run(ArgParserContext ctx) {
            calls.add("tool help=" + help);
            if (help) System.out.print(ctx.getHelp());
        }
    }

    @ArgParserType(commandDesc = "add an item")
    static class Add implements Runnable {
        @ArgParserField(position = 1) String name;
        @ArgParserField boolean force;

        public void run() {
            calls.add("add " + name + " force=" + force);
        }
    }

    /**
     * Both names select this command, and the help row lists them as "remove rm".
     */
    @ArgParserType(command = {"rm", "remove"}, commandDesc = "remove an item")
    static class Remove implements ArgParserEntrypoint {
        @ArgParserField(position = 1) String name;

        public void run(ArgParserContext ctx) {
            calls.add("remove " + name);
        }
    }

    static class NotACommand {
    }

    /**
     * Command names are padded to the widest, "remove rm" (9 chars), plus two spaces, so "add" is
     * followed by 8 spaces.
     */
    static final String TOOL_HELP = "Usage: tool <command> [options]\n"
            + "\n"
            + "Subcommands:\n"
            + "  add        add an item\n"
            + "  remove rm  remove an item\n"
            + "\n"
            + "  -h, --help  show help\n";

    private static List<String> run(String... args) {
        calls.clear();
        new SubcommandArgParser(Tool.class).run(args);
        return List.copyOf(calls);
    }

    private static String capture(boolean err, Runnable action) {
        PrintStream old = err ? System.err : System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes sure the printed text is in buf before the old stream is put back.
        PrintStream ps = new PrintStream(buf, true);
        if (err) System.setErr(ps); else System.setOut(ps);
        try {
            action.run();
        } finally {
            // Restoring in finally keeps a failing action from leaving System.out or System.err
            // redirected for later tests.
            if (err) System.setErr(old); else System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    void dispatchesSubcommands() {
        assertEquals(List.of("add apple force=true"), run("add", "--force", "apple"));
        assertEquals(List.of("remove pear"), run("rm", "pear"));
        assertEquals(List.of("remove pear"), run("remove", "pear"));
        // With no words, the root's own run is called with its fields at their defaults.
        assertEquals(List.of("tool help=false"), run());
        // an unknown word is a positional of this level, not a subcommand
        assertEquals(List.of("tool help=false"), run("bogus"));
        calls.clear();
        // The List overload of run dispatches the same way as the varargs one.
        new SubcommandArgParser(Tool.class).run(List.of("add", "x"));
        assertEquals(List.of("add x force=false"), calls);
        assertEquals(TOOL_HELP, capture(false, () -> run("--help")));
        // calls still holds what the captured run recorded, since capture does not clear it.
        assertEquals(List.of("tool help=true"), calls);

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new SubcommandArgParser(NotACommand.class));
        assertTrue(e.getMessage().endsWith("doesn't implement Runnable or ArgParserEntrypoint"), e.getMessage());
    }

    @Test
    void parseErrorGoesToOnException() {
        // Nothing runs. The error text is Add's own help, with its --force option, and not the
        // root's subcommand list.
        String err = capture(true, () -> assertEquals(List.of(), run("add", "--bogus")));
        assertTrue(err.startsWith("unknown option: --bogus"), err);
        assertTrue(err.contains("  --force\n"), err);
        assertFalse(err.contains("Subcommands:"), err);

        err = capture(true, () -> assertEquals(List.of(), run("--nope")));
        assertTrue(err.contains(TOOL_HELP), err);

        // The second constructor argument is the help text that the default handlers print after
        // their message.
        ArgParserContext ctx = new ArgParserContext(null, "HELP");
        ArgParserEntrypoint custom = new ArgParserEntrypoint() {
            public void run(ArgParserContext context) {
            }

            @Override
            public void onException(ArgParseException ex, ArgParserContext context) {
                calls.add("custom " + ex.getMessage());
            }
        };
        custom.onException(new ArgParseException("m"), ctx);
        assertEquals("custom m", calls.get(calls.size() - 1));
        // the default for an unknown subcommand; SubcommandArgParser never reaches it (unknown words are positionals)
        err = capture(true, () -> custom.onUnknownSubcommand("zap", ctx));
        assertTrue(err.startsWith("unknown subcommand: zap"), err);
        assertTrue(err.contains("HELP"), err);
    }

    @Test
    void subcommandHelp() {
        SubcommandArgParser parser = new SubcommandArgParser(Tool.class);
        assertEquals(TOOL_HELP, parser.computeHelp());
        parser.setSubcommandsTitle("Commands:");
        // The indent goes from two to four spaces for both the subcommand rows and the option
        // rows.
        parser.setIdentWidth(4);
        assertEquals("Usage: tool <command> [options]\n"
                + "\n"
                + "Commands:\n"
                + "    add        add an item\n"
                + "    remove rm  remove an item\n"
                + "\n"
                + "    -h, --help  show help\n", parser.computeHelp());
    }

    @Test
    void subcommandHelpInfo() {
        SubcommandArgParser parser = new SubcommandArgParser(Tool.class);
        SubcommandHelpInfo rm = new SubcommandHelpInfo();
        // The info is keyed by the alias "rm", yet it reaches the Remove command, whose row then
        // reads "delete it".
        rm.setCommandDesc("delete it");
        rm.setHeader("Usage: tool rm <name>");
        rm.setInherit(true);
        SubcommandHelpInfo root = new SubcommandHelpInfo();
        // The footer is appended after a blank line following the last option row.
        root.setFooter("Bye.");
        // Keys are field names: "name" gives the description shown for the <name> positional.
        root.setHelpDesc(Map.of("name", "item name"));
        root.setSubcommands(Map.of("rm", rm));
        parser.setSubcommandHelpInfo(root);
        String help = parser.computeHelp();
        assertTrue(help.contains("  remove rm  delete it\n"), help);
        assertTrue(help.endsWith("  -h, --help  show help\n\nBye."), help);

        String out = capture(false, () -> parser.run("--help"));
        assertTrue(out.endsWith("Bye."), out);
        // rm takes its own header and, with inherit, the parent's help descriptions
        String err = capture(true, () -> parser.run("rm", "--bogus"));
        assertTrue(err.contains("Usage: tool rm <name>\n\n  <name>  item name\n"), err);

        SubcommandHelpInfo bad = new SubcommandHelpInfo();
        bad.setSubcommands(Map.of("nope", new SubcommandHelpInfo()));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> parser.setSubcommandHelpInfo(bad));
        // Every key under subcommands must name an existing command, or setSubcommandHelpInfo
        // throws.
        assertEquals("absent subcommand: nope", e.getMessage());
    }
}
