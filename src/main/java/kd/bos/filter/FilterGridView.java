package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The common filter grid of a filter panel.
 */
public class FilterGridView extends AbstractFilterGridView {

    /**
     * The columns the common panel shows: blacklisted columns never; org columns hidden in
     * single-org mode only when containsHidden is true.
     */
    public List<FilterColumn> getShowFilterColumns(boolean containsHidden) {
        List<FilterColumn> showFilterColumns = new ArrayList<>();
        for (FilterColumn filterColumn : getFilterColumns()) {
            if (filterColumn.isBlackField() || (!containsHidden && filterColumn.isNeedHideOrg())) {
                continue;
            }
            showFilterColumns.add(filterColumn);
        }
        return showFilterColumns;
    }
}
