// Stand-in of the host framework (plain, in memory): a date (without time) field.
package kd.bos.entity.property;

import java.sql.Types;

public class DateProp extends DateTimeProp {

    private static final long serialVersionUID = 1L;

    public DateProp() {
        setDbType(Types.DATE);
    }
}
