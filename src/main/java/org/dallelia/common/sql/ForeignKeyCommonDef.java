/*
 * Lombok-generated data holder naming a foreign key, its column, and the referenced table and
 * column.
 */
package org.dallelia.common.sql;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ForeignKeyCommonDef {

    private String name;

    private String column;

    private String referenceTable;
    private String referenceColumn;
}
