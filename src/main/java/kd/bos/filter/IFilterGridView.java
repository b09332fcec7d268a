package kd.bos.filter;

import java.util.List;

/**
 * A view of a filter panel that holds filter columns (the common grid, the fast search grid, the
 * advanced scheme view).
 */
public interface IFilterGridView {

    /**
     * The filter columns of the view, in the order they are shown.
     */
    List<FilterColumn> getFilterColumns();
}
