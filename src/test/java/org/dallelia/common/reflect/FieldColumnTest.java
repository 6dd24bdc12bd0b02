/*
 * Checks FieldColumn.parse and MockUtil.mock against the Sample.Bean fixture. parse returns one
 * column per field and marks lists, sets and arrays as collection-like, but not maps. Nested bean
 * types get their own child columns, whether they appear directly, in a list or in an array. name,
 * scores, codes and tags keep null children. MockUtil.mock builds an interface proxy whose methods
 * return null, and it refuses classes.
 */
package org.dallelia.common.reflect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dallelia.common.reflect.fixture.Sample.Bean;
import org.junit.jupiter.api.Test;

class FieldColumnTest {

    /**
     * Proxy target for MockUtil.mock, with one method returning a reference and one returning a
     * primitive.
     */
    interface Svc {
        String name();

        int count();
    }

    /**
     * Turns columns into their field names and passes a null list through, so the assertions can
     * check for absent children.
     */
    private static List<String> names(List<FieldColumn> columns) {
        return columns == null ? null
                : columns.stream().map(it -> it.getField().getName()).collect(Collectors.toList());
    }

    @Test
    void mapsBeanColumnsAndMocksInterfaces() {
        Map<String, FieldColumn> columns = new LinkedHashMap<>();
        // A LinkedHashMap keeps the order in which parse returned the columns, so the next
        // assertion checks that order.
        FieldColumn.parse(Bean.class).forEach(it -> columns.put(it.getField().getName(), it));
        assertEquals(List.of("name", "age", "color", "addresses", "scores", "codes", "tags", "note",
                "home", "previous"), List.copyOf(columns.keySet()));
        assertTrue(columns.get("addresses").isCollectionLike());
        assertEquals(List.of("city", "zip"), names(columns.get("addresses").getChildren()));
        // home is a single nested bean. It is not collection-like, yet it still gets the nested
        // bean's city and zip as children.
        assertFalse(columns.get("home").isCollectionLike());
        assertEquals(List.of("city", "zip"), names(columns.get("home").getChildren()));
        // previous, an array of the nested bean, gets the same children as the list addresses.
        assertEquals(List.of("city", "zip"), names(columns.get("previous").getChildren()));
        assertTrue(columns.get("codes").isCollectionLike());
        assertNull(columns.get("codes").getChildren());
        assertTrue(columns.get("tags").isCollectionLike());
        assertNull(columns.get("tags").getChildren());
        // scores is a map, so it is neither collection-like nor given children.
        assertFalse(columns.get("scores").isCollectionLike());
        assertNull(columns.get("scores").getChildren());
        assertNull(columns.get("name").getChildren());

        Svc svc = (Svc) MockUtil.mock(Svc.class);
        assertNull(svc.name());
    }

    @Test
    void rejectsFlatTypesAndClasses() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> FieldColumn.parse(String.class));
        // The message says class twice because the Class object's own toString already begins with
        // class.
        assertEquals("flat/container type is unsupported on class class java.lang.String", e.getMessage());

        // every call answers null, so a primitive result cannot be unboxed
        Svc svc = (Svc) MockUtil.mock(Svc.class);
        assertThrows(NullPointerException.class, svc::count);
        // A class such as Bean is rejected with IllegalArgumentException rather than proxied.
        assertThrows(IllegalArgumentException.class, () -> MockUtil.mock(Bean.class));
    }
}
