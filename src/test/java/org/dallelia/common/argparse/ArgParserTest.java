/*
 * Checks ArgParser, where options are registered under a key with one or more names and are read
 * back by key after parse. A one-char name matches only with one dash, and a longer name only with
 * two. A bool option is true when present, a list option collects every value, a property prefix
 * such as -D collects key=value pairs, and other words become positional values. Values are kept
 * as strings and converted by the typed getters, so conversion errors appear at read time. copy
 * gives a parser with the same registrations and help but its own parse state.
 */
package org.dallelia.common.argparse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ArgParserTest {

    private static ArgParser parser() {
        ArgParser p = new ArgParser();
        // size is registered under key "size" with names s and size, verbose and tag under their
        // keys with one short name each, and 'D' as a property prefix.
        p.add("size", "s", "size").addBool("verbose", "v").addList("tag", "t").addProperty('D');
        return p;
    }

    @Test
    void parsesKeyBasedOptions() throws ArgParseException {
        ArgParser p = parser();
        p.parse("-s", "10", "-v", "-t", "a", "-t", "b", "-Dx=1", "file");
        assertEquals(10, p.getInt("size"));
        assertEquals(10L, p.getLong("size"));
        assertEquals(10.0, p.getDouble("size"));
        assertTrue(p.getBool("verbose"));
        assertEquals(List.of("a", "b"), p.getList("tag"));
        assertEquals(Map.of("x", "1"), p.getMap('D'));
        assertEquals(List.of("file"), p.getValues());
        assertNull(p.get("absent"));
        assertNull(p.getInt("absent"));
    }

    @Test
    void valueRules() throws ArgParseException {
        ArgParser p = parser();
        // long name, repeated value (last wins), property without '=' and with '=' in the value
        p.parse("--size", "1", "-s", "2", "-Dk", "-Da=b=c");
        assertEquals("2", p.get("size"));
        // A property with no '=' maps to an empty string, and only the first '=' splits, so the
        // rest stays in the value.
        assertEquals(Map.of("k", "", "a", "b=c"), p.getMap('D'));
        assertFalse(p.getBool("verbose"));
        assertTrue(p.getList("tag").isEmpty());
        // A prefix that was never registered still reads as an empty map, not null.
        assertTrue(p.getMap('Z').isEmpty());

        ArgParser q = parser();
        q.parse();
        assertTrue(q.getValues().isEmpty());
        assertTrue(q.getMap('D').isEmpty());

        ArgParser bad = parser();
        bad.parse("-s", "abc");
        // parse accepts "abc" because it stores the string; the failure comes only when getInt
        // converts it.
        assertThrows(NumberFormatException.class, () -> bad.getInt("size"));
    }

    @Test
    void parseErrors() {
        assertThrows(ArgParseException.class, () -> parser().parse("-q"));
        assertThrows(ArgParseException.class, () -> parser().parse("--tag"));
        // a one-char name is only -s, a long one only --size
        assertThrows(ArgParseException.class, () -> parser().parse("--s", "1"));
        assertThrows(ArgParseException.class, () -> parser().parse("-size", "1"));
        // An option at the end with no value after it fails, and the message names that option.
        ArgParseException e = assertThrows(ArgParseException.class, () -> parser().parse("a", "-s"));
        assertTrue(e.getMessage().contains("-s"), e.getMessage());
    }

    @Test
    void copyKeepsRegistrationsAndHelpButNotState() throws ArgParseException {
        ArgParser p = parser();
        p.add("x", "x", "x");
        p.setHelp("size", "<n>", "the size").setHelp(1, "<file>", "input");
        // The names "x" and "x" both become -x, so the help lists it once.
        assertEquals(List.of("-x"), p.getArgument("x").getHelpNames());
        assertEquals(List.of("-s", "--size"), p.getArgument("size").getHelpNames());
        assertEquals("<n>", p.getArgument("size").getHelpParam());
        assertEquals("the size", p.getArgument("size").getHelpDesc());
        assertEquals("input", p.getArgument(1).getHelpDesc());
        // The property prefix has its own help entry, looked up by its char as a string key.
        assertEquals(List.of("-D"), p.getArgument("D").getHelpNames());

        BaseArgParser c1 = p.copy();
        c1.parse("-s", "3", "-Dk=v", "f");
        assertEquals("<n>", c1.getArgument("size").getHelpParam());
        assertEquals("<file>", c1.getArgument(1).getHelpParam());
        c1.setHelp("size", "<m>", "changed");
        // Help changed on the copy leaves the original's help as it was.
        assertEquals("<n>", p.getArgument("size").getHelpParam());

        BaseArgParser c2 = p.copy();
        c2.parse("-v");
        // The second copy sees none of the first copy's parsed values, and the original stays
        // unparsed after both copies were used.
        assertNull(c2.get("size"));
        assertTrue(c2.getMap('D').isEmpty());
        assertTrue(c2.getValues().isEmpty());
        assertNull(p.get("size"));
        assertTrue(p.getValues().isEmpty());
    }
}
