/*
 * Tests how BillList keeps its set of selected rows. Rows enter the set when the client checks
 * them (row indexes plus the row data), when a plugin checks them, through select-all and page
 * select-all, and as preset rows. They leave it on unchecks, single-select replacement, removal
 * and restore. The set is kept across page changes and compared to what the grid is told to check.
 * Each test reassigns the host and list fields through open or load before using them. keys
 * compares selections by the string form of each row, which in these asserts is its primary key.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import demo.ListPageHost;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ClientCall;
import kd.bos.orm.query.QFilter;

class BillListRowSelectionTest {

    /**
     * The example bill page used by most tests: ids 1 to 25 with 10 rows per page.
     */
    private static final Path PAGE = Path.of("example/demo_bill.json");

    /**
     * Set by open; each test method runs on its own instance of the class.
     */
    private ListPageHost host;

    private BillList list;

    @Test
    @SuppressWarnings("unchecked")
    void clientSelectionAcrossPages() throws IOException {
        load();
        List<List<Object>> page1 = rows();
        // Indexes and row data are passed as parallel lists: rows 0 and 2 of page 1, which are pks
        // 1 and 3.
        list.addRowSelection(List.of(0, 2), List.of(page1.get(0), page1.get(2)));
        Map<String, Object> info = (Map<String, Object>) lastCall("setSelectedDataInfo").args().get(0);
        assertEquals(2, info.get("selectedRowsCount"));
        // The selection info carries the count and the sums of the summed columns over the
        // selected rows only.
        assertEquals(List.of("qty=69", "amount=1267.60"), ((List<Map<String, Object>>) info.get("selectedSumData")).stream()
                .map(sum -> sum.get("key") + "=" + sum.get("value")).collect(Collectors.toList()));

        // After pk 1 is unchecked and page 2's row 1 is checked, returning to page 1 makes the
        // list tell the grid to recheck index 2, the only page-1 row still selected.
        list.clearRowSelection(List.of(0), List.of(page1.get(0)));
        list.setPageIndex(2);
        list.addRowSelection(List.of(1), List.of(rows().get(1)));
        list.setPageIndex(1);
        assertArrayEquals(new int[] {2}, (int[]) lastCall("selectRows").args().get(0));
        // The client unchecked row 2 and checked row 5 of page 1, and posts its grid state.
        list.postBack(Map.of("selRows", List.of(5), "selDatas", List.of(page1.get(5))));
        // The posted state replaces the page-1 part of the selection: pk 3 (row 2) drops out and
        // pk 6 (row 5) joins, while pk 12 (page 2, row 1) stays.
        assertEquals(Set.of("12", "6"), keys(list.getSelectedRows()));
    }

    @Test
    void selectAllLoadsTheFilteredRowsOnceAndClearEmptiesIt() throws IOException {
        load();
        // Every query is narrowed to billstatus "A", which selects the eight ids that are
        // multiples of 3.
        list.addSetFilterListener(e -> e.getQFilters().add(new QFilter("billstatus", "=", "A")));
        int[] queries = {0};
        list.addBeforeBindDataListener(e -> queries[0]++);
        int[] cleared = {0};
        list.addClearSelectionListener(e -> cleared[0]++);
        list.bindData(null);
        // Resets the counter after the bind, so only the queries made by select-all are counted.
        queries[0] = 0;
        list.selectAllRows();
        list.getSelectedRows();
        assertEquals(Set.of("3", "6", "9", "12", "15", "18", "21", "24"), keys(list.getSelectedRows()));
        // The second read reuses the rows loaded by selectAllRows, so the filtered rows are
        // queried just once.
        assertEquals(1, queries[0]);
        list.clearSelection();
        assertTrue(list.getSelectedRows().isEmpty());
        // clearSelection empties the set and fires the clear listener exactly once.
        assertEquals(1, cleared[0]);
    }

    @Test
    void rowsCheckedByAPluginJoinAtTheNextRequest() throws IOException {
        load();
        // Rows checked by a plugin are not in the set yet. They join on the next request, here a
        // row click, as pks 1 and 3.
        list.selectRows(new int[] {0, 2});
        list.entryRowClick(0);
        assertEquals(Set.of("1", "3"), keys(list.getSelectedRows()));
    }

    @Test
    void singleSelectKeepsTheLastRowThoughTheGridStillChecksTheOldOne() throws IOException {
        open(PAGE);
        ((ListShowParameter) host.getView().getFormShowParameter()).setMultiSelect(false);
        list.bindData(null);
        List<List<Object>> page = rows();
        list.addRowSelection(List.of(3), List.of(page.get(3)));
        list.setPageIndex(2);
        list.setPageIndex(1);
        list.addRowSelection(List.of(4), List.of(page.get(4)));
        // In single select each new row replaces the previous one: row 4 (pk 5) leaves only pk 5,
        // even after a page round trip.
        assertEquals(Set.of("5"), keys(list.getSelectedRows()));
    }

    @Test
    void presetRowsJoinOnceAndLaterPresetsToo() throws IOException {
        open(PAGE);
        // Preset pks join the selection at the next bind.
        list.putSelectedRows(presets(4L, 15L));
        list.bindData(null);
        assertEquals(Set.of("4", "15"), keys(list.getSelectedRows()));
        list.clearRowSelection(List.of(3), List.of(rows().get(3)));
        // The second preset repeats pks 4 and 15, which already joined once. Only the new pk 7 is
        // added, so the unchecked pk 4 stays out.
        list.putSelectedRows(presets(4L, 15L, 7L));
        list.bindData(null);
        assertEquals(Set.of("15", "7"), keys(list.getSelectedRows()));
    }

    @Test
    void removeAndRestorePruneTheSelection() throws IOException {
        load();
        List<List<Object>> page = rows();
        list.addRowSelection(List.of(0, 1, 2), List.of(page.get(0), page.get(1), page.get(2)));
        // Removing pk 2 deselects its grid index 1 on the current page.
        list.removeSelectRow("2");
        assertArrayEquals(new int[] {1}, (int[]) lastCall("deselectRows").args().get(0));
        // A row no longer selected: nothing to deselect.
        list.removeSelectRow("2");
        // The second removal of pk 2 finds nothing selected and sends no further deselect call.
        assertEquals(1, host.getView().getClientViewProxy().getCalls("billlistap", "deselectRows").size());
        // Restoring with pk 3 prunes the selection to that key and rechecks it at grid index 2.
        list.restoreUnRemovablePks(List.of("3"));
        assertEquals(Set.of("3"), keys(list.getSelectedRows()));
        assertArrayEquals(new int[] {2}, (int[]) lastCall("selectRows").args().get(0));
    }

    @Test
    void pageSelectAllOnTenThousandRowsAndItsClear(@TempDir Path dir) throws IOException {
        Path definition = dir.resolve("big.json");
        // The definition has 10005 rows and 10000 rows per page, so page 2 holds 5 rows.
        Files.writeString(definition, "{\"entity\": {\"name\": \"demo_big_bill\", \"fields\": [{\"key\": \"billno\", \"kind\": \"text\"}]},"
                + " \"listColumns\": [\"billno\"],"
                + " \"pageRows\": 10000, \"rows\": [" + IntStream.rangeClosed(1, 10005).mapToObj(i -> "{\"id\": " + i + "}")
                .collect(Collectors.joining(",")) + "]}");
        open(definition);
        list.bindData(null);
        list.setPageIndex(2);
        // This is pk 10002, the second row of page 2.
        list.addRowSelection(List.of(1), List.of(rows().get(1)));
        list.setPageIndex(1);
        list.selectPageAllRows();
        // Page select-all adds all 10000 rows of page 1 to the one row already selected on page 2:
        // 10001 in total.
        assertEquals(10001, list.getSelectedRows().size());
        list.clearPageSelection();
        // Clearing the page removes only the rows of the current page, leaving the page-2 row.
        assertEquals(Set.of("10002"), keys(list.getSelectedRows()));
    }

    private void open(Path definition) throws IOException {
        host = ListPageHost.load(definition);
        list = host.getList();
    }

    private void load() throws IOException {
        open(PAGE);
        list.bindData(null);
    }

    @SuppressWarnings("unchecked")
    private List<List<Object>> rows() {
        // Returns the rows of the last "data" call, as the client holds them.
        return (List<List<Object>>) ((Map<String, Object>) lastCall("data").args().get(0)).get("rows");
    }

    private ClientCall lastCall(String name) {
        List<ClientCall> calls = host.getView().getClientViewProxy().getCalls("billlistap", name);
        return calls.get(calls.size() - 1);
    }

    private static Set<String> keys(ListSelectedRowCollection rows) {
        return rows.stream().map(ListSelectedRow::toString).collect(Collectors.toSet());
    }

    /**
     * Builds a collection of rows that carry only a primary key, as presets do.
     */
    private static ListSelectedRowCollection presets(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk));
        }
        return rows;
    }
}
