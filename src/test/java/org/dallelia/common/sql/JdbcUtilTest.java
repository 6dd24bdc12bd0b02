/*
 * Checks JdbcUtil against an in-memory H2 database shared by all tests through the static
 * connection. open builds one table and a view over it. The table has a commented column, a
 * nullable column and an array column, and gets three rows. close ends the connection, and with it
 * the named in-memory database. The tests cover catalog, schema, table and column metadata, rows
 * read as maps, lists or beans, and batched reading through a callback.
 */
package org.dallelia.common.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JdbcUtilTest {

    /**
     * One connection serves the whole class, and the named in-memory database lives only while it
     * stays open.
     */
    static Connection c;

    /**
     * Row target for getRows. userName is filled from USER_NAME, nickName from a column aliased
     * "nickName", and seen from an SQL timestamp.
     */
    static class User {
        long id;
        String userName;
        Integer age;
        String nickName;
        Date seen;
    }

    @BeforeAll
    static void open() throws SQLException {
        c = DriverManager.getConnection("jdbc:h2:mem:t1", "sa", "");
        try (Statement st = c.createStatement()) {
            st.execute("create table users(id bigint primary key, user_name varchar(20) not null, age int,"
                + " tags varchar(10) array)");
            // Gives USER_NAME a remark, which getColumns reports as the column's comment.
            st.execute("comment on column users.user_name is 'login name'");
            // The view makes getTables list two names and lets the table-type filter be checked.
            st.execute("create view users_v as select id from users");
            // bob has a null age and null tags. cid is the third row, used by the row limit and
            // the batches.
            st.execute("insert into users values (1, 'ann', 30, array['x','y']), (2, 'bob', null, null),"
                + " (3, 'cid', 41, null)");
        }
    }

    @AfterAll
    static void close() throws SQLException {
        c.close();
    }

    @Test
    void readsMetadata() throws SQLException {
        // The catalog is the database name from the URL, upper-cased by H2.
        assertEquals(List.of("T1"), JdbcUtil.getCatalogs(c));
        assertEquals(List.of("INFORMATION_SCHEMA", "PUBLIC"), JdbcUtil.getDatabases(c));
        // No table type is given here, so the view is listed too.
        assertEquals(List.of("USERS", "USERS_V"), JdbcUtil.getTables(c, "PUBLIC"));
        // patterns are case-sensitive
        assertEquals(List.of(), JdbcUtil.getTables(c, "public"));
        // getTableLike takes a LIKE pattern, and US%S matches USERS but not USERS_V.
        assertEquals(List.of("USERS"), JdbcUtil.getTableLike(c, "PUBLIC", "US%S"));
        // The VIEW type filter leaves only USERS_V.
        assertEquals(List.of("USERS_V"), JdbcUtil.getTables(c, "T1", "PUBLIC", "TABLE_NAME", "VIEW"));

        List<JdbcColumnDef> columns = JdbcUtil.getColumns(c, "PUBLIC", "USERS");
        assertEquals(4, columns.size());
        // Fields in the order compared here: name, alias (null for a table column), type name,
        // JDBC type 12 for VARCHAR, precision 20, scale 0, remark, nullable flag and 1-based
        // position.
        assertEquals(new JdbcColumnDef("USER_NAME", null, "CHARACTER VARYING", 12, 20, 0, "login name", false, 2),
            columns.get(1));
        assertEquals(true, columns.get(2).isNullable());

        // For a query, name is the underlying column and alias is the label, so id as uid reports
        // ID and UID. -5 is the JDBC code for BIGINT, and the primary key makes the column not
        // nullable.
        List<JdbcColumnDef> fromQuery = JdbcUtil.getColumns(c, "select id as uid, user_name from users");
        assertEquals("ID", fromQuery.get(0).getName());
        assertEquals("UID", fromQuery.get(0).getAlias());
        assertEquals(-5, fromQuery.get(0).getDataType());
        assertEquals(false, fromQuery.get(0).isNullable());
        assertEquals(2, fromQuery.get(1).getPosition());
        assertEquals(20, fromQuery.get(1).getPrecision());
    }

    private ResultSet query(String sql) throws SQLException {
        return c.createStatement().executeQuery(sql);
    }

    @Test
    void readsRows() throws SQLException {
        // Map keys are the column labels in select order, and an SQL array comes back as an
        // Object[].
        List<Map<String, Object>> maps = JdbcUtil.getRows(c, "select id as uid, tags from users order by id");
        assertEquals(List.of("UID", "TAGS"), new ArrayList<>(maps.get(0).keySet()));
        assertArrayEquals(new Object[]{"x", "y"}, (Object[]) maps.get(0).get("TAGS"));
        assertEquals(null, maps.get(1).get("TAGS"));

        try (ResultSet rs = query("select id, user_name from users order by id")) {
            // The 2 caps how many rows are read.
            assertEquals(List.of(List.of(1L, "ann"), List.of(2L, "bob")), JdbcUtil.getRowsAsList(rs, 2));
            // the limit leaves the next row unread
            assertEquals(List.of(List.of(3L, "cid")), JdbcUtil.getRowsAsList(rs));
        }

        try (ResultSet rs = query("select id, user_name, age, user_name as \"nickName\", 1 as other,"
            + " timestamp '2024-01-02 03:04:05' as seen from users order by id")) {
            // Columns are matched to fields by name. A column with no matching field, such as
            // other, is ignored.
            List<User> users = JdbcUtil.getRows(rs, User.class);
            assertEquals(3, users.size());
            User bob = users.get(1);
            assertEquals(2L, bob.id);
            assertEquals("bob", bob.userName);
            // The SQL null in age is read as 0, even though the field is a boxed Integer.
            assertEquals(0, bob.age);
            assertEquals("bob", bob.nickName);
            // Compared as epoch milliseconds, so only the instant matters and not the Date
            // subclass.
            assertEquals(Timestamp.valueOf("2024-01-02 03:04:05").getTime(), bob.seen.getTime());
        }
    }

    @Test
    void readsRowsInBatches() throws SQLException {
        List<List<Map<String, Object>>> batches = new ArrayList<>();
        try (ResultSet rs = query("select id from users order by id")) {
            // Batches of at most 2 rows go to the callback, so three rows give batches of sizes 2
            // and 1.
            JdbcUtil.getRows(rs, 2, batches::add);
        }
        assertEquals(List.of(List.of(Map.of("ID", 1L), Map.of("ID", 2L)), List.of(Map.of("ID", 3L))), batches);

        batches.clear();
        try (ResultSet rs = query("select id from users where id < 3")) {
            // Two rows fill one batch exactly, and the callback still gets a final empty batch,
            // hence sizes 2 and 0.
            JdbcUtil.getRows(rs, 2, batches::add);
        }
        assertEquals(List.of(2, 0), batches.stream().map(List::size).toList());

        try (ResultSet rs = query("select id from users")) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> JdbcUtil.getRows(rs, 0, batches::add));
            // batchSize must be positive, and the message echoes the rejected value.
            assertEquals("require batchSize(0) > 0", e.getMessage());
        }
    }
}
