/*
 * Tests how BillList pages its rows into the "data" call sent to the client. After bindData, the
 * first four calls are the data, its formats and the selection info. The data map holds the column
 * index in list-column order with id last, one page of rows, and the row and page counts. The
 * second test shows that a plugin filter applied by refresh while on a late page falls back to
 * page 1 once the matching rows no longer reach that page.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import demo.ListPageHost;
import kd.bos.form.ClientCall;
import kd.bos.form.StandInListView;
import kd.bos.orm.query.QFilter;

class BillListPageTest {

    @Test
    @SuppressWarnings("unchecked")
    void bindSendsTheFirstPageAndPageIndexTheLast() throws IOException {
        ListPageHost host = ListPageHost.load(Path.of("example/demo_bill.json"));
        host.getList().bindData(null);
        // These are the names of every client call recorded so far, in the order they were sent.
        List<String> sent = host.getView().getClientViewProxy().getCalls().stream().map(ClientCall::name).toList();
        assertEquals(List.of("data", "drs", "fmtinfo", "setSelectedDataInfo"), sent.subList(0, 4));
        Map<String, Object> data = lastData(host.getView());
        // The column index follows the list columns in order, with the primary key "id" appended
        // as the last cell of each row.
        assertEquals(List.of("billno", "bizdate", "customer_name", "billstatus", "qty", "amount", "id"),
            new ArrayList<>(((Map<String, Object>) data.get("dataIndex")).keySet()));
        List<List<Object>> rows = (List<List<Object>>) data.get("rows");
        assertEquals(10, rows.size());
        assertEquals("DB-0001", rows.get(0).get(0));
        // 25 rows at 10 per page give ceil(25 / 10) = 3 pages, and binding starts on page 1.
        assertEquals(List.of(25, 3, 1), List.of(data.get("datacount"), data.get("pagecount"), data.get("pageindex")));

        host.getList().setPageIndex(3);
        data = lastData(host.getView());
        rows = (List<List<Object>>) data.get("rows");
        // Page 3 holds rows 21 to 25, that is 25 − 20 = 5 rows.
        assertEquals(5, rows.size());
        assertEquals("DB-0021", rows.get(0).get(0));
        assertEquals(3, data.get("pageindex"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void pluginFilterAndRefreshShowTheMatchingRowsFromTheLastPageWithRows() throws IOException {
        ListPageHost host = ListPageHost.load(Path.of("example/demo_bill.json"));
        BillList list = host.getList();
        list.bindData(null);
        list.setPageIndex(3);
        // Only 7 bills have an amount above 600. Seven rows fill a single page, so page 3 no
        // longer exists and refresh sends page 1 with all of them.
        list.setFilter(new QFilter("amount", ">", 600));
        list.refresh();
        Map<String, Object> data = lastData(host.getView());
        List<Object> billnos = ((List<List<Object>>) data.get("rows")).stream().map(row -> row.get(0)).toList();
        assertEquals(List.of("DB-0001", "DB-0007", "DB-0010", "DB-0013", "DB-0016", "DB-0019", "DB-0022"), billnos);
        assertEquals(List.of(7, 1), List.of(data.get("datacount"), data.get("pageindex")));
    }

    /**
     * Returns the map of the most recent "data" call, which is the page the client currently
     * shows.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastData(StandInListView view) {
        List<ClientCall> calls = view.getClientViewProxy().getCalls("billlistap", "data");
        return (Map<String, Object>) calls.get(calls.size() - 1).args().get(0);
    }
}
