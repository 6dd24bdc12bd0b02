/*
 * Checks TypeArgParser, which reads @ArgParserType and @ArgParserField on a class and registers an
 * option or positional for each field. After parsing, it writes the converted values into a bean's
 * fields. A nested field applies the same rules to another bean under a name prefix. Help text is
 * laid out from the annotations plus optional maps set on the parser. The tests cover filling
 * beans from argv, argv errors, type-level defaults such as allProperties, help layout and tuning,
 * and fields whose type is unsupported.
 */
package org.dallelia.common.argparse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TypeArgParserTest {

    @ArgParserType(helpHeader = "Usage: copy [options] <src> <dst>", helpFooter = "See docs.")
    static class CopyArgs {
        /**
         * Positions start at 1, so the first non-option word goes to src and the second to dst.
         */
        @ArgParserField(position = 1, helpDesc = "source file") String src;
        @ArgParserField(position = 2) String dst;
        /**
         * The initial 4096 is kept when the option is absent, as bean b shows after resolve.
         */
        @ArgParserField(firstChar = true, helpParam = "<n>", helpDesc = "buffer size in bytes") int bufferSize = 4096;
        @ArgParserField(firstChar = true, helpDesc = "print progress") boolean verbose;
        /**
         * With value given, the name from the field is listed first and "x" after it: "--exclude,
         * -x".
         */
        @ArgParserField(value = {"x"}, helpDesc = "pattern to skip;\n${s}may repeat") List<String> exclude;
        /**
         * A Map field becomes a property prefix: "-Dk=v" puts k to v, and help shows
         * "-Dkey=value".
         */
        @ArgParserField(value = {"D"}, helpDesc = "define a variable") Map<String, String> defines;
        /**
         * Every nested option name carries the prefix, so host is matched only as --net-host.
         */
        @ArgParserField(nested = true, nestedPrefix = "net-") Net net;
    }

    @ArgParserType(helpHeader = "Network options:")
    static class Net {
        @ArgParserField(helpDesc = "remote host") String host;
        @ArgParserField Integer port;
    }

    /**
     * Labels are padded to the widest, "--exclude, -x <exclude>" (23 chars), plus two spaces after
     * a two-space indent, so descriptions start at column 27. "${s}" after a newline in a
     * description becomes that 27-space padding.
     */
    static final String COPY_HELP = "Usage: copy [options] <src> <dst>\n"
            + "\n"
            + "  <src>                    source file\n"
            + "  <dst>" + " ".repeat(18) + "\n" // rows without a description are padded too
            + "\n"
            + "  -b, --buffer-size <n>    buffer size in bytes\n"
            + "  -v, --verbose            print progress\n"
            + "  --exclude, -x <exclude>  pattern to skip;\n"
            + "                           may repeat\n"
            + "  -Dkey=value              define a variable\n"
            + "\n"
            + "Network options:\n"
            + "  --net-host <net-host>    remote host\n"
            + "  --net-port <net-port>  \n"
            + "\n"
            + "See docs.";

    @Test
    void fillsBeanFromArgv() throws ArgParseException {
        CopyArgs a = new CopyArgs();
        // injectTo fills the given object from an argument array in a single call.
        TypeArgParser.injectTo(a, new String[]{"-b", "8192", "--verbose", "-x", "*.tmp", "--exclude", "*.bak",
                "-Dk=v", "--net-host", "h1", "a.txt", "b.txt"});
        assertEquals("a.txt", a.src);
        assertEquals("b.txt", a.dst);
        assertEquals(8192, a.bufferSize);
        assertTrue(a.verbose);
        assertEquals(List.of("*.tmp", "*.bak"), a.exclude);
        assertEquals(Map.of("k", "v"), a.defines);
        assertEquals("h1", a.net.host);
        // a.net was null, so a new Net was created to hold host; port was not given and stays
        // null.
        assertNull(a.net.port);

        // one parser resolves several beans; an existing nested bean is filled in place
        TypeArgParser<CopyArgs> parser = new TypeArgParser<>(CopyArgs.class);
        CopyArgs b = new CopyArgs();
        Net net = new Net();
        b.net = net;
        parser.resolve(b, List.of("--net-port", "80"));
        assertEquals(4096, b.bufferSize);
        assertFalse(b.verbose);
        // exclude and defines were null and no values came, so they are set to an empty list and
        // an empty map.
        assertEquals(List.of(), b.exclude);
        assertEquals(Map.of(), b.defines);
        assertNull(b.src);
        assertSame(net, b.net);
        assertEquals(80, net.port);
        assertNull(net.host);
    }

    @Test
    void argvErrors() {
        TypeArgParser<CopyArgs> parser = new TypeArgParser<>(CopyArgs.class);
        assertThrows(ArgParseException.class, () -> parser.resolve(new CopyArgs(), "--nope"));
        assertThrows(ArgParseException.class, () -> parser.resolve(new CopyArgs(), "a", "--buffer-size"));
        // the nested prefix is part of every nested name
        assertThrows(ArgParseException.class, () -> parser.resolve(new CopyArgs(), "--host", "h"));
        // Conversion errors are not wrapped: NumberFormatException passes straight out of resolve.
        assertThrows(NumberFormatException.class, () -> parser.resolve(new CopyArgs(), "-b", "big"));
    }

    @ArgParserType(allProperties = true, firstChar = true, hyphen = false, ignoreProperties = "skipped")
    static class AllArgs {
        int maxSize;
        BigDecimal rate;
        /**
         * As a Set, the field keeps the repeated value 2 only once.
         */
        Set<Integer> ids;
        List<String> kept = new ArrayList<>(List.of("preset"));
        boolean on = true;
        /**
         * A Properties field takes "-pk=v" the same way a Map takes a property.
         */
        Properties props;
        String skipped;
        /**
         * The enum constant is read by its name, here SECONDS.
         */
        TimeUnit unit;
        /**
         * positions=true gathers every remaining positional word and converts each to Integer,
         * giving 7 and 8.
         */
        @ArgParserField(positions = true) List<Integer> rest;
    }

    @Test
    void typeLevelRules() throws ArgParseException {
        AllArgs a = new AllArgs();
        new TypeArgParser<>(AllArgs.class).resolve(a, "--maxSize", "3", "-r", "1.5", "-i", "2", "-i", "2",
                "-pk=v", "-u", "SECONDS", "7", "8");
        assertEquals(3, a.maxSize);
        assertEquals(new BigDecimal("1.5"), a.rate);
        assertEquals(Set.of(2), a.ids);
        // an absent list keeps its preset; an absent flag resets a preset true
        assertEquals(List.of("preset"), a.kept);
        assertFalse(a.on);
        assertEquals("v", a.props.getProperty("k"));
        assertEquals(List.of(7, 8), a.rest);
        assertEquals(TimeUnit.SECONDS, a.unit);
        assertThrows(ArgParseException.class, () -> TypeArgParser.injectTo(new AllArgs(), new String[]{"--skipped", "x"}));
        // With hyphen=false, the hyphenated form is an unknown option.
        assertThrows(ArgParseException.class, () -> TypeArgParser.injectTo(new AllArgs(), new String[]{"--max-size", "1"}));
    }

    @Test
    void helpText() {
        TypeArgParser<CopyArgs> parser = new TypeArgParser<>(CopyArgs.class);
        assertEquals(COPY_HELP, parser.getHelp());
        // The default indent width is 2.
        assertEquals(2, parser.getIdentWidth());
        assertEquals(List.of("-b", "--buffer-size"), parser.getArgument("bufferSize").getHelpNames());
        assertEquals("source file", parser.getArgument(1).getHelpDesc());
        assertEquals("define a variable", parser.getArgument("D").getHelpDesc());
    }

    @Test
    void helpTuning() {
        TypeArgParser<CopyArgs> parser = new TypeArgParser<>(CopyArgs.class);
        parser.setHelpHeader("Head");
        parser.setHelpFooter("Foot");
        // With indent 1, the label column is as wide as "-b, --buffer-size <n>" (21 chars), plus
        // two spaces.
        parser.setIdentWidth(1);
        // the maps fill only what the annotations leave empty; keys are field or nested key names
        parser.setHelpParam(Map.of("dst", "<to>", "exclude", "<glob>", "bufferSize", "<ignored>"));
        parser.setHelpDesc(Map.of("dst", "target file", "defines", "ignored", "net-port", "remote port"));
        // The group maps are keyed by the nested field name: "Net:" replaces the Net type's own
        // header, and the footer follows the group's rows.
        parser.setGroupHeader(Map.of("net", "Net:"));
        parser.setGroupFooter(Map.of("net", "(net end)"));
        assertEquals("Head\n"
                + "\n"
                + " <src>                  source file\n"
                + " <to>                   target file\n"
                + "\n"
                + " -b, --buffer-size <n>  buffer size in bytes\n"
                + " -v, --verbose          print progress\n"
                + " --exclude, -x <glob>   pattern to skip;\n"
                + "                        may repeat\n"
                + " -Dkey=value            define a variable\n"
                + "\n"
                + "Net:\n"
                + " --net-host <net-host>  remote host\n"
                + " --net-port <net-port>  remote port\n"
                + "(net end)\n"
                + "\n"
                + "Foot", parser.getHelp());
    }

    static class Plain {
        String notAnnotated;
    }

    @ArgParserType(helpHeader = "H", helpFooter = "F")
    static class Odd {
        @ArgParserField Object thing;
    }

    @Test
    void helpWithoutOptionsAndUnsupportedFields() {
        // A class without annotations gets no options, and its help is an empty string.
        assertEquals("", new TypeArgParser<>(Plain.class).getHelp());
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        TypeArgParser<Odd> parser;
        try {
            // The constructor reports the unsupported Object field on standard output and leaves
            // the field out instead of failing.
            parser = new TypeArgParser<>(Odd.class);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().startsWith("ignore "), buf.toString());
        assertTrue(buf.toString().contains("thing since unsupported field type"), buf.toString());
        // With no rows, the help is just the header, a blank line and the footer.
        assertEquals("H\n\nF", parser.getHelp());
        assertThrows(ArgParseException.class, () -> parser.resolve(new Odd(), "--thing", "x"));
    }
}
