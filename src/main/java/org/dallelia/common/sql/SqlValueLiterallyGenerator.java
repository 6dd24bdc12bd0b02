/*
 * Extends SqlValueGenerator to turn values into SQL literal text through a SqlLiteralConvertor
 * that it creates and keeps. generateLiteral runs generate, formatAsLiteral and then the per-type
 * convertLiteral on one random value. generateValues applies the same formatting and conversion to
 * rows the caller supplies, joining them into a VALUES-style list. The remaining methods pass null
 * literal, float scale and convertor settings through to that convertor.
 */
package org.dallelia.common.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BinaryOperator;

import org.dallelia.common.util.ListUtil;

public class SqlValueLiterallyGenerator extends SqlValueGenerator {

    private boolean castAs;

    private final SqlLiteralConvertor literalConvertor;

    public SqlValueLiterallyGenerator() {
        literalConvertor = new SqlLiteralConvertor();
    }

    /**
     * Formatting must come first: convertLiteral works on the literal text, not on the raw value.
     * This method uses the field directly, not getLiteralConvertor().
     */
    public final String generateLiteral(String typeName) {
        Object value = generate(typeName);
        String literal = literalConvertor.formatAsLiteral(value);
        return literalConvertor.convertLiteral(literal, typeName);
    }

    /**
     * Formats the rows as a SQL values list, like {@code (a,b),(c,d)}.
     * Null rows are skipped; returns null when no row is formatted.
     *
     * @param rows      cell values of each row
     * @param typeNames type name of each column, a null entry leaves the
     *                  literal unconverted
     */
    public String generateValues(List<List<Object>> rows, List<String> typeNames) {
        List<String> valueSqlList = new ArrayList<>();
        for (List<Object> row : rows) {
            if (row == null) {
                System.err.println("found a null row");
                continue;
            }
            // The column count is taken from each row, so rows may differ in length; an empty row
            // gives ().
            int count = row.size();
            List<String> value = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                Object cell = ListUtil.getOrNull(row, i);
                String literal = formatAsLiteral(cell);
                // When typeNames has no entry for column i, the formatted literal is kept as it
                // is.
                String typeName = ListUtil.getOrNull(typeNames, i);
                if (typeName != null) {
                    literal = convertLiteral(literal, typeName);
                }
                value.add(literal);
            }
            // Cell literals a and b become (a,b), and rows are then joined with commas, as in
            // (a,b),(c,d).
            valueSqlList.add("(" + String.join(",", value) + ")");
        }
        // An empty input, or one with only null rows, gives null rather than an empty string.
        if (valueSqlList.isEmpty()) {
            return null;
        }
        return String.join(",", valueSqlList);
    }

    public boolean isCastAs() {
        return castAs;
    }

    public SqlLiteralConvertor getLiteralConvertor() {
        return literalConvertor;
    }

    public void setCastAs(boolean castAs) {
        this.castAs = castAs;
    }

    /**
     * These delegates go through getLiteralConvertor(), so overriding it redirects them and
     * generateValues, but not generateLiteral.
     */
    public String convertLiteral(String literal, String typeName) {
        return getLiteralConvertor().convertLiteral(literal, typeName);
    }

    public String formatAsLiteral(Object value) {
        return getLiteralConvertor().formatAsLiteral(value);
    }

    public void register(BinaryOperator<String> convertor,
                         String... typeNames) {
        getLiteralConvertor().register(convertor, typeNames);
    }

    public String getNullLiteral() {
        return getLiteralConvertor().getNullLiteral();
    }

    public int getFloatScale() {
        return getLiteralConvertor().getFloatScale();
    }

    public BinaryOperator<String> getGlobalConvertor() {
        return getLiteralConvertor().getGlobalConvertor();
    }

    public void setNullLiteral(String nullLiteral) {
        getLiteralConvertor().setNullLiteral(nullLiteral);
    }

    public void setFloatScale(int floatScale) {
        getLiteralConvertor().setFloatScale(floatScale);
    }

    public void setConvertors(Map<String, BinaryOperator<String>> convertors) {
        getLiteralConvertor().setConvertors(convertors);
    }

    public void setGlobalConvertor(BinaryOperator<String> globalConvertor) {
        getLiteralConvertor().setGlobalConvertor(globalConvertor);
    }
}
