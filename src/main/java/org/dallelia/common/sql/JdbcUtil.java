/*
 * Reads JDBC database metadata (catalogs, schemas, tables, columns) and query results into Java
 * lists of strings, column definitions, maps, lists or reflected beans. Almost every path ends in
 * getRows(rs, rowMapper, limit), which advances the cursor up to a limit and hands each row,
 * together with the metadata fetched once, to a mapper. The shorter overloads fill in defaults:
 * the connection's current catalog, the "%" wildcard, the standard metadata column labels and the
 * TABLE and VIEW types. Result sets opened here are closed by try-with-resources; a result set
 * passed in is read from its current cursor position and left open.
 */
package org.dallelia.common.sql;

import java.lang.reflect.Field;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;
import org.dallelia.common.function.IBiFunction;
import org.dallelia.common.util.AssertUtil;
import org.dallelia.common.util.FunctionUtil;
import org.dallelia.common.util.MapUtil;
import org.dallelia.common.util.ReflectUtil;
import org.dallelia.common.util.StringUtil;

/**
 *
 * @see DatabaseMetaData
 */
@Slf4j
@UtilityClass
public class JdbcUtil {
    /**
     * Column labels of the result sets returned by DatabaseMetaData; the overloads taking
     * labelName let a caller read a different column of the same rows instead.
     */
    private final String JDBC_TABLE_CATALOG = "TABLE_CAT";
    private final String JDBC_TABLE_SCHEMA = "TABLE_SCHEM";
    private final String JDBC_TABLE_NAME = "TABLE_NAME";
    /**
     * Default type filter, so getTables reports only tables and views.
     */
    private final String[] TABLE_TYPES = new String[]{"TABLE", "VIEW"};
    private final String JDBC_COLUMN_NAME = "COLUMN_NAME";
    private final String JDBC_TYPE_NAME = "TYPE_NAME";
    private final String JDBC_DATA_TYPE = "DATA_TYPE";
    private final String JDBC_COLUMN_SIZE = "COLUMN_SIZE";
    private final String JDBC_DECIMAL_DIGITS = "DECIMAL_DIGITS";
    private final String JDBC_REMARK = "REMARKS";
    private final String JDBC_NULLABLE = "NULLABLE";
    private final String JDBC_ORDINAL_POSITION = "ORDINAL_POSITION";
    /**
     * SQL LIKE wildcard matching any name, used for schema, table and column patterns.
     */
    private final String MATCH_ALL = "%";

    public List<String> getCatalogs(Connection connection)
        throws SQLException {
        return getCatalogs(connection, JDBC_TABLE_CATALOG);
    }

    public List<String> getCatalogs(Connection connection, String labelName)
        throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        // Only the metadata result set is closed here; the connection stays open for the caller.
        try (ResultSet rs = metaData.getCatalogs()) {
            return getRows(rs, (row, meta) -> row.getString(labelName));
        }
    }

    public List<String> getDatabases(Connection connection)
        throws SQLException {
        // If getCatalog returns null, JDBC treats a null catalog as not narrowing the schema
        // search.
        return getDatabases(connection, connection.getCatalog());
    }

    public List<String> getDatabases(Connection connection, String catalogName)
        throws SQLException {
        return getDatabases(connection, catalogName, JDBC_TABLE_SCHEMA);
    }

    public List<String> getDatabases(Connection connection, String catalogName, String labelName)
        throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        try (ResultSet rs = metaData.getSchemas(catalogName, MATCH_ALL)) {
            return getRows(rs, (row, meta) -> row.getString(labelName));
        }
    }

    public List<String> getTables(Connection connection, String databaseName)
        throws SQLException {
        return getTableLike(connection, databaseName, MATCH_ALL);
    }

    public List<String> getTables(Connection connection, String catalogName, String databaseName)
        throws SQLException {
        return getTableLike(connection, catalogName, databaseName, MATCH_ALL);
    }

    public List<String> getTables(Connection connection, String catalogName, String databaseName, String labelName)
        throws SQLException {
        return getTableLike(connection, catalogName, databaseName, MATCH_ALL, labelName);
    }

    public List<String> getTables(Connection connection, String catalogName, String databaseName,
                                  String labelName, String... tableTypes)
        throws SQLException {
        return getTableLike(connection, catalogName, databaseName, MATCH_ALL, labelName, tableTypes);
    }

    public List<String> getTableLike(Connection connection, String databaseName, String tablePattern)
        throws SQLException {
        return getTableLike(connection, connection.getCatalog(), databaseName, tablePattern);
    }

    public List<String> getTableLike(Connection connection, String catalogName, String databaseName, String tablePattern)
        throws SQLException {
        return getTableLike(connection, catalogName, databaseName, tablePattern, JDBC_TABLE_NAME);
    }

    public List<String> getTableLike(Connection connection, String catalogName, String databaseName,
                                     String tablePattern, String labelName)
        throws SQLException {
        return getTableLike(connection, catalogName, databaseName, tablePattern, labelName, TABLE_TYPES);
    }

    public List<String> getTableLike(Connection connection, String catalogName, String databaseName,
                                     String tablePattern, String labelName, String... tableTypes)
        throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        // tablePattern is a LIKE pattern, so an underscore in a literal table name also matches
        // any single character.
        try (ResultSet rs = metaData.getTables(catalogName, databaseName, tablePattern, tableTypes)) {
            return getRows(rs, (row, meta) -> row.getString(labelName));
        }
    }

    public List<JdbcColumnDef> getColumns(Connection connection, String databaseName, String tableName)
        throws SQLException {
        return getColumns(connection, connection.getCatalog(), databaseName, tableName);
    }

    public List<JdbcColumnDef> getColumns(Connection connection, String catalogName, String databaseName,
                                          String tableName)
        throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        try (ResultSet rs = metaData.getColumns(catalogName, databaseName, tableName, MATCH_ALL)) {
            // Builds one JdbcColumnDef per metadata row. DECIMAL_DIGITS read with getInt yields 0
            // when the value is SQL NULL, and NULLABLE is an int code read through getBoolean,
            // where the no-nulls code 0 gives false.
            return getRows(rs, (row, meta) ->
                JdbcColumnDef.builder()
                    .name(row.getString(JDBC_COLUMN_NAME))
                    .type(row.getString(JDBC_TYPE_NAME))
                    .dataType(row.getInt(JDBC_DATA_TYPE))
                    .precision(row.getInt(JDBC_COLUMN_SIZE))
                    .scale(row.getInt(JDBC_DECIMAL_DIGITS))
                    .comment(row.getString(JDBC_REMARK))
                    .nullable(row.getBoolean(JDBC_NULLABLE))
                    .position(row.getInt(JDBC_ORDINAL_POSITION))
                    .build());
        }
    }

    public List<JdbcColumnDef> getColumns(Connection connection, String sql)
        throws SQLException {
        // The query runs only so its metadata can be read; no rows are fetched before both
        // resources are closed.
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            return getColumns(rs);
        }
    }

    public List<JdbcColumnDef> getColumns(ResultSet rs)
        throws SQLException {
        return getColumns(rs.getMetaData());
    }

    public List<JdbcColumnDef> getColumns(ResultSetMetaData metaData)
        throws SQLException {
        int columnCount = metaData.getColumnCount();
        List<JdbcColumnDef> columns = new ArrayList<>(columnCount);
        // JDBC column indexes are 1-based, so the loop runs from 1 to columnCount inclusive.
        for (int i = 1; i <= columnCount; i++) {
            JdbcColumnDef column =
                JdbcColumnDef.builder()
                    .position(i)
                    .name(metaData.getColumnName(i))
                    .alias(metaData.getColumnLabel(i))
                    .type(metaData.getColumnTypeName(i))
                    .dataType(metaData.getColumnType(i))
                    .precision(metaData.getPrecision(i))
                    .scale(metaData.getScale(i))
                    .nullable(metaData.isNullable(i) == ResultSetMetaData.columnNullable)
                    .build();
            columns.add(column);
        }
        return columns;
    }

    public List<Map<String, Object>> getRows(Connection connection, String sql)
        throws SQLException {
        // All rows are copied into maps before the statement and result set are closed, so the
        // returned list stays usable afterwards.
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            return getRows(rs);
        }
    }

    public <T> List<T> getRows(ResultSet rs, Class<T> clazz)
        throws SQLException {
        // Integer.MAX_VALUE serves as the no-limit value for every overload that takes a limit.
        return getRows(rs, clazz, Integer.MAX_VALUE);
    }

    /**
     * the keys of results set will be matched to the snake name of fields
     *
     */
    public <T> List<T> getRows(ResultSet rs, Class<T> clazz, int limit)
        throws SQLException {
        // Both field lookup maps are built once per call and shared by the mapper for every row.
        List<Field> fieldList = ReflectUtil.retrieveFields(clazz);
        Map<String, Field> camelMap = MapUtil.toMap(fieldList, Field::getName);
        Map<String, Field> snakeMap = MapUtil.toMap(fieldList, it -> StringUtil.toSnakeCase(it.getName()));

        return getRows(rs, (row, meta) -> {
            T bean = ReflectUtil.newInstance(clazz);

            int columnCount = meta.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                String name = meta.getColumnLabel(i);
                // A column label is matched first against the snake-case field names through a
                // case-ignoring lookup, then against the exact field name.
                Field field = FunctionUtil.firstNotNull(
                    // first try snake key
                    () -> FunctionUtil.getByIgnoreCaseKey(snakeMap::get, name),
                    // next try camel key
                    () -> camelMap.get(name));
                // A column with no matching field is skipped rather than failing the row; the
                // message is emitted only when debug logging is enabled.
                if (field == null) {
                    if (log.isDebugEnabled()) {
                        log.warn("field not found neither snake or camel: {}", name);
                    }
                    continue;
                }
                // The value is read from rs, the same result set the mapper receives as row, using
                // a getter chosen by the field's declared type.
                Object value = getByClass(rs, field.getType(), i);
                ReflectUtil.setValue(bean, field, value);
            }
            return bean;
        }, limit);
    }

    // defer to type, rather rs.getObject
    private Object getByClass(ResultSet rs, Class<?> clazz, int columnIndex)
        throws SQLException {
        // The primitive getters return 0 for SQL NULL, so a Long, Integer, Double or Float field
        // receives 0 rather than null; any other field type falls through to getObject.
        if (clazz.equals(Long.class) || clazz.equals(long.class)) {
            return rs.getLong(columnIndex);
        } else if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
            return rs.getInt(columnIndex);
        } else if (clazz.equals(Double.class) || clazz.equals(double.class)) {
            return rs.getDouble(columnIndex);
        } else if (clazz.equals(Float.class) || clazz.equals(float.class)) {
            return rs.getFloat(columnIndex);
        } else if (clazz.equals(Date.class)) {
            // java.sql.Timestamp extends java.util.Date, so it can be assigned to a Date field.
            return rs.getTimestamp(columnIndex);
        } else if (clazz.equals(String.class)) {
            return rs.getString(columnIndex);
        }
        return rs.getObject(columnIndex);
    }

    public <T> List<List<T>> getRowsAsList(ResultSet rs)
        throws SQLException {
        return getRowsAsList(rs, Integer.MAX_VALUE);
    }

    public <T> List<List<T>> getRowsAsList(ResultSet rs, int limit)
        throws SQLException {
        return getRows(rs, (row, meta) -> {
            int columnCount = meta.getColumnCount();
            List<T> result = new ArrayList<>();
            for (int i = 1; i <= columnCount; i++) {
                // The cast is unchecked; each element is whatever the driver's getObject returns.
                result.add((T) row.getObject(i));
            }
            return result;
        }, limit);
    }

    public List<Map<String, Object>> getRows(ResultSet rs) throws SQLException {
        return getRows(rs, Integer.MAX_VALUE);
    }

    public List<Map<String, Object>> getRows(ResultSet rs, int limit) throws SQLException {
        // Each row becomes a map built by toMap.
        return getRows(rs, JdbcUtil::toMap, limit);
    }

    private Map<String, Object> toMap(ResultSet row, ResultSetMetaData meta) throws SQLException {
        int columnCount = meta.getColumnCount();
        // LinkedHashMap keeps the select-list order. Keys are column labels, so aliases are used,
        // and a repeated label such as id in "SELECT a.id, b.id" leaves one entry holding the
        // later column's value.
        Map<String, Object> map = new LinkedHashMap<>(columnCount);
        for (int i = 1; i <= columnCount; i++) {
            int sqlType = meta.getColumnType(i);
            Object value = null;
            // ARRAY columns are unwrapped into a Java array with Array.getArray; an SQL NULL array
            // stays null.
            if (sqlType == Types.ARRAY) {
                Array array = row.getArray(i);
                if (array != null) {
                    value = array.getArray();
                }
            } else {
                value = row.getObject(i);
            }
            map.put(meta.getColumnLabel(i), value);
        }
        return map;
    }

    /**
     * @param rs           resultSet
     * @param rowMapper    row mapping function
     *
     */
    public <T> List<T> getRows(ResultSet rs,
                               IBiFunction<ResultSet, ResultSetMetaData, T, SQLException> rowMapper)
        throws SQLException {
        return getRows(rs, rowMapper, Integer.MAX_VALUE);
    }

    public <T> List<T> getRows(ResultSet rs,
                               IBiFunction<ResultSet, ResultSetMetaData, T, SQLException> rowMapper, int limit)
        throws SQLException {
        List<T> result = new ArrayList<>();
        // Metadata is fetched once and passed to every mapper call instead of being fetched per
        // row.
        ResultSetMetaData meta = rs.getMetaData();
        // The limit is tested before rs.next(), so reaching the limit never advances the cursor
        // past an unread row. With limit 2 and 5 rows, rows 1 and 2 are mapped and the cursor
        // stays on row 2, letting the next call resume at row 3. A limit of 0 or less returns an
        // empty list without moving the cursor.
        while (limit-- > 0 && rs.next()) {
            result.add(rowMapper.apply(rs, meta));
        }
        return result;
    }

    public <T> void getRows(ResultSet rs,
                            IBiFunction<ResultSet, ResultSetMetaData, T, SQLException> rowMapper,
                            int batchSize, Consumer<List<T>> collector)
        throws SQLException {
        // A batch size of 0 would return empty batches whose size 0 still satisfies the loop
        // condition and would repeat forever, so non-positive sizes are rejected first.
        AssertUtil.requirePos(batchSize, "batchSize");
        List<T> result;
        // Batches are fetched until one comes back short. With 5 rows and batchSize 2 the
        // collector receives 2, 2 and 1 rows; with 4 rows it receives 2, 2 and then an empty list,
        // so collectors must accept an empty batch.
        do {
            result = getRows(rs, rowMapper, batchSize);
            collector.accept(result);
        } while (result.size() >= batchSize);
    }

    public void getRows(ResultSet rs, int batchSize, Consumer<List<Map<String, Object>>> collector)
        throws SQLException {
        // Streams rows as insertion-ordered maps in batches, reusing toMap as the mapper.
        getRows(rs, JdbcUtil::toMap, batchSize, collector);
    }
}
