// Stand-in of the host framework (plain, in memory): a whole number field.
package kd.bos.entity.property;

import java.sql.Types;

public class IntegerProp extends DecimalProp {

    private static final long serialVersionUID = 1L;

    public IntegerProp() {
        setDbType(Types.INTEGER);
    }
}
