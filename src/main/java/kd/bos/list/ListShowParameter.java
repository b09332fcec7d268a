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

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isLoadData() {
        return loadData;
    }

    public boolean isSqlQuery() {
        return sqlQuery;
    }

    public String getPageMode() {
        return pageMode;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }
}
