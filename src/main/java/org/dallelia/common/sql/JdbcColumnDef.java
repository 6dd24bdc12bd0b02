package org.dallelia.common.sql;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Describes one column, read from database metadata or from the metadata of a result set.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JdbcColumnDef {

    private String name;

    /**
     * The column label; set only when read from a result set.
     */
    private String alias;

    private String type;

    /**
     * @see java.sql.Types
     */
    private int dataType;

    /**
     * From DatabaseMetaData these hold COLUMN_SIZE and DECIMAL_DIGITS; from a result set they hold
     * getPrecision and getScale.
     */
    private int precision;
    private int scale;

    private String comment;

    private boolean nullable;

    private int position;
}
