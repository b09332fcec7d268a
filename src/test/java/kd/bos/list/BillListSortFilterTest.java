/*
 * Tests the header sort and header filter of BillList and the check on filter permissions. Sort
 * and filter each re-query the list, send a new "data" page and notify their listeners. A header
 * filter clears the selection unless the list runs as a lookup. The enum and base data item
 * requests send the values offered for filtering. Filtering on a field the user may not read
 * raises a business exception.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import demo.ListPageHost;
import kd.bos.exception.KDBizException;
import kd.bos.form.ClientCall;
import kd.bos.form.StandInListView;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;

class BillListSortFilterTest {

    @Test
    void headerSortOrdersTheRowsAndAnotherStyleClearsIt() throws Exception {
        ListPageHost host = ListPageHost.load(Path.of("example/demo_bill.json"));
        BillList list = host.getList();
        List<String> seen = new ArrayList<>();
        // The listener reads the sort text from the list's entry state as it is when the listener
        // runs.
        list.addListRowSortListeners(e -> seen.add(((BillList) e.getSource()).getEntryState().getSortInfo()));
        list.bindData(null);

        // Style 2 sorts by amount descending and style 1 ascending. Style 0 clears the sort, which
        // leaves null and the default order starting at DB-0001.
        list.setRowSort("amount", 2);
        assertEquals("DB-0010", firstBillNo(host.getView()));
        list.setRowSort("amount", 1);
        assertEquals("DB-0024", firstBillNo(host.getView()));
        list.setRowSort("amount", 0);
        assertEquals("DB-0001", firstBillNo(host.getView()));
        assertEquals(Arrays.asList("amount desc", "amount asc", null), seen);
    }

    @Test
    @SuppressWarnings("unchecked")
    void headerFilterNarrowsTheRowsClearsTheSelectionAndResetBringsThemBack() throws Exception {
        ListPageHost host = ListPageHost.load(Path.of("example/demo_bill.json"));
        BillList list = host.getList();
        List<String> seen = new ArrayList<>();
        // Records the field each filter event is for, read from the parser that raised it.
        list.addListRowFilterListeners(e -> seen.add(((BillListHeaderFilterParser) e.getSource()).getCurrentFieldName()));
        list.bindData(null);
        select(list);

        list.getGridDataByFilter(List.of(Map.of("FieldName", List.of("billstatus"), "Value", List.of("C"))));
        // Filtering on status "C" leaves 8 rows and drops the two selected rows.
        assertEquals(8, dataCount(host.getView()));
        assertEquals(0, list.getSelectedRows().size());
        list.getGridDataByFilter(List.of(Map.of("FieldName", List.of("amount"), "Compare", List.of(">"), "Value", List.of(50))));
        // A filter on a second field combines with the first: status "C" and amount above 50 leave
        // 4 rows.
        assertEquals(4, dataCount(host.getView()));

        list.getListEnumFilterItems("billstatus", "", 0);
        // The enum items are compared as a set, because their order is not checked.
        assertEquals(Set.of("A", "B", "C"), new HashSet<>((List<String>) lastArg(host.getView(), "setBaseDataItems").get("items")));
        list.getBaseDataItems("customer_name", "", 0);
        assertEquals(List.of("Fennel & Co", "Northwind"), lastArg(host.getView(), "setBaseDataItems").get("items"));

        // An empty value list removes the filter of that field. With both removed, all 25 rows are
        // back.
        list.getGridDataByFilter(List.of(Map.of("FieldName", List.of("billstatus"), "Value", List.of())));
        list.getGridDataByFilter(List.of(Map.of("FieldName", List.of("amount"), "Value", List.of())));
        assertEquals(25, dataCount(host.getView()));
        // One filter event is raised per call, four in all.
        assertEquals(List.of("billstatus", "amount", "billstatus", "amount"), seen);

        // In lookup mode the header filter keeps the two selected rows.
        list.getContext().setLookup(true);
        select(list);
        list.getGridDataByFilter(List.of(Map.of("FieldName", List.of("billstatus"), "Value", List.of("A"))));
        assertEquals(2, list.getSelectedRows().size());
    }

    @Test
    void filterPermissionStopsOnlyOnAFieldTheUserMayNotRead() throws Exception {
        BillList list = ListPageHost.load(Path.of("example/demo_bill.json")).getList();
        FieldControlRule rule = new FieldControlRule();
        // The rule marks amount as unreadable; it is added with a null first argument.
        rule.getCanNotReadFields().add("amount");
        FieldControlRules rules = new FieldControlRules();
        rules.getFieldControlRuleDtos().add(new FieldControlRuleDto(null, rule));
        list.setFieldControlRules(rules);

        // A field that can be read passes without an exception.
        list.checkFilterPermission("billno");
        KDBizException e = assertThrows(KDBizException.class, () -> list.checkFilterPermission("amount"));
        // The message names the field by its caption.
        assertEquals("无“Amount”字段的查看权限，请更换查询条件进行过滤。", e.getMessage());
    }

    /**
     * Checks rows 0 and 1 as a plugin does, then posts an empty grid state so that they join the
     * selection.
     */
    private static void select(BillList list) {
        list.selectRows(new int[] {0, 1});
        list.postBack(new HashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private static String firstBillNo(StandInListView view) {
        // The bill number is the first cell of the first row on the sent page.
        return String.valueOf(((List<List<Object>>) lastArg(view, "data").get("rows")).get(0).get(0));
    }

    private static int dataCount(StandInListView view) {
        return ((Number) lastArg(view, "data").get("datacount")).intValue();
    }

    /**
     * Returns the map argument of the most recent call with that name.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastArg(StandInListView view, String name) {
        List<ClientCall> calls = view.getClientViewProxy().getCalls("billlistap", name);
        return (Map<String, Object>) calls.get(calls.size() - 1).args().get(0);
    }
}
