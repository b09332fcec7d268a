/*
 * Checks that ListCache keeps list state in a PageCache under a prefix. Instances with the same
 * cache and prefix see one another's filter parameter, org ids and change flag, while another
 * prefix sees empty values. It also checks selected rows stored in batches, merging on ADD,
 * clearing, and data counts kept per page.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.PageCache;
import kd.bos.orm.query.QFilter;

class ListCacheTest {

    @Test
    void stateIsSharedPerPrefixAndKeptApartAcrossPrefixes() {
        PageCache pageCache = new PageCache("page-state");
        // Writer and reader share the cache and the prefix "a", so the reader sees what the writer
        // stored.
        ListCache writer = new ListCache(pageCache, "a");
        List<QFilter> filters = new ArrayList<>(List.of(new QFilter("billno", "=", "X1")));
        writer.setListViewFilterParameter(new FilterParameter(filters, "billno desc"));
        writer.setSelectedMainOrgIds(List.of(100L, 200L));

        ListCache reader = new ListCache(pageCache, "a");
        FilterParameter read = reader.getListViewFilterParameter();
        assertEquals("billno desc", read.getOrderBy());
        // Filters are compared by their text form, so their values and order must both match.
        assertEquals(filters.toString(), read.getQFilters().toString());
        assertEquals(List.of(100L, 200L), reader.getSelectedMainOrgIds());

        ListCache other = new ListCache(pageCache, "b");
        // Prefix "b" finds nothing stored and gets empty lists rather than null.
        assertTrue(other.getListViewFilterParameter().getQFilters().isEmpty());
        assertTrue(other.getSelectedMainOrgIds().isEmpty());

        // Storing an equal parameter again is no change; another order is.
        reader.setListViewFilterParameter(new FilterParameter(new ArrayList<>(filters), "billno desc"));
        assertFalse(reader.isListViewFilterParameterChanged());
        reader.setListViewFilterParameter(new FilterParameter(new ArrayList<>(filters), "billno"));
        // A fresh instance sees the flag, so the flag is kept in the page cache under prefix "a"
        // and not in the reader object.
        assertTrue(new ListCache(pageCache, "a").isListViewFilterParameterChanged());
    }

    @Test
    void selectedRowsAreKeptInBatchesAndCleared() {
        PageCache pageCache = new PageCache("page-rows");
        new ListCache(pageCache).putCachedSelectedRows(rows(5, 999, 1000, 2345));
        // The four rows are listed under the key "_lsrc" as the batch numbers 0, 1 and 2.
        assertEquals("0,1,2", pageCache.get("_lsrc"));
        assertEquals(rows(5, 999, 1000, 2345), new ListCache(pageCache).getCachedSelectedRows());

        // ADD merges into the stored batches without doubling a row already there.
        ListCache adder = new ListCache(pageCache);
        adder.putCachedSelectedRowsByPart(rows(5, 3000), ListCache.ModifyType.ADD);
        // Row key 5 is already stored and 3000 is new, which gives five rows rather than six.
        assertEquals(rows(5, 999, 1000, 2345, 3000), adder.getCachedSelectedRows());

        adder.clearSelectedRows();
        assertTrue(new ListCache(pageCache).getCachedSelectedRows().isEmpty());
    }

    @Test
    void countsArePerPageIdAndRemoved() {
        ListCache first = new ListCache(new PageCache("page-count-1"));
        ListCache second = new ListCache(new PageCache("page-count-2"));
        first.putDataCount(10);
        first.putBillDataCount(3);
        second.putDataCount(20);
        assertEquals(10, first.getDataCount());
        assertEquals(20, second.getDataCount());

        first.putDataCountImdediately(15);
        // A new PageCache with the same page id reads 15, so counts are found by page id and not
        // held by the cache object.
        assertEquals(15, new ListCache(new PageCache("page-count-1")).getDataCount());

        first.removeCountCache();
        assertEquals(0, first.getDataCount());
        assertEquals(0, first.getBillDataCount());
        // Removal resets both counts of page-count-1 to 0 and leaves page-count-2 at 20.
        assertEquals(20, second.getDataCount());
    }

    private static ListSelectedRowCollection rows(int... rowKeys) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (int rowKey : rowKeys) {
            // Each row's primary key is 1000 plus its row key, so row key 5 gives 1005.
            ListSelectedRow row = new ListSelectedRow(1000L + rowKey);
            row.setRowKey(rowKey);
            rows.add(row);
        }
        return rows;
    }
}
