/*
 * Tests FilterControlHelper on a filter container registered on a FilterFixture list view. The
 * container, the helper and the test share one ControlContext and one ListCache over the view's
 * page cache, so the tests read results there. Parsing and scheme building put QFilters on the
 * context, which ids() checks against the fixture's stored bills. The picker tests build base-data
 * and org pickers, and feed a close callback whose client call is read back under the container's
 * key. The last test checks where cached filter values land.
 */
package kd.bos.filter;

import static kd.bos.filter.FilterFixture.BILL;
import static kd.bos.filter.FilterFixture.BILL_TYPE;
import static kd.bos.filter.FilterFixture.CUSTOMER;
import static kd.bos.filter.FilterFixture.ORG;
import static kd.bos.filter.FilterFixture.column;
import static kd.bos.filter.FilterFixture.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.StandInFilterModel;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.StandInListView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ControlContext;
import kd.bos.list.ListCache;

class FilterControlHelperTest {

    private final StandInListView view = FilterFixture.listView();

    private final ControlContext context = new ControlContext();

    /**
     * A cache over the view's page cache under the list key; the container and the helper get this
     * same instance.
     */
    private final ListCache listCache = new ListCache(view.getPageCache(), "billlistap");

    private final FilterControlHelper helper;

    /** A filter panel with a common grid (billno, amount, customer) and a scheme view (billno, must-input bizdate). */
    FilterControlHelperTest() {
        FilterContainer container = new FilterContainer();
        container.setKey("filtercontainerap");
        container.setListCache(listCache);
        FilterGridView grid = new FilterGridView();
        grid.getItems().add(column(new CommonFilterColumn(), "billno", context));
        grid.getItems().add(column(new CommonFilterColumn(), "amount", context));
        grid.getItems().add(column(new CommonFilterColumn(), "customer", context));
        SchemeFilterColumn bizdate = column(new SchemeFilterColumn(), "bizdate", context);
        bizdate.setMustInput(true);
        bizdate.setCaption(new LocaleString("Date"));
        SchemeFilterView scheme = new SchemeFilterView();
        scheme.getItems().add(column(new SchemeFilterColumn(), "billno", context));
        scheme.getItems().add(bizdate);
        container.getItems().add(grid);
        container.getItems().add(scheme);
        // Registered on the view so the helper's client calls are recorded under
        // "filtercontainerap", which the picker test reads.
        view.registerControl(container);
        helper = new FilterControlHelper(container, new StandInFilterModel(BILL_TYPE), BILL_TYPE, context, listCache);
    }

    /**
     * One filter row in the client's shape: each key maps to a one-element list.
     */
    private static Map<String, List<Object>> row(String fieldName, String compare, Object value) {
        Map<String, List<Object>> row = new HashMap<>();
        row.put("FieldName", List.of(fieldName));
        row.put("Compare", List.of(compare));
        row.put("Value", List.of(value));
        return row;
    }

    @Test
    void searchLeavesAQueryKeepingTheRowsOfTheCustomRows() {
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        // Bills 21 (A-01, 150) and 22 (A-01, 50) match the bill number; only 21 also has an amount
        // of at least 100.
        filterValues.put("customfilter", new ArrayList<>(List.of(row("billno", "=", "A-01"), row("amount", ">=", "100"))));

        helper.parseFilterValues(filterValues, new ArrayList<>(), "");

        assertEquals(List.of(21L), ids(BILL, context.getClientQueryFilterParameter().getQFilters()));
    }

    @Test
    void schemeSearchNamesTheEmptyMustInputField() {
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        // The scheme row gives only billno; the must-input bizdate is left empty.
        filterValues.put("schemefilter", List.of(row("billno", "=", "A-01")));

        helper.buildContext(filterValues, false);

        // The bill number alone keeps 21 and 22; the empty field is reported by the caption "Date"
        // set in the constructor.
        assertEquals(List.of(21L, 22L), ids(BILL, context.getClientQueryFilterParameter().getQFilters()));
        assertEquals(List.of("Date"), helper.getCannotEmptyNames());
    }

    @Test
    void baseDataPickerOffersTheColumnsRowsAndSendsThePickedNames() {
        FilterColumn customer = helper.getFilterColumn("customer", FilterGridView.class);
        FilterF7Helper picker = helper.createF7FormShowParameter("customer", "setF7Value", customer, null);
        assertEquals(CUSTOMER, picker.getRefEntityId());
        // The picker's filters keep customer 11 only: 12 and 14 drop out as in the column test,
        // and 13 is of org 2, which the user may not use.
        assertEquals(List.of(11L), ids(CUSTOMER, picker.getQfilters()));

        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(11L));
        // The string arguments are turned into the sent payload: "0" becomes clientType 0 and "2"
        // becomes rowIndex 2, and the last element names the client method.
        helper.closeCallBackForBaseData(new ClosedCallBackEvent(view, "f7", picked),
            new String[] {CUSTOMER, "0", "2", "customer", "customer", "", "setF7Value"});

        Map<String, Object> sent = new HashMap<>();
        sent.put("fieldName", "customer");
        sent.put("clientType", 0);
        sent.put("rowIndex", 2);
        sent.put("ids", List.of(11L));
        // The picked id 11 is sent with its stored name, Alpha.
        sent.put("values", List.of("Alpha"));
        assertEquals(List.of(sent), view.getClientViewProxy().getCalls("filtercontainerap", "setF7Value").get(0).args());
    }

    @Test
    void mainOrgPickerOffersTheOrgsTheUserMayUse() {
        FilterF7Helper picker = helper.createF7FormShowParameter("org", "setF7Value",
            column(new CommonFilterColumn(), "org", context), null);
        assertEquals(ORG, picker.getRefEntityId());
        // Of orgs 1 and 2, only 1 is permitted to the user in the fixture.
        assertEquals(List.of(1L), ids(ORG, picker.getQfilters()));
    }

    @Test
    void cacheFilterValuesPutsTheRowsAndEntryEntityOnTheContext() {
        List<Map<String, List<Object>>> fast = List.of(row("billno", "like", "A"));
        List<Map<String, List<Object>>> rows = List.of(row("amount", ">=", "100"));

        // Fast rows go to the fast filter. The other rows go under "customfilter", both on the
        // context and in the list cache's other filter values.
        helper.cacheFilterValues(fast, rows, "entryentity");

        assertEquals(fast, context.getControlFilters().getFastFilter());
        assertEquals(Map.of("customfilter", rows), context.getControlFilters().getFilter());
        assertEquals("entryentity", context.getEntryEntity());
        assertEquals(rows, listCache.getCachedFilterValues().getOtherFilterValues().get("customfilter"));
    }
}
