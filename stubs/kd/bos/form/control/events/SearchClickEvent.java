// Stand-in of the host framework (plain, in memory): a filter panel searches; carries the rows sent, the filter model and the
// query parameters built from the rows.
package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

public class SearchClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Map<String, List<Map<String, List<Object>>>> filterValues;

    private final String entryEntity;

    private final transient IFilterModel filterModel;

    private final transient FilterParameter filterParameter;

    private final transient Map<String, List<Object>> currentCommonFilter;

    private final transient List<QFilter> fastQFilters;

    private transient List<Map<String, List<Object>>> defaultCommonFilters = new ArrayList<>();

    /**
     * @param filterValues the rows by filter key ("fastfilter", "customfilter", "schemefilter"); listeners may change them
     * @param currentCommonFilter the common row being edited, or null
     */
    public SearchClickEvent(Object source, Map<String, List<Map<String, List<Object>>>> filterValues, String entryEntity,
            IFilterModel filterModel, FilterParameter filterParameter, Map<String, List<Object>> currentCommonFilter,
            List<QFilter> fastQFilters) {
        super(source);
        this.filterValues = filterValues;
        this.entryEntity = entryEntity;
        this.filterModel = filterModel;
        this.filterParameter = filterParameter;
        this.currentCommonFilter = currentCommonFilter;
        this.fastQFilters = fastQFilters;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }

    public String getEntryEntity() {
        return entryEntity;
    }

    public IFilterModel getFilterModel() {
        return filterModel;
    }

    /** The client query parameter built from the rows. */
    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public List<QFilter> getFastQFilters() {
        return fastQFilters;
    }

    /** The default rows of the common columns. */
    public List<Map<String, List<Object>>> getDefaultCommonFilters() {
        return defaultCommonFilters;
    }

    public void setDefaultCommonFilters(List<Map<String, List<Object>>> defaultCommonFilters) {
        this.defaultCommonFilters = defaultCommonFilters;
    }
}
