// Stand-in of the host framework (plain, in memory): the outcome of one list query: the page's
// rows, the counts over all matching rows and the totals of the summed fields.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;

public class QueryResult {

    private final DynamicObjectCollection collection;

    private final int dataCount;

    private final int billDataCount;

    private final List<SummaryResult> summaryResults;

    private final NumberFormatProvider numberFormatProvider;

    /** The result before any query: no rows, zero counts, no totals. */
    public QueryResult() {
        this(new DynamicObjectCollection(), 0, 0, new ArrayList<>(), null);
    }

    /**
     * @param collection           the rows of the page, each holding its values under the selected
     *                             field names (including the primary-key fields)
     * @param dataCount            the number of matching rows
     * @param billDataCount        the number of distinct bills among them
     * @param summaryResults       the totals of the summed fields over all matching rows
     * @param numberFormatProvider the decimal places of the page's number columns, or null
     */
    public QueryResult(DynamicObjectCollection collection, int dataCount, int billDataCount,
        List<SummaryResult> summaryResults, NumberFormatProvider numberFormatProvider) {
        this.collection = collection;
        this.dataCount = dataCount;
        this.billDataCount = billDataCount;
        this.summaryResults = summaryResults;
        this.numberFormatProvider = numberFormatProvider;
    }

    public DynamicObjectCollection getCollection() {
        return collection;
    }

    public int getDataCount() {
        return dataCount;
    }

    public int getBillDataCount() {
        return billDataCount;
    }

    public List<SummaryResult> getSummaryResults() {
        return summaryResults;
    }

    public NumberFormatProvider getNumberFormatProvider() {
        return numberFormatProvider;
    }
}
