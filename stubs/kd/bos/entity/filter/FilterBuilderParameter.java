// Stand-in of the host framework (plain, in memory): what FilterBuilder builds a filter from.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;

public class FilterBuilderParameter {

    private final MainEntityType entityType;

    private final FilterCondition filterCondition;

    private IFilterValueSetter filterValueSetter;

    private boolean needParseBaseDataIds;

    public FilterBuilderParameter(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public IFilterValueSetter getFilterValueSetter() {
        return filterValueSetter;
    }

    public FilterBuilderParameter setFilterValueSetter(IFilterValueSetter filterValueSetter) {
        this.filterValueSetter = filterValueSetter;
        return this;
    }

    /** Whether values of base data fields are ids to give the referenced key type. */
    public boolean isNeedParseBaseDataIds() {
        return needParseBaseDataIds;
    }

    public FilterBuilderParameter setNeedParseBaseDataIds(boolean needParseBaseDataIds) {
        this.needParseBaseDataIds = needParseBaseDataIds;
        return this;
    }
}
