// Stand-in of the host framework (plain, in memory): a long whole number field.
package kd.bos.entity.property;

import java.sql.Types;

public class LongProp extends DecimalProp {

    private static final long serialVersionUID = 1L;

    public LongProp() {
        setDbType(Types.BIGINT);
    }
}
