/*
 * The fields the designer set up to be totalled for the selected rows of a list, in designer
 * order. The list reads them only when no single summary field is set.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

public class SummaryFieldIds {

    /**
     * Never null, so the list can iterate it directly.
     */
    private List<SummaryFieldId> summaryFieldIds = new ArrayList<>();

    public SummaryFieldIds() {
    }

    public List<SummaryFieldId> getSummaryFieldIds() {
        return summaryFieldIds;
    }
}
