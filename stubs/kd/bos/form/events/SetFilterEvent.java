// Stand-in of the host framework (plain, in memory): the filters and order of a list query, open to plugins before the query runs.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<QFilter> qFilters;

    private final transient List<QFilter> customQFilters = new ArrayList<>();

    private String orderBy;

    private transient QFilter mainOrgQFilter;

    private transient QFilter specialDataPermQFilter;

    private transient List<QFilter> dataPermQFilters = new ArrayList<>();

    private transient List<QFilter> basedataCoreQFilters = new ArrayList<>();

    /**
     * @param qFilters the list's own filters; the event keeps and hands out this list, so
     *        plugins add to it
     */
    public SetFilterEvent(Object source, List<QFilter> qFilters, String orderBy) {
        super(source);
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
        this.orderBy = orderBy;
    }

    /**
     * The list's own filters, live.
     */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /**
     * The filters plugins add of their own, live; empty at first.
     */
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public QFilter getSpecialDataPermQFilter() {
        return specialDataPermQFilter;
    }

    public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
        this.specialDataPermQFilter = specialDataPermQFilter;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    /**
     * A null list counts as none.
     */
    public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
        this.dataPermQFilters = dataPermQFilters == null ? new ArrayList<>() : dataPermQFilters;
    }

    public List<QFilter> getBasedataCoreQFilters() {
        return basedataCoreQFilters;
    }

    /**
     * A null list counts as none.
     */
    public void setBasedataCoreQFilters(List<QFilter> basedataCoreQFilters) {
        this.basedataCoreQFilters = basedataCoreQFilters == null ? new ArrayList<>() : basedataCoreQFilters;
    }

    /**
     * Every filter the query must meet, in a new list: the list's own, the custom ones, the main
     * org filter, the special and the other data permission filters, and the base data core
     * filters. Nulls are left out.
     */
    public List<QFilter> getMergeQFilters() {
        List<QFilter> merged = new ArrayList<>();
        addAll(merged, qFilters);
        addAll(merged, customQFilters);
        add(merged, mainOrgQFilter);
        add(merged, specialDataPermQFilter);
        addAll(merged, dataPermQFilters);
        addAll(merged, basedataCoreQFilters);
        return merged;
    }

    private static void addAll(List<QFilter> merged, List<QFilter> filters) {
        for (QFilter filter : filters) {
            add(merged, filter);
        }
    }

    private static void add(List<QFilter> merged, QFilter filter) {
        if (filter != null) {
            merged.add(filter);
        }
    }
}
