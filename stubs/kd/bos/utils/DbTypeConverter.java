// Stand-in of the host framework (plain, in memory): converts a value to the Java type of a column
// type (a java.sql.Types constant).
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class DbTypeConverter {

    /**
     * The value converted for the column type: whole numbers to Integer/Long, decimals to
     * BigDecimal, texts to String, dates to Date (from a Date or epoch milliseconds). A null value,
     * another column type, or a value that does not convert is returned unchanged.
     */
    public static Object safeConvert(int dbType, Object value) {
        if (value == null) {
            return null;
        }
        try {
            switch (dbType) {
                case Types.BIGINT:
                    return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
                case Types.VARCHAR:
                case Types.NVARCHAR:
                case Types.CHAR:
                case Types.NCHAR:
                case Types.LONGVARCHAR:
                    return value.toString();
                case Types.DATE:
                case Types.TIMESTAMP:
                    if (value instanceof Date) {
                        return value;
                    }
                    return new Timestamp(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim()));
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
