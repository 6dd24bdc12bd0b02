/*
 * Tests CSV and TSV reading and writing through strings, files and a lazy iterator, covering
 * escapes, empty cells, error messages and a tolerant mode. ROWS is the shared fixture, with
 * commas, quotes, backslashes, tabs, newlines and empty cells inside cells, so it must survive
 * every writer and reader pair unchanged.
 */
package org.dallelia.common.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvUtilTest {

    /**
     * The all-empty row and the row starting with a quote are the cases most likely to come back
     * as too few cells or as a broken escape.
     */
    static final List<List<String>> ROWS = List.of(
            List.of("id", "text", "note"),
            List.of("1", "x,y", ""),
            List.of("2", "q\"z \\ tab\tnew\nline", "a\tb"),
            List.of("", "", ""),
            List.of("\"lead", "a,b", ""));

    @Test
    void readWriteAndLazyRead(@TempDir Path dir) throws Exception {
        // Inside a quoted cell a quote is escaped with a backslash, so "q\"z" reads as q"z.
        assertEquals(List.of(List.of("a", "b", "c"), List.of("x,y", "q\"z", "3")),
                CsvUtil.read("a,b,c\n\"x,y\",\"q\\\"z\",3\n"));
        // In TSV a space is ordinary cell text, and a blank line yields an empty row rather than a
        // row with one empty cell.
        assertEquals(List.of(List.of("a b", "c"), List.of()), CsvUtil.readTsv("a b\tc\n\n"));

        File file = dir.resolve("rows.csv").toFile();
        CsvUtil.write(ROWS, file, false);
        assertEquals(ROWS, CsvUtil.read(file));
        List<List<String>> lazy = new ArrayList<>();
        // The iterator is closed by try-with-resources; once it is drained, hasNext must stay
        // false.
        try (CloseableIterator<List<String>> it = CsvUtil.readAsIter(file)) {
            it.forEachRemaining(lazy::add);
            assertFalse(it.hasNext());
        }
        assertEquals(ROWS, lazy);
    }

    @Test
    void trailingEmptyCellsSurviveRoundTrips() throws Exception {
        // M5 (b): an empty last cell after a quoted or an empty cell
        assertEquals(List.of(List.of("a", "")), CsvUtil.read("\"a\",\n"));
        // Two commas at the end give two trailing empty cells, three cells in all.
        assertEquals(List.of(List.of("1", "", "")), CsvUtil.read("1,,\n"));
        StringWriter tsv = new StringWriter();
        // Tab and newline inside cells must be escaped by writeTsv, or readTsv would split them.
        CsvUtil.writeTsv(ROWS, tsv);
        assertEquals(ROWS, CsvUtil.readTsv(tsv.toString()));
    }

    @Test
    void errorsAndTolerantReading() throws Exception {
        assertEquals("unclosed escape in line 1", assertThrows(IllegalArgumentException.class,
                () -> CsvUtil.read("\"abc\n")).getMessage());
        // The stray x follows the closing quote on the second input line, as its fourth char.
        assertEquals("invalid char in line 2 column 4", assertThrows(IllegalArgumentException.class,
                () -> CsvUtil.read("ok\n\"a\"x,b\n")).getMessage());
        // The lazy reader reports a bad row only when that row is reached; earlier rows are still
        // returned.
        try (CloseableIterator<List<String>> it = CsvUtil.readAsIter("a\n\"b\n")) {
            assertEquals(List.of("a"), it.next());
            assertThrows(IllegalArgumentException.class, it::next);
        }
        // M5 (a): the tolerant path replaces the quoted cell instead of adding a second one
        assertEquals(List.of(List.of("\"a\"x", "b")), CsvUtil.read("\"a\"x,b\n", true));
        // The bad cell keeps its raw text, quotes included, after a good cell too.
        assertEquals(List.of(List.of("x", "\"a\"y")), CsvUtil.read("x,\"a\"y\n", true));
        assertEquals(List.of(List.of("\"a\"x", "")), CsvUtil.read("\"a\"x,\n", true));
        // An unclosed quote in tolerant mode becomes the raw rest of the line instead of an error.
        assertEquals(List.of(List.of("\"abc")), CsvUtil.read("\"abc\n", true));
    }
}
