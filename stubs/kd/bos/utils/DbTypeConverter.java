// Stand-in of the host framework (plain, in memory): converts a value to the Java type of a column
// type (a java.sql.Types constant).
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

public class DbTypeConverter {

    /**
     * The value converted for the column type: whole numbers to Integer/Long, decimals to
     * BigDecimal, texts to String, dates to Date (from a Date, epoch milliseconds or date text). A null value,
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
                    if (value instanceof Number) {
                        return new Timestamp(((Number) value).longValue());
                    }
                    return toDate(value.toString().trim());
                default:
                    return value;
            }
        } catch (NumberFormatException | DateTimeParseException e) {
            return value;
        }
    }

    /** Epoch milliseconds, "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" (also with a 'T'). */
    private static Date toDate(String text) {
        if (text.matches("-?\\d+")) {
            return new Timestamp(Long.parseLong(text));
        }
        if (text.length() <= 10) {
            return Timestamp.valueOf(LocalDate.parse(text).atStartOfDay());
        }
        return Timestamp.valueOf(LocalDateTime.parse(text.replace(' ', 'T')));
    }
}
