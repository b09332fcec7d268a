package kd.bos.filter;

/**
 * A filter control that keeps the filter values last applied, so the panel can show them again on
 * the next request.
 */
public interface IFilterControlCache {

    void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues);
}
