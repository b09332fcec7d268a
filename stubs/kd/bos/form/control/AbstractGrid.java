// Stand-in of the host framework (plain, in memory): a grid control with its paging, scrolling, sorting and
// selection state, kept with the page between client round trips.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.BindingContext;
import kd.bos.form.StandInFormView;
import kd.bos.form.container.Container;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class AbstractGrid extends Container {

    /**
     * Rows per page set in the designer; the entry state's rows per page until one is set.
     */
    private int pageRow = 20;

    private boolean pagerChanged;

    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    /**
     * The key the client knows the grid's rows by; for a grid it is the control key.
     */
    public String getEntryKey() {
        return getKey();
    }

    /**
     * Created on first use and kept with the page under the entry key, so the grid control of the
     * page's next request finds it.
     */
    public GridState getEntryState() {
        GridState state = ((StandInFormView) view).getGridState(getEntryKey());
        state.defaultPageRows = pageRow;
        return state;
    }

    /**
     * Forgets the checked rows, the focus and every select-all flag. Paging, scrolling, sorting and
     * filters stay. Only the server state changes; the client is not told.
     */
    public void clearEntryState() {
        GridState state = getEntryState();
        state.selectRow(new int[0]);
        clearEntryStateWithoutSelectRows();
    }

    /**
     * As clearEntryState, but the checked rows stay.
     */
    public void clearEntryStateWithoutSelectRows() {
        GridState state = getEntryState();
        state.setFocusRow(-1);
        state.setSelectAllRows(false);
        state.setHasAllRows(false);
        state.setSelectPageAllRows(false);
    }

    /**
     * Marks that the pager moved during this round trip; the next postBack clears the mark.
     */
    public void firePagerClick(int pageIndex, int pageRows) {
        pagerChanged = true;
    }

    public boolean isPagerChanged() {
        return pagerChanged;
    }

    /**
     * Sends the grid's paging state to the client, so its pager shows the bound page.
     */
    public void bindData(BindingContext bindingContext) {
        GridState state = getEntryState();
        Map<String, Object> pager = new LinkedHashMap<>();
        pager.put("pageindex", state.getCurrentPageIndex());
        pager.put("pagerows", state.getPageRows());
        clientViewProxy.setEntryProperty(getEntryKey(), "pager", pager);
    }

    /**
     * The client holds {@code rows} rows and asks for the page after them: the page index moves
     * there and the rows of getAppendRows are appended on the client.
     */
    public void setNextpageData(int rows) {
        GridState state = getEntryState();
        int pageRows = state.getPageRows();
        state.setCurrentPageIndex(pageRows > 0 ? rows / pageRows + 1 : 1);
        clientViewProxy.invokeControlMethod(getEntryKey(), "appendRows", getAppendRows());
    }

    /**
     * The rows to append for the current page; a plain grid has none.
     */
    protected List<Object> getAppendRows() {
        return new ArrayList<>(0);
    }

    /**
     * Takes the grid state the client posts (a map of state keys to values) into the entry state,
     * and starts a new round trip.
     */
    @SuppressWarnings("unchecked")
    public void postBack(Object value) {
        pagerChanged = false;
        if (value instanceof Map) {
            GridState state = getEntryState();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                state.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void selectRows(int[] rowIndex, int focusRowIndex) {
        selectRows(rowIndex, focusRowIndex, false);
    }

    /**
     * Stores the checked rows and the focus, and sends them to the client with the selected-rows
     * count.
     */
    protected void selectRows(int[] rowIndex, int focusRowIndex, boolean forceRefocus) {
        GridState state = getEntryState();
        state.selectRow(rowIndex);
        state.setFocusRow(focusRowIndex);
        clientViewProxy.invokeControlMethod(getEntryKey(), "selectRows", rowIndex, focusRowIndex, forceRefocus,
                getSelectedRowsCount(rowIndex.length));
    }

    /**
     * The count shown for the selection; a plain grid counts the checked rows it is given.
     */
    protected int getSelectedRowsCount(int selectedRowsCount) {
        return selectedRowsCount;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    /**
     * A click on a hyperlink cell: every listener gets the event createHyperLinkClickEvent builds.
     */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent event = createHyperLinkClickEvent(fieldName, rowIndex);
        for (HyperLinkClickListener listener : hyperLinkClickListeners) {
            listener.hyperLinkClick(event);
        }
    }

    protected HyperLinkClickEvent createHyperLinkClickEvent(String fieldName, int rowIndex) {
        return new HyperLinkClickEvent(this, fieldName, rowIndex);
    }

    /**
     * The grid's state as named values; the typed accessors read and write the same map, so a
     * value the client posts under a state key is read back by its accessor.
     */
    public static class GridState {

        private final Map<String, Object> values = new LinkedHashMap<>();

        int defaultPageRows;

        public Object get(String name) {
            return values.get(name);
        }

        public void put(String name, Object value) {
            values.put(name, value);
        }

        public int getCurrentPageIndex() {
            return intValue("currentPageIndex", 1);
        }

        public void setCurrentPageIndex(int currentPageIndex) {
            values.put("currentPageIndex", currentPageIndex);
        }

        /**
         * The rows per page, the grid's designer setting until one is set.
         */
        public Integer getPageRows() {
            return intValue("pageRows", defaultPageRows);
        }

        public void setPageRows(int pageRows) {
            values.put("pageRows", pageRows);
        }

        public int getScrollStart() {
            return intValue("scrollStart", 0);
        }

        public void setScrollStart(int scrollStart) {
            values.put("scrollStart", scrollStart);
        }

        public int getScrollLimit() {
            return intValue("scrollLimit", 0);
        }

        public void setScrollLimit(int scrollLimit) {
            values.put("scrollLimit", scrollLimit);
        }

        /**
         * Null until set.
         */
        public Boolean isScrollLoad() {
            Object value = values.get("scrollLoad");
            return value == null ? null : Boolean.valueOf(value.toString());
        }

        public void setScrollLoad(Boolean scrollLoad) {
            values.put("scrollLoad", scrollLoad);
        }

        /**
         * Null until set.
         */
        public Integer getMaxPageSize() {
            Object value = values.get("maxPageSize");
            return value == null ? null : toInt(value);
        }

        public void setMaxPageSize(Integer maxPageSize) {
            values.put("maxPageSize", maxPageSize);
        }

        public String getSortInfo() {
            return (String) values.get("sortInfo");
        }

        public void setSortInfo(String sortInfo) {
            values.put("sortInfo", sortInfo);
        }

        /**
         * The column filter as base64 text.
         */
        public String getColumnQFilter() {
            return (String) values.get("columnQFilter");
        }

        public void setColumnQFilter(String columnQFilter) {
            values.put("columnQFilter", columnQFilter);
        }

        public boolean isKeepPageData() {
            return booleanValue("keepPageData");
        }

        public String getOldCondition() {
            return (String) values.get("oldCondition");
        }

        public int[] getSelRows() {
            Object value = values.get("selRows");
            if (value instanceof int[]) {
                return ((int[]) value).clone();
            }
            if (value instanceof Collection) {
                return ((Collection<?>) value).stream().mapToInt(GridState::toInt).toArray();
            }
            return new int[0];
        }

        public void selectRow(int[] rows) {
            values.put("selRows", rows.clone());
        }

        public int getFocusRow() {
            return intValue("focusRow", -1);
        }

        public void setFocusRow(int focusRow) {
            values.put("focusRow", focusRow);
        }

        public boolean isSelectAllRows() {
            return booleanValue("selectAllRows");
        }

        public void setSelectAllRows(boolean selectAllRows) {
            values.put("selectAllRows", selectAllRows);
        }

        public boolean isHasAllRows() {
            return booleanValue("hasAllRows");
        }

        public void setHasAllRows(boolean hasAllRows) {
            values.put("hasAllRows", hasAllRows);
        }

        public void setSelectPageAllRows(boolean selectPageAllRows) {
            values.put("selectPageAllRows", selectPageAllRows);
        }

        private int intValue(String name, int defaultValue) {
            Object value = values.get(name);
            return value == null ? defaultValue : toInt(value);
        }

        private boolean booleanValue(String name) {
            Object value = values.get(name);
            return value != null && Boolean.parseBoolean(value.toString());
        }

        private static int toInt(Object value) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        }
    }
}
