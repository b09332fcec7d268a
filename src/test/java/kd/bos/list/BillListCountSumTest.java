/*
 * Tests the sum and count requests of BillList on the example bill page. Each result is read back
 * from the calls that the recording client proxy captured under the "billlistap" control. The
 * first test checks three things: the sum listener runs before any sums go out, the sums cover
 * every row rather than one page, and a header filter narrows them. The second test checks the
 * real count and the bill count as sent and as cached, the out-of-range tip, and a listener that
 * cancels the query with its own count.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import demo.ListPageHost;
import kd.bos.entity.list.SummaryResult;
import kd.bos.form.ClientCall;
import kd.bos.form.RecordingClientViewProxy;

class BillListCountSumTest {

    @Test
    void sumsCoverAllFilteredRowsAfterTheSumListeners() throws Exception {
        ListPageHost host = ListPageHost.load(Path.of("example/demo_bill.json"));
        BillList list = host.getList();
        RecordingClientViewProxy proxy = host.getView().getClientViewProxy();
        List<Boolean> sentBeforeListener = new ArrayList<>();
        // The listener records whether a setFieldSumData call had already been sent when it ran.
        // The single false asserted below shows it ran once, before the sums went out.
        list.addQuerySumDataListener(e -> sentBeforeListener.add(!proxy.getCalls("billlistap", "setFieldSumData").isEmpty()));
        list.bindData(null);

        list.getSumData();
        assertEquals(List.of(false), sentBeforeListener);
        // These are totals over all rows of the unfiltered list, not just the ten rows of the
        // first page.
        assertEquals(Map.of("amount", "11151.92", "qty", "1233"), lastArg(proxy, "setFieldSumData"));
        SummaryResult amount = list.querySummaryResults("amount").stream()
            .filter(r -> "amount".equals(r.getFieldName())).findFirst().orElseThrow();
        assertEquals("11151.92", amount.toString());

        // A header filter on billstatus "A" narrows the rows, so the next sums are taken only over
        // the matching rows.
        list.getGridDataByFilter(List.of(Map.of("FieldName", List.of("billstatus"), "Value", List.of("A"))));
        list.getSumData();
        assertEquals(Map.of("amount", "2106.00", "qty", "324"), lastArg(proxy, "setFieldSumData"));
    }

    @Test
    void countsAreSentAndCachedAndACancellingListenerGivesTheCount() throws Exception {
        ListPageHost host = ListPageHost.load(Path.of("example/demo_bill.json"));
        BillList list = host.getList();
        RecordingClientViewProxy proxy = host.getView().getClientViewProxy();
        // Entry columns shown in the list itself, not as row detail, give one row per line item:
        // 50 rows of 25 bills.
        ((ListGridView) list.getItems().get(0)).setDetailEntry(false);
        list.bindData(null);

        list.getRealCount();
        // With entries shown in the list, 50 line rows at 10 per page give 5 pages.
        assertEquals(Map.of("pagecount", 5, "datacount", 50), lastArg(proxy, "setListRealPageCount"));
        list.getBillDataCount();
        assertEquals(25, lastArg(proxy, "setBillDataCount"));
        // The cache keeps both counts: rows (50, one per line item) and bills (25).
        assertEquals(50, list.getListCache().getDataCount());
        assertEquals(25, list.getListCache().getBillDataCount());

        // A limit of 40 is below the 50 rows, so the tip is shown and quotes the real count.
        list.getRowCountOutRangeInfo(40);
        Map<?, ?> tips = (Map<?, ?>) lastArg(proxy, "showRealCountTips");
        assertEquals(true, tips.get("isShow"));
        assertTrue(String.valueOf(tips.get("tips")).contains("50"));

        // A listener that sets its own count and cancels replaces the query result. Seven rows fit
        // on one page, and 7 is also what the cache keeps.
        list.addQueryRealCountListener(e -> {
            e.setRealcount(7);
            e.setCancel(true);
        });
        list.getRealCount();
        assertEquals(Map.of("pagecount", 1, "datacount", 7), lastArg(proxy, "setListRealPageCount"));
        assertEquals(7, list.getListCache().getDataCount());
    }

    /**
     * Needs at least one recorded call of that method. The first argument of the last call is
     * returned, unwrapped to its first element when it is a list.
     */
    private static Object lastArg(RecordingClientViewProxy proxy, String method) {
        List<ClientCall> calls = proxy.getCalls("billlistap", method);
        Object arg = calls.get(calls.size() - 1).args().get(0);
        return arg instanceof List<?> rows ? rows.get(0) : arg;
    }
}
