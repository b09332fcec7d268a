package kd.bos.filter;

import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.ListCache;

/**
 * The filter panel of a list page. Its items are the filter views (common grid, fast search grid,
 * advanced scheme view); what the panel applies is kept in the list's cache.
 */
public class FilterContainer extends Container implements IFilterControlCache {

    /**
     * Filter modes kept in the list cache: the common grid, or the advanced scheme view.
     */
    static final int COMMON_FILTER_MODE = 0;

    static final int SCHEME_FILTER_MODE = 1;

    private ListCache listCache;

    /**
     * The cache of the list the panel filters.
     */
    public void setListCache(ListCache listCache) {
        this.listCache = listCache;
    }

    /**
     * Keeps the main org ids the search is limited to for the list.
     */
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        listCache.setSelectedMainOrgIds(selectedMainOrgIds);
    }

    /**
     * Marks the view the panel filters with as the active filter mode.
     */
    public void setFilterMode(Control filterView) {
        listCache.setFilterMode(filterView instanceof SchemeFilterView ? SCHEME_FILTER_MODE : COMMON_FILTER_MODE);
    }

    @Override
    public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
        listCache.setCachedFilterValues(cachedFilterValues);
    }
}
