/*
 * Checks SqlLiteralConvertor and SqlValueLiterallyGenerator. formatAsLiteral turns Java values
 * into SQL literal text. Strings are quoted with backslash escapes, and floating values are
 * rounded to a settable scale whatever the default locale. Temporal values are quoted without
 * fractions of a second, and lists and arrays become quoted brace arrays. Convertors registered by
 * type name then wrap a literal. The generator builds VALUES lists and random values that H2
 * accepts in an insert.
 */
package org.dallelia.common.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class SqlLiteralTest {

    @Test
    void formatsLiterals() {
        SqlLiteralConvertor conv = new SqlLiteralConvertor();
        assertEquals("'foo'", conv.formatAsLiteral("foo"));
        // A single quote is escaped with a backslash, not doubled.
        assertEquals("'it\\'s'", conv.formatAsLiteral("it's"));
        // Floating values are rounded to six decimals by default, so 3.1415926 becomes 3.141593
        // and 1.23456789 becomes 1.234568. 2.5 keeps its single digit, so trailing zeros are not
        // padded.
        assertEquals("3.141593", conv.formatAsLiteral(3.1415926));
        assertEquals("1.234568", conv.formatAsLiteral(new BigDecimal("1.23456789")));
        assertEquals("2.5", conv.formatAsLiteral(2.5));
        assertEquals("42", conv.formatAsLiteral(42L));
        // A Java null becomes the unquoted SQL keyword null.
        assertEquals("null", conv.formatAsLiteral(null));
        // Fractions of a second are dropped: neither the .5 of the timestamp nor the 500
        // nanoseconds of the time appear in the text.
        assertEquals("'2024-01-02 03:04:05'", conv.formatAsLiteral(Timestamp.valueOf("2024-01-02 03:04:05.5")));
        assertEquals("'2024-01-02'", conv.formatAsLiteral(java.sql.Date.valueOf("2024-01-02")));
        assertEquals("'03:04:05'", conv.formatAsLiteral(LocalTime.of(3, 4, 5, 500)));
        assertEquals("'2024-01-02 03:04:05'", conv.formatAsLiteral(LocalDateTime.of(2024, 1, 2, 3, 4, 5)));
        // Collections become a quoted brace list. String elements are double-quoted, with inner
        // double quotes escaped by a backslash, while numbers stay bare.
        assertEquals("'{\"a\",\"b\\\"c\"}'", conv.formatAsLiteral(List.of("a", "b\"c")));
        assertEquals("'{1,2}'", conv.formatAsLiteral(new int[]{1, 2}));
        // Nesting gives nested braces, and a date element is double-quoted inside the array.
        assertEquals("'{{1},{\"2024-01-02\"}}'",
            conv.formatAsLiteral(List.of(List.of(1), List.of(LocalDate.of(2024, 1, 2)))));
        // A byte array is read as text, with the trailing zero bytes left out.
        assertEquals("'ab'", conv.formatAsLiteral(new byte[]{'a', 'b', 0, 0}));
        // A supplier's result is inserted as is and unquoted, so an expression such as now()
        // passes through.
        assertEquals("now()", conv.formatAsLiteral((Supplier<String>) () -> "now()"));

        Locale locale = Locale.getDefault();
        // Under a German default locale the decimal separator stays a dot, so formatting does not
        // follow Locale.getDefault().
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("3.141593", conv.formatAsLiteral(3.1415926));
        } finally {
            Locale.setDefault(locale);
        }
        // Scale 0 rounds to whole numbers. 2.9 becomes 3, and 2.5 also becomes 3, so halves round
        // up.
        conv.setFloatScale(0);
        assertEquals("3", conv.formatAsLiteral(2.9));
        assertEquals("3", conv.formatAsLiteral(new BigDecimal("2.5")));
    }

    @Test
    void convertsLiteralsByType() {
        SqlLiteralConvertor conv = new SqlLiteralConvertor();
        // Registers a convertor for the type name uuid, which receives the literal and the type
        // name.
        conv.register((l, t) -> l + "::" + t, "uuid");
        assertEquals("'x'::uuid", conv.convertLiteral("'x'", "uuid"));
        // Type names match case-sensitively. UUID has no convertor, so the literal is returned
        // unchanged.
        assertEquals("'x'", conv.convertLiteral("'x'", "UUID"));
        // a null from the global convertor leaves the type convertor in charge
        conv.setGlobalConvertor((l, t) -> t.equals("json") ? l + "::json" : null);
        assertEquals("'{}'::json", conv.convertLiteral("'{}'", "json"));
        assertEquals("'x'::uuid", conv.convertLiteral("'x'", "uuid"));
    }

    @Test
    void generatesValuesLists() throws Exception {
        SqlValueLiterallyGenerator gen = new SqlValueLiterallyGenerator();
        gen.register((l, t) -> l + "::" + t, "uuid");
        List<List<Object>> rows = new ArrayList<>();
        // Cells are matched to types by position, so the second cell goes through the uuid
        // convertor. The third cell has no type listed and is formatted on its own.
        rows.add(Arrays.asList(1, "a", null));
        // A null row is left out of the output entirely.
        rows.add(null);
        rows.add(Arrays.asList(2, "b'c", 1.5));
        assertEquals("(1,'a'::uuid,null),(2,'b\\'c'::uuid,1.5)", gen.generateValues(rows, List.of("int", "uuid")));
        // With no rows the result is null.
        assertNull(gen.generateValues(List.of(), List.of()));
        // The random part of the quoted literal is masked, so only the uuid cast is checked.
        assertEquals("'x'::uuid", gen.generateLiteral("uuid").replaceAll("'.*'", "'x'"));

        List<String> types = List.of("int", "varchar", "date", "timestamp", "double");
        List<List<Object>> generated = new ArrayList<>();
        // Builds five rows of random values, one per listed type, to insert into a matching H2
        // table.
        for (int k = 0; k < 5; k++) {
            List<Object> row = new ArrayList<>();
            types.forEach(t -> row.add(gen.generate(t)));
            generated.add(row);
        }
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:lit");
             Statement st = c.createStatement()) {
            st.execute("create table t(a int, b varchar(8), c date, d timestamp, e double)");
            // An update count of 5 shows that the generated VALUES list parses and holds one tuple
            // per row.
            assertEquals(5, st.executeUpdate("insert into t values " + gen.generateValues(generated, types)));
            // generateLiteral gives one random literal per type, and these are joined into a sixth
            // row.
            String values = types.stream().map(gen::generateLiteral).reduce((a, b) -> a + "," + b).get();
            st.executeUpdate("insert into t values (" + values + ")");
            // All six rows pass the filter on e, so every generated double lies in the range from
            // 0 up to but not including 100.
            try (ResultSet rs = st.executeQuery("select count(*) from t where e >= 0 and e < 100")) {
                rs.next();
                assertEquals(6, rs.getInt(1));
            }
        }
    }
}
