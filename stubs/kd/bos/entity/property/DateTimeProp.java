// Stand-in of the host framework (plain, in memory): a date and time field; with useRegion the filter offers a range.
package kd.bos.entity.property;

import java.sql.Types;

public class DateTimeProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    private boolean useRegion;

    private int regionType;

    public DateTimeProp() {
        setDbType(Types.TIMESTAMP);
    }

    public boolean isUseRegion() {
        return useRegion;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    /** How the range is entered (1 = a date range; 0 = two separate bounds). */
    public int getRegionType() {
        return regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }
}
