package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import demo.ListPageHost;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.QueryType;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.ClientCall;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingClientViewProxy;
import kd.bos.form.StandInListView;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.SetCellFieldValueEvent;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

/**
 * The row, detail, cell, chosen-row, column-setting and card jobs of BillList, driven on the
 * example page as the framework would drive them.
 */
class BillListRowsColumnsCardsTest {

    /**
     * Example page: bills 1 to 25, 10 rows per page.
     */
    private static final Path PAGE = Path.of("example/demo_bill.json");

    /**
     * Loads the example page and binds it, so page 1 has been sent before the test starts.
     */
    private static ListPageHost bound() throws IOException {
        ListPageHost host = ListPageHost.load(PAGE);
        host.getList().bindData(null);
        return host;
    }

    /**
     * Needs at least one recorded call with that name; the last one is returned.
     */
    private static ClientCall lastCall(ListPageHost host, String name) {
        List<ClientCall> calls = host.getView().getClientViewProxy().getCalls("billlistap", name);
        return calls.get(calls.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastData(ListPageHost host) {
        return (Map<String, Object>) lastCall(host, "data").args().get(0);
    }

    /** The row of the current page as the client holds it and posts it back. */
    @SuppressWarnings("unchecked")
    private static List<Object> pageRow(ListPageHost host, int rowIndex) {
        return ((List<List<Object>>) lastData(host).get("rows")).get(rowIndex);
    }

    /**
     * Primary keys of the queried objects, in the order the query returned them.
     */
    private static List<Object> ids(QueryResult result) {
        return result.getCollection().stream().map(DynamicObject::getPkValue).toList();
    }

    @Test
    void rowEventsCarryThePrimaryKeyOfTheirRow() throws IOException {
        ListPageHost host = bound();
        BillList list = host.getList();
        List<Object> keys = new ArrayList<>();
        // One listener object serves both click and double click, so each adds the pk of the row
        // it reports.
        ListRowClickListener rowListener = new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                keys.add(evt.getCurrentListSelectedRow().getPrimaryKeyValue());
            }

            @Override
            public void listRowDoubleClick(ListRowClickEvent evt) {
                keys.add(evt.getCurrentListSelectedRow().getPrimaryKeyValue());
            }
        };
        list.addListRowClickListener(rowListener);
        list.addListRowDoubleClickListener(rowListener);
        list.addHyperClickListener(e -> keys.add(((BillListHyperLinkClickEvent) e).getCurrentRow().getPrimaryKeyValue()));
        list.addEntryHyperLinkClickListener(e -> keys.add(e.getPkId()));
        list.addListHyperLinkClickListener(e -> keys.add(e.getKey()));

        // Rows are 0-based: row 4 is pk 5 and row 6 is pk 7. The entry link passes its pk as the
        // text "8" and reaches the listener as 8L. The multi-link listener gets its key, "link".
        list.doubleClickRow(List.of(4), List.of(pageRow(host, 4)));
        list.entryRowClick(4);
        list.hyperLinkClick("billno", 6);
        list.entryHyperLinkClick("8", "801", "billno");
        list.mulHyperLinkClick("billno", 1, "link");
        // A toolbar item click reaches no listener here. It invokes the "refresh" operation on the
        // view.
        list.itemClick("tbmain", "refresh");

        assertEquals(List.of(5L, 5L, 7L, 8L, "link"), keys);
        assertEquals(List.of("refresh"), host.getView().getInvokedOperations());
    }

    @Test
    @SuppressWarnings("unchecked")
    void rowDetailSendsAllEntryRowsOfTheBillAndExpandSendsListenerCells() throws IOException {
        ListPageHost host = bound();
        BillList list = host.getList();

        // The detail grid for bill 2 holds all of its entry rows, duplicates included. The entry
        // field is indexed with an underscore in place of the dot.
        list.getDetailGridData(2L);
        Map<String, Object> detail = (Map<String, Object>) lastCall(host, "setDetailGridData").args().get(0);
        assertEquals(2L, detail.get("pkId"));
        int material = ((Map<String, Integer>) detail.get("dataIndex")).get("entryentity_material");
        assertEquals(List.of("Gasket 50", "Nut M8", "Gasket 50"),
            ((List<List<Object>>) detail.get("rows")).stream().map(row -> row.get(material)).toList());

        List<Object> expanded = new ArrayList<>();
        list.addListExpandListener(e -> expanded.add(e.getPkId()));
        // The listener adds a cell value for qty on the expanded row. It is sent as a call named
        // after the field, carrying the row index and the value.
        list.addSetCellFieldValueListener(args -> args.getSetCellFieldValueEvents()
            .add(new SetCellFieldValueEvent("qty", args.getRowIndex(), 61)));
        list.expandClick(2L, 1);
        assertEquals(List.of(2L), expanded);
        assertEquals(List.of(1, 61), lastCall(host, "qty").args());

        // The expand and close indexes and the flag go out together as one three-item list.
        list.autoExpandOrCloseRowDetail(new int[] {1}, new int[] {2}, true);
        List<Object> expandOrClose = (List<Object>) lastCall(host, "expandOrCloseRowDetail").args().get(0);
        assertArrayEquals(new int[] {1}, (int[]) expandOrClose.get(0));
        assertArrayEquals(new int[] {2}, (int[]) expandOrClose.get(1));
        assertEquals(true, expandOrClose.get(2));
    }

    /** The entry row whose key is 0 is sent with its key cell empty, on a second expand of the same control too. */
    @Test
    @SuppressWarnings("unchecked")
    void rowDetailLeavesAnEntryKeyOfZeroEmptyOnEveryCall(@TempDir Path dir) throws IOException {
        Path definition = dir.resolve("zero.json");
        // The definition holds one bill with two entry rows, whose ids are 0 and 11, and shows
        // entries as row detail.
        Files.writeString(definition, "{\"entity\": {\"name\": \"demo_zero_bill\", \"fields\": [{\"key\": \"billno\", \"kind\": \"text\"}],"
            + " \"entry\": {\"name\": \"entryentity\", \"fields\": [{\"key\": \"material\", \"kind\": \"text\"}]}},"
            + " \"listColumns\": [\"billno\", \"entryentity.material\", \"entryentity.id\"], \"detailEntry\": true,"
            + " \"rows\": [{\"id\": 1, \"billno\": \"Z-1\", \"entryentity\": [{\"id\": 0, \"material\": \"M0\"}, {\"id\": 11, \"material\": \"M1\"}]}]}");
        ListPageHost host = ListPageHost.load(definition);
        BillList list = host.getList();
        list.bindData(null);
        // Two calls, to check that a repeated request on the same control sends the same cells.
        for (int call = 0; call < 2; call++) {
            list.getDetailGridData(1L);
            Map<String, Object> detail = (Map<String, Object>) lastCall(host, "setDetailGridData").args().get(0);
            int key = ((Map<String, Integer>) detail.get("dataIndex")).get("entryentity_id");
            // Entry key 0 is sent as an empty cell, while 11 is sent as the text "11".
            assertEquals(Arrays.asList(null, "11"),
                ((List<List<Object>>) detail.get("rows")).stream().map(row -> row.get(key)).toList());
        }
    }

    @Test
    void cellRequestsSendTheValueOfTheirRowAndField() throws IOException {
        ListPageHost host = bound();
        BillList list = host.getList();
        RecordingClientViewProxy proxy = host.getView().getClientViewProxy();
        // Drops the calls made by binding, so the exact list asserted below contains only this
        // test's calls.
        proxy.clear();
        list.setCellFieldValue("billno", 1, "X");
        list.rowsRefresh(List.of(Map.of("id", 2)));
        // The plain text of customer.name for pk 2 is sent into row 1 of the grid.
        list.getPlainText(1, "customer.name", List.of(2L));
        try {
            // Row index 1 maps to pk 2, and the new qty is written to the stored bill. The finally
            // block writes 60 back even when the check fails.
            list.updateValue(Map.of("rowIndex", List.of(1), "qty", List.of(61)));
            assertEquals(61, ORM.create().load("demo_bill", 2L).get("qty"));
        } finally {
            list.updateValue(Map.of("rowIndex", List.of(1), "qty", List.of(60)));
        }
        assertEquals(List.of(
            new ClientCall("setEntryFieldValue", "billlistap", "billno", List.of(1, "X")),
            new ClientCall("invokeControlMethod", "billlistap", "cardRowsRefresh", List.of(List.of(Map.of("id", 2)))),
            new ClientCall("setEntryFieldValue", "billlistap", "customer.name", List.of(1, "Fennel & Co")),
            new ClientCall("setEntryFieldValue", "billlistap", "qty", List.of(1, 61)),
            new ClientCall("setEntryFieldValue", "billlistap", "qty", List.of(1, 60))), proxy.getCalls());
    }

    @Test
    void chosenRowQueriesHoldExactlyTheRowsAskedFor() throws IOException {
        ListPageHost host = ListPageHost.load(PAGE);
        BillList list = host.getList();
        // The qty filter applies to every query below. Its matches are the ids listed at the
        // queryAllData assert.
        list.setFilter(new QFilter("qty", ">", 50));
        list.bindData(null);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(2L));
        rows.add(new ListSelectedRow(5L));

        // Only the asked field and the id are loaded, and only for the given rows.
        assertEquals("[demo_bill{billno=DB-0002, id=2}, demo_bill{billno=DB-0005, id=5}]",
            list.getSelectedRowDatas(new ArrayList<>(List.of(new ListField("billno"))), rows).getCollection().toString());
        // Querying by selected rows loads whole bills, including the customer name.
        QueryResult byRows = list.queryDataBySelectedRows(rows);
        assertEquals(List.of(2L, 5L), ids(byRows));
        assertEquals("Orchard Works", byRows.getCollection().get(1).get("customer.name"));

        // Row 2 of the filtered first page is pk 8, the third match.
        list.addRowSelection(List.of(2), List.of(pageRow(host, 2)));
        assertEquals("[demo_bill{amount=65.16, id=8}]",
            list.getSelectedGridDatas(new ArrayList<>(List.of(new ListField("amount")))).getCollection().toString());

        assertEquals(List.of(2L, 5L, 8L, 10L, 11L, 13L, 16L, 17L, 19L, 20L, 22L, 23L), ids(list.queryAllData()));
        // The batch starts at offset 2 and takes 3 rows of the filtered order: the third to fifth
        // matches, 8, 10 and 11.
        assertEquals(List.of(8L, 10L, 11L), ids(list.queryBatchData(2, 3)));
        assertEquals(List.of(8L, 10L, 11L), ids(list.queryBatchDataForExport(2, 3, QueryType.SqlQuery)));
        // Starting at offset 0 gives the first three matches.
        assertEquals(List.of(2L, 5L, 8L), ids(list.queryBatchDataForExportByDefaultOrder(0, 3, QueryType.SqlQuery)));
    }

    @Test
    @SuppressWarnings("unchecked")
    void columnSettingFormsOpenAndTheirReturnedColumnsRebind() throws IOException {
        ListPageHost host = bound();
        StandInListView view = host.getView();
        BillList list = host.getList();
        list.showListColumnSetting("");
        FormShowParameter setting = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("ide_listcolumnssetting", setting.getFormId());
        // The form gets the six list columns; id is not one of them.
        assertEquals(6, ((List<?>) setting.getCustomParam("listColumns")).size());

        list.listFieldsControl(new ArrayList<>());
        FormShowParameter control = view.getShownForms().get(view.getShownForms().size() - 1);
        List<Map<String, Object>> columns = (List<Map<String, Object>>) control.getCustomParam("listColumns");
        // Hides qty by setting its visible flag to 0 in the columns the form returns.
        columns.stream().filter(c -> "qty".equals(c.get("listFieldKey"))).forEach(c -> c.put("visible", 0));
        // Closing the form with those columns rebinds the list. The column index loses qty and
        // keeps six of its seven entries.
        view.closeShownForm(control, Map.of("listFieldControl", columns));
        Map<String, Integer> dataIndex = (Map<String, Integer>) lastData(host).get("dataIndex");
        assertFalse(dataIndex.containsKey("qty"));
        assertEquals(6, dataIndex.size());

        list.setDefaultView("card");
        // The default view set just before is sent to the client as the list view.
        list.setListViewDefaultView();
        assertEquals(List.of("card"), lastCall(host, "setListView").args());
    }

    /** The width is stored under the key the next page reads the scheme's column settings from. */
    @Test
    void aColumnWidthPostedUnderASchemeComesBackOnTheNextPage() throws IOException {
        String schemeId = "width-scheme";
        try {
            // Posts a width of 150 for the amount column while the page runs under the scheme.
            schemePage(schemeId).getList().postColWidth("amount", "150");
            ListPageHost next = schemePage(schemeId);
            ListGridView grid = (ListGridView) next.getList().getItems().get(0);
            ListColumn amount = (ListColumn) grid.getItems().stream()
                .filter(c -> "amount".equals(((ListColumn) c).getListFieldKey())).findFirst().orElseThrow();
            assertEquals("150", String.valueOf(amount.getWidth()));
        } finally {
            // Clears the stored setting. Its key is the entity name, a dot and the scheme id.
            ServiceFactory.getService(IUserService.class)
                .setSetting(RequestContext.get().getCurrUserId(), "demo_bill." + schemeId, null);
        }
    }

    private static ListPageHost schemePage(String schemeId) throws IOException {
        ListPageHost host = ListPageHost.load(PAGE);
        // Both scheme values are set before bindData, so the bound page uses the scheme.
        host.getList().getListCache().setDesignNewFilter(true);
        host.getList().getListCache().setSchemeId(schemeId);
        host.getList().bindData(null);
        return host;
    }

    @Test
    @SuppressWarnings("unchecked")
    void viewAndCardRequestsSendWhatTheyBuild() throws IOException {
        ListPageHost host = bound();
        BillList list = host.getList();
        List<String> views = new ArrayList<>();
        list.addActiveViewListener(e -> views.add(e.getViewKey()));
        list.addRowSelection(List.of(0), List.of(pageRow(host, 0)));
        // Activating a view fires the listener, stores the view key in the page cache under
        // "selectview", and resends the selection info; the one selected row stays selected.
        list.activeView("card");
        assertEquals(List.of("card"), views);
        assertEquals("card", host.getView().getPageCache().get("selectview"));
        assertEquals(1, ((Map<String, Object>) lastCall(host, "setSelectedDataInfo").args().get(0)).get("selectedRowsCount"));

        list.setScrollLoad(true);
        // The scroll-load flag appears in the client configuration.
        assertEquals(true, list.createClientConfig().get("isScrollLoad"));
        // A card operation invokes the named operation on the view.
        list.cardOperations("1", "delete");
        assertEquals(List.of("delete"), host.getView().getInvokedOperations());

        RecordingClientViewProxy proxy = host.getView().getClientViewProxy();
        proxy.clear();
        // Each long-press setter sends only the properties it sets, keyed by the item key.
        list.setLongPressItemProp(0, "del", true, false);
        list.setLongPressItemVisible(1, "del", false);
        list.setLongPressItemLock(2, "del", true);
        list.setLongPressItemLock(3, "", true);
        list.selectCard(2);
        list.clearData();
        list.setCardScrollBarToTop();
        // Only five calls are recorded: the lock with an empty key and selectCard(2) send nothing.
        assertEquals(List.of(
            longPress(0, Map.of("key", "del", "visible", true, "lock", false)),
            longPress(1, Map.of("key", "del", "visible", false)),
            longPress(2, Map.of("key", "del", "lock", true)),
            new ClientCall("invokeControlMethod", "billlistap", "clear", List.of()),
            new ClientCall("invokeControlMethod", "billlistap", "setCardScrollBartoTop", List.of(true))), proxy.getCalls());
    }

    /**
     * Builds the expected call that sets the long-press items of the card at that index.
     */
    private static ClientCall longPress(int index, Map<String, Object> item) {
        return new ClientCall("invokeControlMethod", "billlistap", "setCustomProperties",
            List.of(index, Map.of("longPressInvokeAction", List.of(item))));
    }
}
