/*
 * What a list form is opened with: on top of the ordinary show parameter, the filter the opener
 * puts on the list, whether rows may be multi-selected, whether data is loaded at all, whether the
 * list queries through SQL, the page mode and the user's list options.
 */
package kd.bos.list;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    /**
     * Never null, so callers can read its QFilters straight away.
     */
    private FilterParameter listFilterParameter = new FilterParameter();

    private boolean multiSelect = true;

    private boolean loadData = true;

    private boolean sqlQuery;

    /**
     * The name of a PageMode constant; the ordinary pager unless the opener chooses another.
     */
    private String pageMode = PageMode.Default.name();

    private ListUserOption listUserOption;

    public ListShowParameter() {
    }

    public FilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /**
     * A null filter leaves an empty one in place.
     */
    public void setListFilterParameter(FilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter != null ? listFilterParameter : new FilterParameter();
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isLoadData() {
        return loadData;
    }

    public void setLoadData(boolean loadData) {
        this.loadData = loadData;
    }

    public boolean isSqlQuery() {
        return sqlQuery;
    }

    public void setSqlQuery(boolean sqlQuery) {
        this.sqlQuery = sqlQuery;
    }

    public String getPageMode() {
        return pageMode;
    }

    /**
     * A null mode falls back to the ordinary pager.
     */
    public void setPageMode(String pageMode) {
        this.pageMode = pageMode != null ? pageMode : PageMode.Default.name();
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }
}
