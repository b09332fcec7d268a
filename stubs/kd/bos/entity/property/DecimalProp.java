// Stand-in of the host framework (plain, in memory): a number field; with useRegion the filter offers a range.
package kd.bos.entity.property;

import java.sql.Types;

public class DecimalProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    private boolean useRegion;

    public DecimalProp() {
        setDbType(Types.DECIMAL);
    }

    public boolean isUseRegion() {
        return useRegion;
    }
}
