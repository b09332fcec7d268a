/*
 * Drives a list page through text requests against a host loaded from the demo bill definition,
 * and checks what the page sent to the grid control "billlistap". JUnit makes a new instance for
 * each test, so each test gets its own host, already bound once. sent() reads the argument of the
 * latest client call of one method. billnos() sends a request and takes the first cell of each row
 * sent. dialogColumns() reads the column list handed to the last shown form. The tests check that
 * paging, column widths, hidden columns and row selection outlast the request that set them.
 */
package demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ClientCall;
import kd.bos.form.FormShowParameter;

/**
 * Client requests as the README sends them: each reaches a fresh BillList, and what lasts between
 * them lasts in the page.
 */
class ListPageHostTest {

    /**
     * Turns the edited column list and the selection into the JSON text appended to a request
     * line.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private final ListPageHost host;

    ListPageHostTest() throws IOException {
        host = ListPageHost.load(Path.of("example/demo_bill.json"));
        // A bindData with a null argument sends the first page before any test request, so data
        // has already been sent once.
        host.request("billlistap bindData [null]");
    }

    /** The argument of the control method last sent to the client during the last request. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> sent(String name) {
        List<ClientCall> calls = host.getView().getClientViewProxy().getCalls("billlistap", name);
        // The latest call counts, since earlier requests sent the same method; with no call at
        // all, index -1 throws.
        return (Map<String, Object>) calls.get(calls.size() - 1).args().get(0);
    }

    @SuppressWarnings("unchecked")
    private List<String> billnos(String request) {
        host.request(request);
        // Each sent row is a list of cell values whose first cell is the bill number.
        return ((List<List<Object>>) sent("data").get("rows")).stream().map(row -> (String) row.get(0)).toList();
    }

    /** The columns the last shown column dialog lists. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> dialogColumns() {
        List<FormShowParameter> shown = host.getView().getShownForms();
        return (List<Map<String, Object>>) shown.get(shown.size() - 1).getCustomParam("listColumns");
    }

    @Test
    void aRequestsStateStaysInItsRequestAndTheGridsInThePage() {
        // A detail-grid request in between must not move the list: page 2 still holds DB-0011 to
        // DB-0020, ten rows per page.
        host.request("billlistap getDetailGridData [2]");
        assertEquals(3, ((List<?>) sent("setDetailGridData").get("rows")).size());
        assertEquals(List.of("DB-0011", "DB-0012", "DB-0013", "DB-0014", "DB-0015", "DB-0016", "DB-0017", "DB-0018",
            "DB-0019", "DB-0020"), billnos("billlistap setPageIndex [2]"));
        assertEquals(25, sent("data").get("datacount"));
        // Refresh keeps the page index held in the page, so page 2 still starts at DB-0011.
        assertEquals("DB-0011", billnos("billlistap refresh []").get(0));

        // The customer entity has four rows; switching back to the bill starts again at page 1
        // with all 25 rows counted.
        assertEquals(List.of("C001", "C002", "C003", "C004"), billnos("billlistap changeBillFormId [\"demo_customer\"]"));
        assertEquals("DB-0001", billnos("billlistap changeBillFormId [\"demo_bill\"]").get(0));
        assertEquals(25, sent("data").get("datacount"));
    }

    @Test
    void aColumnWidthPostedOnAFreshControlReachesTheColumnDialog() {
        // The width is posted before the column dialog was ever opened, and the dialog later lists
        // it as the string "150".
        host.request("billlistap postColWidth [\"amount\", \"150\"]");
        host.request("billlistap listFieldsControl [[]]");
        List<Map<String, Object>> columns = dialogColumns();
        assertEquals(List.of("150"), columns.stream().filter(c -> "amount".equals(c.get("listFieldKey"))).map(c -> c.get("width")).toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aClosedColumnDialogRebindsAndLeavesPagingAndSelection() throws IOException {
        host.request("billlistap listFieldsControl [[]]");
        List<Map<String, Object>> columns = dialogColumns();
        // Setting visible to 0 and posting the list back on close hides qty, so the rebind's
        // dataIndex no longer has it.
        columns.stream().filter(c -> "qty".equals(c.get("listFieldKey"))).forEach(c -> c.put("visible", 0));
        host.request("close ide_listfieldscontrol " + JSON.writeValueAsString(Map.of("listFieldControl", columns)));
        assertFalse(((Map<String, Object>) sent("data").get("dataIndex")).containsKey("qty"));

        assertEquals("DB-0011", billnos("billlistap setPageIndex [2]").get(0));
        List<List<Object>> rows = (List<List<Object>>) sent("data").get("rows");
        // The selection is a pair: the row indexes 1 and 3, then those rows' data, which on page 2
        // are DB-0012 and DB-0014.
        host.request("billlistap addRowSelection " + JSON.writeValueAsString(List.of(List.of(1, 3), List.of(rows.get(1), rows.get(3)))));
        // Closing the dialog with no return value still rebinds, and the paging and the selection
        // of 12 and 14 must survive it.
        host.request("close ide_listfieldscontrol");
        assertEquals("DB-0021", billnos("billlistap setPageIndex [3]").get(0));
        assertEquals("DB-0011", billnos("billlistap setPageIndex [2]").get(0));
        assertEquals(Set.of("12", "14"), host.getList().getSelectedRows().stream().map(ListSelectedRow::toString).collect(Collectors.toSet()));
    }
}
