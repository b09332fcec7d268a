// Stand-in of the host framework (plain, in memory): a report column bound to one field of the rows.
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;

public class ReportColumn extends AbstractReportColumn {

    private final String fieldKey;

    private final String caption;

    /** The dimension columns of a flex field; empty for a plain column. */
    private final List<ReportColumn> flexColumns = new ArrayList<>();

    public ReportColumn(String fieldKey, String caption) {
        this.fieldKey = fieldKey;
        this.caption = caption;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getCaption() {
        return caption;
    }

    public List<ReportColumn> getFlexColumns() {
        return flexColumns;
    }

    /** Gives every column holding decimals the largest number of decimal places found in the data. */
    public static NumberFormatProvider initNumberFormatProvider(DynamicObjectCollection data, List<ReportColumn> cols) {
        NumberFormatProvider provider = new NumberFormatProvider();
        for (ReportColumn col : cols) {
            for (DynamicObject row : data) {
                Object value = row.get(col.getFieldKey());
                if (value instanceof BigDecimal) {
                    provider.getColfmt().merge(col.getFieldKey(), ((BigDecimal) value).scale(), Math::max);
                }
            }
        }
        return provider;
    }
}
