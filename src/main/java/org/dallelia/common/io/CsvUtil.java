/*
 * Parses delimited text into rows of string cells and writes rows back. Each read overload ends in
 * read(Reader, sep, esc, ignoreError), which builds a full list, or in Iter, which reads lazily.
 * Both pass every physical line to readRow, so a row never spans lines. The defaults are comma,
 * double quote and strict errors, and the tsv variants use tab instead. Writing goes through
 * writeRow, which quotes a cell only when it contains the separator.
 */
package org.dallelia.common.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import org.dallelia.common.text.LexUtil;
import org.dallelia.common.util.StringUtil;

/**
 * 读入 tsv/csv 文件内容
 */
public class CsvUtil {
    static final char default_sep = ',';
    static final char default_esc = '\"';
    /**
     * False means malformed quoting raises IllegalArgumentException instead of being tolerated.
     */
    static final boolean default_ignore_error = false;
    static final char tsv_sep = '\t';

    // tsv read, separators is \t and enclose is "
    public static List<List<String>> readTsv(String content) throws IOException {
        // The String, File and InputStream overloads close what they open; the Reader overloads
        // leave closing to the caller.
        try (StringReader reader = new StringReader(content)) {
            return readTsv(reader);
        }
    }
    public static List<List<String>> readTsv(File file) throws IOException {
        // FileReader, like the InputStreamReader used for streams, decodes with the platform
        // default charset.
        try (Reader reader = new FileReader(file)) {
            return readTsv(reader);
        }
    }
    public static List<List<String>> readTsv(InputStream input) throws IOException {
        return readTsv(input, default_ignore_error);
    }
    public static List<List<String>> readTsv(Reader reader) throws IOException {
        return readTsv(reader, default_ignore_error);
    }
    public static List<List<String>> readTsv(String content, boolean ignoreError) throws IOException {
        try (StringReader reader = new StringReader(content)) {
            return readTsv(reader, ignoreError);
        }
    }
    public static List<List<String>> readTsv(File file, boolean ignoreError) throws IOException {
        try (Reader reader = new FileReader(file)) {
            return readTsv(reader, ignoreError);
        }
    }
    public static List<List<String>> readTsv(InputStream input, boolean ignoreError) throws IOException {
        return read(input, tsv_sep, default_esc, ignoreError);
    }
    public static List<List<String>> readTsv(Reader reader, boolean ignoreError) throws IOException {
        return read(reader, tsv_sep, default_esc, ignoreError);
    }

    // read, separators is , and enclose is "
    public static List<List<String>> read(String content) throws IOException {
        return read(content, default_ignore_error);
    }
    public static List<List<String>> read(File file) throws IOException {
        return read(file, default_ignore_error);
    }
    public static List<List<String>> read(InputStream input) throws IOException {
        return read(input, default_ignore_error);
    }
    public static List<List<String>> read(Reader reader) throws IOException {
        return read(reader, default_ignore_error);
    }

    public static List<List<String>> read(String content, boolean ignoreError) throws IOException {
        return read(content, default_sep, default_esc, ignoreError);
    }
    public static List<List<String>> read(File file, boolean ignoreError) throws IOException {
        return read(file, default_sep, default_esc, ignoreError);
    }
    public static List<List<String>> read(InputStream input, boolean ignoreError) throws IOException {
        return read(input, default_sep, default_esc, ignoreError);
    }
    public static List<List<String>> read(Reader reader, boolean ignoreError) throws IOException {
        return read(reader, default_sep, default_esc, ignoreError);
    }

    public static List<List<String>> read(String content, char sep, char esc) throws IOException {
        return read(content, sep, esc, default_ignore_error);
    }
    public static List<List<String>> read(File file, char sep, char esc) throws IOException {
        return read(file, sep, esc, default_ignore_error);
    }
    public static List<List<String>> read(InputStream input, char sep, char esc) throws IOException {
        return read(input, sep, esc, default_ignore_error);
    }
    public static List<List<String>> read(Reader reader, char sep, char esc) throws IOException {
        return read(reader, sep, esc, default_ignore_error);
    }

    public static List<List<String>> read(String content, char sep, char esc, boolean ignoreError) throws IOException {
        try (Reader reader = new StringReader(content)) {
            return read(reader, sep, esc, ignoreError);
        }
    }

    public static List<List<String>> read(File file, char sep, char esc, boolean ignoreError) throws IOException {
        try (Reader reader = new FileReader(file)) {
            return read(reader, sep, esc, ignoreError);
        }
    }

    public static List<List<String>> read(InputStream input, char sep, char esc, boolean ignoreError) throws IOException {
        // Closing this InputStreamReader also closes the caller's stream.
        try (Reader reader = new InputStreamReader(input)) {
            return read(reader, sep, esc, ignoreError);
        }
    }

    /**
     * readLine strips line terminators, and each line is parsed on its own. lineNo is 1-based and
     * is only used in error messages. The reader is not closed here.
     */
    public static List<List<String>> read(Reader reader, char sep, char esc, boolean ignoreError) throws IOException {
        BufferedReader br = IOUtil.asBufferedReader(reader);
        String line;
        List<List<String>> rows = new ArrayList<>();
        int lineNo = 0;
        while ((line = br.readLine()) != null) {
            lineNo++;
            List<String> row = readRow(line, lineNo, sep, esc, ignoreError);
            rows.add(row);
        }
        return rows;
    }

    public static CloseableIterator<List<String>> readAsIter(String content) {
        return readAsIter(content, default_ignore_error);
    }
    public static CloseableIterator<List<String>> readAsIter(File file) throws FileNotFoundException {
        return readAsIter(file, default_ignore_error);
    }
    public static CloseableIterator<List<String>> readAsIter(InputStream input) {
        return readAsIter(input, default_ignore_error);
    }
    public static CloseableIterator<List<String>> readAsIter(Reader reader) {
        return readAsIter(reader, default_ignore_error);
    }

    public static CloseableIterator<List<String>> readAsIter(String content, boolean ignoreError) {
        return readAsIter(content, default_sep, default_esc, ignoreError);
    }
    public static CloseableIterator<List<String>> readAsIter(File file, boolean ignoreError) throws FileNotFoundException {
        return readAsIter(file, default_sep, default_esc, ignoreError);
    }
    public static CloseableIterator<List<String>> readAsIter(InputStream input, boolean ignoreError) {
        return readAsIter(input, default_sep, default_esc, ignoreError);
    }
    public static CloseableIterator<List<String>> readAsIter(Reader reader, boolean ignoreError) {
        return readAsIter(reader, default_sep, default_esc, ignoreError);
    }

    public static CloseableIterator<List<String>> readAsIter(String content, char sep, char esc) {
        return readAsIter(content, sep, esc, default_ignore_error);
    }
    public static CloseableIterator<List<String>> readAsIter(File file, char sep, char esc) throws FileNotFoundException {
        return readAsIter(file, sep, esc, default_ignore_error);
    }
    public static CloseableIterator<List<String>> readAsIter(InputStream input, char sep, char esc) {
        return readAsIter(input, sep, esc, default_ignore_error);
    }
    public static CloseableIterator<List<String>> readAsIter(Reader reader, char sep, char esc) {
        return readAsIter(reader, sep, esc, default_ignore_error);
    }

    public static CloseableIterator<List<String>> readAsIter(
            String content, char sep, char esc, boolean ignoreError) {
        // The reader created here is released only when the caller closes the returned iterator.
        return readAsIter(new StringReader(content), sep, esc, ignoreError);
    }

    public static CloseableIterator<List<String>> readAsIter(
            File file, char sep, char esc, boolean ignoreError) throws FileNotFoundException {
        return readAsIter(new FileReader(file), sep, esc, ignoreError);
    }

    public static CloseableIterator<List<String>> readAsIter(
            InputStream input, char sep, char esc, boolean ignoreError) {
        return readAsIter(new InputStreamReader(input), sep, esc, ignoreError);
    }
    public static CloseableIterator<List<String>> readAsIter(
            Reader reader, char sep, char esc, boolean ignoreError) {
        return new Iter(IOUtil.asBufferedReader(reader), sep, esc, ignoreError);
    }
    /**
     * line holds one read-ahead line, with null meaning none is cached, so hasNext can be called
     * repeatedly without skipping input. Lombok generates a constructor for the four final fields.
     */
    @RequiredArgsConstructor
    private static class Iter implements CloseableIterator<List<String>> {
        final BufferedReader reader;
        final char sep;
        final char esc;
        final boolean ignoreError;
        String line;
        int lineNo = 0;

        @SneakyThrows
        @Override
        public boolean hasNext() {
            // Reads only when nothing is cached; @SneakyThrows lets an IOException from readLine
            // escape unchecked.
            if (line == null) {
                line = reader.readLine();
            }
            return line != null;
        }

        @Override
        public List<String> next() {
            if (!hasNext()) throw new NoSuchElementException();
            ++lineNo;
            List<String> row = readRow(line, lineNo, sep, esc, ignoreError);
            // Clearing the cache makes the next hasNext call read a fresh line.
            line = null;
            return row;
        }

        @Override
        public void close() throws IOException {
            reader.close();
        }
    }

    /**
     * Scans the line left to right. Each branch leaves i on the last character it consumed, so the
     * loop's i++ lands on the start of the next cell. An empty line yields an empty row.
     */
    private static List<String> readRow(String line, int lineNo, char sep, char esc, boolean ignoreError) {
        List<String> row = new ArrayList<>();
        int size = line.length();
        for (int i = 0; i < size; i++) {
            char c = line.charAt(i);
            if (c == esc) {
                // quotation marks are matched
                String raw = LexUtil.nextStr(line, i); // 从i开始的quote
                // With no closing quote, strict mode throws with the 1-based line number. In
                // tolerant mode, everything from the opening quote onward becomes the final cell,
                // still quoted and not unescaped.
                if (raw == null) {
                    if (ignoreError) {
                        row.add(line.substring(i));
                        return row;
                    }
                    throw new IllegalArgumentException("unclosed escape in line " + lineNo);
                }
                String value = StringUtil.unescape(raw);
                row.add(value);
                // Moves i past the quoted text so that index i + 1 should hold the separator. If
                // no character follows, the quoted cell ends the row.
                i += raw.length() + 1;
                if (i >= size - 1) return row;
                char nextChar = line.charAt(i + 1);
                // When the separator does follow, the else step moves i onto it, and if it is the
                // line's last character an empty trailing cell is added.
                if (nextChar != sep) {
                    if (!ignoreError) {
                        // The column is 1-based: the offending character sits at index i + 1.
                        throw new IllegalArgumentException("invalid char in line " + lineNo + " column " + (i + 2));
                    }
                    // tolerate string like stuff ," """ "
                    i -= raw.length() + 1;
                    // i was rewound to the opening quote, so the cell is read again from there up
                    // to the separator. The result replaces the value added just before.
                    raw = LexUtil.nextStr(line, i, sep);
                    if (raw == null) {
                        // No separator remains, so the rest of the line, opening quote included,
                        // becomes the final cell.
                        raw = line.substring(i);
                        value = StringUtil.unescape(raw);
                        row.set(row.size() - 1, value);
                        return row; // read to the end of the line now
                    }
                    value = StringUtil.unescape(raw);
                    row.set(row.size() - 1, value);
                    i += raw.length();
                    // case "a"x, : add "" as the last
                    if (i == size - 1) row.add("");
                } else if (++i == size - 1) row.add("");
            } else if (c == sep) {
                // A separator reached here means the cell before it is empty. One at the very end
                // also closes an empty trailing cell, so ",," gives three empty cells.
                row.add("");
                if (i == size - 1) row.add("");
            } else {
                // A null result is handled as the row's last cell, taken as the rest of the line.
                String raw = LexUtil.nextStr(line, i, sep);
                if (raw == null) {
                    // last column
                    raw = line.substring(i);
                    String value = StringUtil.unescape(raw);
                    row.add(value);
                    return row;
                }
                String value = StringUtil.unescape(raw);
                row.add(value);
                // Leaves i on the character right after raw, which the loop's i++ then skips.
                i += raw.length();
                if (i == size - 1) {
                    // case 1,2, : add "" as the last
                    row.add("");
                }
            }
        }
        return row;
    }

    // tsv write
    public static void writeTsv(List<List<String>> rows, File file, boolean append) throws IOException {
        write(rows, file, append, tsv_sep, default_esc);
    }
    public static void writeTsv(List<List<String>> rows, Writer writer) throws IOException {
        write(rows, writer, tsv_sep, default_esc);
    }

    // write
    public static void write(List<List<String>> rows, File file, boolean append) throws IOException {
        write(rows, file, append, default_sep, default_esc);
    }
    public static void write(List<List<String>> rows, Writer writer) throws IOException {
        write(rows, writer, default_sep, default_esc);
    }

    public static void write(List<List<String>> rows, File file, boolean append, char sep, char esc) throws IOException {
        // With append true, rows go after the file's existing content; the writer is closed
        // afterwards.
        try (Writer writer = new FileWriter(file, append)) {
            write(rows, writer, sep, esc);
        }
    }
    /**
     * The writer is neither flushed nor closed here, and every row, the last included, ends with a
     * newline.
     */
    public static void write(List<List<String>> rows, Writer writer, char sep, char esc) throws IOException {
        for (List<String> row : rows) {
            writeRow(row, writer, sep, esc);
        }
    }

    /**
     * A cell containing sep is wrapped in esc and escaped for both esc and sep; any other cell is
     * escaped for esc only and written unquoted. Separators go only between cells, so an empty row
     * writes just a newline. A null cell throws NullPointerException at indexOf.
     */
    private static void writeRow(List<String> row, Writer writer, char sep, char esc) throws IOException {
        int size = row.size();
        for (int i = 0; i < size; i++) {
            String cell = row.get(i);
            if (cell.indexOf(sep) >= 0) {
                cell = esc + StringUtil.escape(cell, new char[]{esc, sep}) + esc;
            } else {
                cell = StringUtil.escape(cell, new char[]{esc});
            }
            if (i > 0) writer.write(sep);
            writer.write(cell);
        }
        writer.write('\n');
    }
}
