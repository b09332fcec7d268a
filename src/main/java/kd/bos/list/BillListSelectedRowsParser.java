/*
 * Keeps a list's selection in the list cache in step with what the user and the plugins do. The
 * cache holds four row sets: S, every selected row (all pages); P, the selected rows of the page
 * shown; N, the rows unchecked while the header select-all is on; A, rows appended by loading
 * more. R is the rows of the page shown. Rows are matched by their identity: the primary key in
 * merged-row mode, their keyString otherwise; the row key only says where a row is on the page.
 * Every change builds new collections and writes them whole, because the cache hands out the
 * collections it holds and the list keeps references to them. The grid state's checked indexes
 * follow the selection of the page shown. A parser is built for each call and keeps nothing.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid.GridState;

final class BillListSelectedRowsParser {

    /**
     * Page cache entry (after the control key) listing the keyStrings of the rows preset by the show
     * parameter that have joined the selection, so rows the user unchecks later are not selected
     * again while rows preset later still join.
     */
    private static final String PRESET_SELECTED_KEY = "_presetselected";

    private final ListCache listCache;

    private final BillListSelection billListSelection;

    private final boolean isMergeRow;

    private final boolean isMultiSelect;

    /**
     * True during a full bind, when the page rows were queried afresh.
     */
    private final boolean clearPageRowCache;

    private final BillList billList;

    /**
     * The field of the last click; "__selectByCheckBox__" is the check box.
     */
    private String clickFieldKey;

    BillListSelectedRowsParser(ListCache listCache, BillListSelection billListSelection, boolean isMergeRow,
            boolean isMultiSelect, boolean clearPageRowCache, BillList billList) {
        this.listCache = listCache;
        this.billListSelection = billListSelection;
        this.isMergeRow = isMergeRow;
        this.isMultiSelect = isMultiSelect;
        this.clearPageRowCache = clearPageRowCache;
        this.billList = billList;
    }

    void setClickFieldKey(String clickFieldKey) {
        this.clickFieldKey = clickFieldKey;
    }

    /**
     * One row per queried row, in order, with its keys read from the key fields. The row key is
     * the row's index on the page; in 10000-row scroll loading a later segment starts at the
     * scroll start, so the segments of one page do not share row keys.
     */
    ListSelectedRowCollection getAllListSelectedRow(DynamicObjectCollection queryRows) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        if (queryRows == null) {
            return rows;
        }
        Map<String, String> keyFields = listCache.getCachedListKeyFields();
        if (keyFields.isEmpty()) {
            keyFields = EntityTypeUtil.getKeyFields((MainEntityType) billList.getEntityType());
        }
        GridState entryState = billList.getEntryState();
        int rowKey = billList.isPC1WPageRows(entryState) && entryState.getScrollStart() > 0 ? entryState.getScrollStart() : 0;
        for (DynamicObject queryRow : queryRows) {
            rows.add(billListSelection.createRow(field -> fieldValue(queryRow, field), keyFields, rowKey++));
        }
        return rows;
    }

    /**
     * After the page rows were loaded: works out which of them are selected (not unchecked while
     * select-all is on, else in S, else newly preset by the show parameter), makes them
     * the page selection P, puts them into S under their page row keys, and checks them on the
     * grid. Returns S. While select-all has not loaded its rows, S is left for that load.
     */
    ListSelectedRowCollection restoreSelection(ListSelectedRowCollection pageRows, boolean isRollLoading) {
        GridState entryState = billList.getEntryState();
        ListSelectedRowCollection selected = listCache.getCachedSelectedRows();
        ListSelectedRowCollection presets = takePresetRows();
        RowMatcher presetMatcher = new RowMatcher(presets);
        RowMatcher selectedMatcher = new RowMatcher(selected);
        Set<String> notSelectedKeys = keys(listCache.getCachedNotSelectedRows());

        ListSelectedRowCollection pageSelected = new ListSelectedRowCollection();
        for (ListSelectedRow row : pageRows) {
            boolean isSelected = entryState.isSelectAllRows() ? !notSelectedKeys.contains(key(row)) : selectedMatcher.matches(row);
            if (isSelected || presetMatcher.matches(row)) {
                pageSelected.add(row);
            }
        }

        ListSelectedRowCollection newSelected = selected;
        if (!isSelectAllNotLoaded(entryState)) {
            newSelected = putPageRows(selected, pageSelected);
            RowMatcher newMatcher = new RowMatcher(newSelected);
            for (ListSelectedRow preset : presets) {
                if (!newMatcher.matches(preset)) {
                    newSelected.add(preset);
                    newMatcher.add(preset);
                }
            }
            putSelected(selected, newSelected);
        }

        ListSelectedRowCollection newPageSelected = pageSelected;
        if (isRollLoading && !clearPageRowCache) {
            Set<String> loadedKeys = keys(pageRows);
            newPageSelected = filter(listCache.getCurrentCachedSelectedRows(), row -> !loadedKeys.contains(key(row)));
            newPageSelected.addAll(pageSelected);
        }
        listCache.putCurrentCachedSelectedRows(newPageSelected);

        billList.setSelectedRowCollection(newSelected);
        int[] checkedIndexes = rowKeys(pageSelected);
        if (checkedIndexes.length > 0) {
            billList.selectRows(checkedIndexes);
        } else {
            entryState.selectRow(new int[0]);
        }
        return newSelected;
    }

    /**
     * Before the selection is read: puts into S the rows checked on the grid of the page shown
     * that S lacks (checked through selectRows by a plugin or the host), added or, single-select,
     * when S is empty; then makes P the rows of S on the page. Nothing to do while select-all has not
     * loaded its rows; nothing is written when nothing changes.
     */
    void loadNotExistsSelectedRows() {
        GridState entryState = billList.getEntryState();
        if (isSelectAllNotLoaded(entryState)) {
            return;
        }
        ListSelectedRowCollection selected = listCache.getCachedSelectedRows();
        Set<String> selectedKeys = keys(selected);
        ListSelectedRowCollection pageRows = billList.getCurrentListAllRowCollection();
        ListSelectedRowCollection missing = new ListSelectedRowCollection();
        for (int checkedIndex : entryState.getSelRows()) {
            ListSelectedRow row = BillListSelection.findByRowKey(pageRows, checkedIndex);
            if (row != null && selectedKeys.add(key(row))) {
                missing.add(row);
            }
        }
        ListSelectedRowCollection newSelected = selected;
        // Single-select: the row S holds was chosen last; a check the grid still shows is older.
        if (!missing.isEmpty() && (isMultiSelect || selected.isEmpty())) {
            newSelected = isMultiSelect ? union(selected, missing) : copy(missing);
            listCache.putCachedSelectedRows(newSelected);
        }
        // P: the rows of S on the page, with the rows of earlier loads kept when rows load by
        // scrolling.
        Set<String> pageKeys = keys(pageRows);
        ListSelectedRowCollection pageSelected = listCache.getCurrentCachedSelectedRows();
        RowMatcher matcher = new RowMatcher(newSelected);
        ListSelectedRowCollection newPageSelected = filter(pageSelected, row -> !pageKeys.contains(key(row)));
        newPageSelected.addAll(filter(pageRows, matcher::matches));
        putIfChanged(pageSelected, newPageSelected, listCache::putCurrentCachedSelectedRows);
    }

    /**
     * S becomes (S plus add) less remove, or add alone in single-select; P becomes the part of S
     * on the page when the page's rows are given, else P less remove. Removed rows also leave A,
     * are unchecked on the grid, and while select-all is on count as unchecked. Returns the new S,
     * which the cache then holds; with nothing to add or remove S is returned as it is.
     */
    ListSelectedRowCollection initSelectedRows(ListSelectedRowCollection add, ListSelectedRowCollection pageAllRows,
            ListSelectedRowCollection remove) {
        ListSelectedRowCollection selected = listCache.getCachedSelectedRows();
        if (add.isEmpty() && pageAllRows == null && remove == null) {
            return selected;
        }
        Set<String> removeKeys = remove == null ? new HashSet<>() : keys(remove);
        ListSelectedRowCollection base = !isMultiSelect && !add.isEmpty() ? add : union(selected, add);
        ListSelectedRowCollection newSelected = filter(base, row -> !removeKeys.contains(key(row)));

        ListSelectedRowCollection newPageSelected;
        if (pageAllRows != null) {
            Set<String> newSelectedKeys = keys(newSelected);
            newPageSelected = filter(pageAllRows, row -> newSelectedKeys.contains(key(row)));
        } else {
            newPageSelected = filter(listCache.getCurrentCachedSelectedRows(), row -> !removeKeys.contains(key(row)));
        }
        if (remove != null) {
            ListSelectedRowCollection appended = listCache.getAppendCachedSelectedRows();
            putIfChanged(appended, filter(appended, row -> !removeKeys.contains(key(row))), listCache::putAppendCachedSelectedRows);
            if (billList.getEntryState().isSelectAllRows()) {
                listCache.putCachedNotSelectedRows(union(listCache.getCachedNotSelectedRows(), remove));
            }
            uncheck(removeKeys);
        }
        putSelected(selected, newSelected);
        putIfChanged(listCache.getCurrentCachedSelectedRows(), newPageSelected, listCache::putCurrentCachedSelectedRows);
        return listCache.getCachedSelectedRows();
    }

    /**
     * Takes in the rows the client has checked on the page shown: page rows not checked leave S,
     * checked ones join it, rows of other pages stay (single-select: the checked row replaces S).
     * Appended rows join unless unchecked here. P becomes the checked rows. While select-all is
     * on, the unchecked rows count as unchecked and the checked ones no longer. The callers save.
     */
    void cacheCurrentSelectedRows(ListSelectedRowCollection cachedSelectedRows, ListSelectedRowCollection currentPageSelectedRows,
            ListSelectedRowCollection appendSelectedRows) {
        GridState entryState = billList.getEntryState();
        ListSelectedRowCollection pageRows = billList.getCurrentListAllRowCollection();
        Set<String> checkedKeys = keys(currentPageSelectedRows);
        ListSelectedRowCollection unchecked = filter(pageRows, row -> !checkedKeys.contains(key(row)));
        Set<String> uncheckedKeys = keys(unchecked);

        if (!isSelectAllNotLoaded(entryState)) {
            ListSelectedRowCollection newSelected;
            if (!isMultiSelect && !currentPageSelectedRows.isEmpty()) {
                newSelected = copy(currentPageSelectedRows);
            } else {
                newSelected = union(filter(cachedSelectedRows, row -> !uncheckedKeys.contains(key(row))), currentPageSelectedRows);
                if (appendSelectedRows != null) {
                    newSelected = union(newSelected, filter(appendSelectedRows, row -> !uncheckedKeys.contains(key(row))));
                }
            }
            putSelected(cachedSelectedRows, newSelected);
        }
        putIfChanged(listCache.getCurrentCachedSelectedRows(), copy(currentPageSelectedRows), listCache::putCurrentCachedSelectedRows);
        if (entryState.isSelectAllRows()) {
            ListSelectedRowCollection notSelected = listCache.getCachedNotSelectedRows();
            putIfChanged(notSelected, filter(union(notSelected, unchecked), row -> !checkedKeys.contains(key(row))),
                    listCache::putCachedNotSelectedRows);
        }
    }

    /**
     * Keeps in S, P and A only the rows the predicate keeps; while select-all is on the others
     * count as unchecked, including page rows the predicate drops. The dropped rows are unchecked
     * on the grid: by the given row keys when rows load by scrolling (the client's indexes over
     * all loaded rows), else by their row keys on the page.
     */
    void cacheScrolledSelection(Predicate<ListSelectedRow> keep, List<Integer> rowKeys, boolean isRollLoading) {
        ListSelectedRowCollection selected = listCache.getCachedSelectedRows();
        ListSelectedRowCollection pageSelected = listCache.getCurrentCachedSelectedRows();
        ListSelectedRowCollection appended = listCache.getAppendCachedSelectedRows();
        ListSelectedRowCollection pageRows = billList.getCurrentListAllRowCollection();

        ListSelectedRowCollection dropped = union(union(filter(selected, keep.negate()), filter(pageSelected, keep.negate())),
                filter(pageRows, keep.negate()));
        putSelected(selected, filter(selected, keep));
        putIfChanged(pageSelected, filter(pageSelected, keep), listCache::putCurrentCachedSelectedRows);
        putIfChanged(appended, filter(appended, keep), listCache::putAppendCachedSelectedRows);
        if (billList.getEntryState().isSelectAllRows() && !dropped.isEmpty()) {
            listCache.putCachedNotSelectedRows(union(listCache.getCachedNotSelectedRows(), dropped));
        }
        if (isRollLoading) {
            Set<Integer> uncheckIndexes = new HashSet<>(rowKeys);
            keepChecked(i -> !uncheckIndexes.contains(i));
        } else {
            uncheck(keys(dropped));
        }
    }

    /**
     * Keeps in S and P only the rows the predicate keeps (while select-all is on the others count
     * as unchecked) and returns the row keys of the page rows still selected, in page order; the
     * grid keeps only those checked.
     */
    List<Integer> cacheSelection(Predicate<ListSelectedRow> keep) {
        ListSelectedRowCollection selected = listCache.getCachedSelectedRows();
        ListSelectedRowCollection newSelected = filter(selected, keep);
        putSelected(selected, newSelected);
        ListSelectedRowCollection pageSelected = listCache.getCurrentCachedSelectedRows();
        putIfChanged(pageSelected, filter(pageSelected, keep), listCache::putCurrentCachedSelectedRows);
        ListSelectedRowCollection dropped = filter(selected, keep.negate());
        if (billList.getEntryState().isSelectAllRows() && !dropped.isEmpty()) {
            listCache.putCachedNotSelectedRows(union(listCache.getCachedNotSelectedRows(), dropped));
        }

        RowMatcher matcher = new RowMatcher(newSelected);
        Set<Integer> selectedRowKeys = new LinkedHashSet<>();
        for (ListSelectedRow row : billList.getCurrentListAllRowCollection()) {
            if (matcher.matches(row)) {
                selectedRowKeys.add(row.getRowKey());
            }
        }
        keepChecked(selectedRowKeys::contains);
        return new ArrayList<>(selectedRowKeys);
    }

    /**
     * The page row at the grid's focus when it is selected, else the first row of P, else null.
     */
    ListSelectedRow getCurrentSelectedRowInfo() {
        GridState entryState = billList.getEntryState();
        ListSelectedRow focused = entryState.getFocusRow() < 0 ? null
                : BillListSelection.findByRowKey(billList.getCurrentListAllRowCollection(), entryState.getFocusRow());
        if (focused != null) {
            boolean isSelected = entryState.isSelectAllRows() ? !keys(listCache.getCachedNotSelectedRows()).contains(key(focused))
                    : new RowMatcher(listCache.getCachedSelectedRows()).matches(focused);
            if (isSelected) {
                return focused;
            }
        }
        ListSelectedRowCollection pageSelected = listCache.getCurrentCachedSelectedRows();
        return pageSelected.isEmpty() ? null : pageSelected.get(0);
    }

    private String key(ListSelectedRow row) {
        return isMergeRow ? String.valueOf(row.getPrimaryKeyValue()) : row.keyString();
    }

    private Set<String> keys(ListSelectedRowCollection rows) {
        Set<String> keys = new HashSet<>();
        for (ListSelectedRow row : rows) {
            keys.add(key(row));
        }
        return keys;
    }

    private static ListSelectedRowCollection filter(ListSelectedRowCollection rows, Predicate<ListSelectedRow> keep) {
        ListSelectedRowCollection kept = new ListSelectedRowCollection();
        for (ListSelectedRow row : rows) {
            if (keep.test(row)) {
                kept.add(row);
            }
        }
        return kept;
    }

    private static ListSelectedRowCollection copy(ListSelectedRowCollection rows) {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(rows);
        return copy;
    }

    /**
     * The first rows in their order, then the second's rows they lack; where both hold a row, the
     * second's (with its row key) takes the first's place.
     */
    private ListSelectedRowCollection union(ListSelectedRowCollection first, ListSelectedRowCollection second) {
        Map<String, ListSelectedRow> secondRows = new LinkedHashMap<>();
        for (ListSelectedRow row : second) {
            secondRows.putIfAbsent(key(row), row);
        }
        ListSelectedRowCollection union = new ListSelectedRowCollection();
        Set<String> added = new HashSet<>();
        for (ListSelectedRow row : first) {
            String key = key(row);
            if (added.add(key)) {
                union.add(secondRows.getOrDefault(key, row));
            }
        }
        for (Map.Entry<String, ListSelectedRow> entry : secondRows.entrySet()) {
            if (added.add(entry.getKey())) {
                union.add(entry.getValue());
            }
        }
        return union;
    }

    /**
     * S with the selected page rows in place of the S rows they are (a row preset by its primary
     * key alone stands for every page row of that key), the other S rows kept, and the selected
     * page rows S lacked added after them.
     */
    private ListSelectedRowCollection putPageRows(ListSelectedRowCollection selected, ListSelectedRowCollection pageSelected) {
        Map<String, List<ListSelectedRow>> pageRowsByKey = new LinkedHashMap<>();
        Map<String, List<ListSelectedRow>> pageRowsByPrimaryKey = new LinkedHashMap<>();
        for (ListSelectedRow pageRow : pageSelected) {
            pageRowsByKey.computeIfAbsent(key(pageRow), k -> new ArrayList<>()).add(pageRow);
            pageRowsByPrimaryKey.computeIfAbsent(String.valueOf(pageRow.getPrimaryKeyValue()), k -> new ArrayList<>()).add(pageRow);
        }
        ListSelectedRowCollection newSelected = new ListSelectedRowCollection();
        Set<String> added = new HashSet<>();
        for (ListSelectedRow row : selected) {
            List<ListSelectedRow> pageRows = isBare(row) ? pageRowsByPrimaryKey.get(String.valueOf(row.getPrimaryKeyValue()))
                    : pageRowsByKey.get(key(row));
            if (pageRows == null) {
                pageRows = List.of(row);
            }
            for (ListSelectedRow newRow : pageRows) {
                if (added.add(newRow.keyString())) {
                    newSelected.add(newRow);
                }
            }
        }
        for (ListSelectedRow pageRow : pageSelected) {
            if (added.add(pageRow.keyString())) {
                newSelected.add(pageRow);
            }
        }
        return newSelected;
    }

    private void putSelected(ListSelectedRowCollection old, ListSelectedRowCollection rows) {
        putIfChanged(old, rows, listCache::putCachedSelectedRows);
    }

    /**
     * Writes the rows unless they are the old ones, row for row with the same row keys.
     */
    private static void putIfChanged(ListSelectedRowCollection old, ListSelectedRowCollection rows,
            Consumer<ListSelectedRowCollection> put) {
        boolean same = old.size() == rows.size();
        for (int i = 0; same && i < rows.size(); i++) {
            same = old.get(i).keyString().equals(rows.get(i).keyString()) && old.get(i).getRowKey() == rows.get(i).getRowKey();
        }
        if (!same) {
            put.accept(rows);
        }
    }

    /**
     * Unchecks on the grid the page rows with these keys.
     */
    private void uncheck(Set<String> removeKeys) {
        Set<Integer> uncheckIndexes = new HashSet<>();
        for (ListSelectedRow row : billList.getCurrentListAllRowCollection()) {
            if (removeKeys.contains(key(row))) {
                uncheckIndexes.add(row.getRowKey());
            }
        }
        if (!uncheckIndexes.isEmpty()) {
            keepChecked(i -> !uncheckIndexes.contains(i));
        }
    }

    /**
     * Keeps checked on the grid only the checked indexes the predicate keeps.
     */
    private void keepChecked(IntPredicate keep) {
        GridState entryState = billList.getEntryState();
        entryState.selectRow(Arrays.stream(entryState.getSelRows()).filter(keep).toArray());
    }

    private static int[] rowKeys(ListSelectedRowCollection rows) {
        return rows.stream().mapToInt(ListSelectedRow::getRowKey).distinct().toArray();
    }

    /**
     * Select-all is on but its rows are not loaded into S yet; the next getSelectedRows loads them.
     */
    private static boolean isSelectAllNotLoaded(GridState entryState) {
        return entryState.isSelectAllRows() && !entryState.isHasAllRows();
    }

    /**
     * The rows the show parameter preselects that have not joined the selection before; each joins
     * once.
     */
    private ListSelectedRowCollection takePresetRows() {
        IPageCache pageCache = listCache.getPageCache();
        String presetSelectedKey = billList.getKey() + PRESET_SELECTED_KEY;
        String taken = pageCache.get(presetSelectedKey);
        Set<String> takenKeys = new LinkedHashSet<>();
        if (taken != null) {
            takenKeys.addAll(SerializationUtils.fromJsonStringToList(taken, String.class));
        }
        ListSelectedRowCollection presets = filter(billList.getListShowParameterSelectedRows(), row -> takenKeys.add(row.keyString()));
        if (!presets.isEmpty()) {
            pageCache.put(presetSelectedKey, SerializationUtils.toJsonString(takenKeys));
        }
        return presets;
    }

    /**
     * A row known by its primary key alone.
     */
    private static boolean isBare(ListSelectedRow row) {
        return row.getEntryPrimaryKeyValue() == null && row.getSubEntryPrimaryKeyValue() == null;
    }

    /**
     * The value of a key field in a queried row; a row may name it with its dots turned into
     * underscores.
     */
    private static Object fieldValue(DynamicObject row, String fieldName) {
        Object value = row.get(fieldName);
        return value != null ? value : row.get(fieldName.replace('.', '_'));
    }

    /**
     * Tells whether a row is one of a set of rows: by its identity, or, for a set row known by its
     * primary key alone, by the primary key.
     */
    private final class RowMatcher {
        private final Set<String> keys = new HashSet<>();
        private final Set<String> barePrimaryKeys = new HashSet<>();

        RowMatcher(ListSelectedRowCollection rows) {
            for (ListSelectedRow row : rows) {
                add(row);
            }
        }

        void add(ListSelectedRow row) {
            keys.add(key(row));
            if (isBare(row)) {
                barePrimaryKeys.add(String.valueOf(row.getPrimaryKeyValue()));
            }
        }

        boolean matches(ListSelectedRow row) {
            return keys.contains(key(row)) || barePrimaryKeys.contains(String.valueOf(row.getPrimaryKeyValue()));
        }
    }
}
