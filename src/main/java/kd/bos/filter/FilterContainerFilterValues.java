/*
 * The filter values a filter panel last applied: the fast-search rows, the other rows under their
 * filter key (for example "customfilter"), and the entry entity they were made for. The list cache
 * keeps them as JSON, so the panel can show the same values on the next request.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class FilterContainerFilterValues {

    private List<Map<String, List<Object>>> fastFilterValues = new ArrayList<>();

    private Map<String, List<Map<String, List<Object>>>> otherFilterValues = new LinkedHashMap<>();

    private String entryEntity;

    public FilterContainerFilterValues() {
    }

    public FilterContainerFilterValues(List<Map<String, List<Object>>> fastFilterValues, String filterKey,
            List<Map<String, List<Object>>> filterValues, String entryEntity) {
        this.fastFilterValues = fastFilterValues;
        this.otherFilterValues.put(filterKey, filterValues);
        this.entryEntity = entryEntity;
    }

    public List<Map<String, List<Object>>> getFastFilterValues() {
        return fastFilterValues;
    }

    public Map<String, List<Map<String, List<Object>>>> getOtherFilterValues() {
        return otherFilterValues;
    }

    public String getEntryEntity() {
        return entryEntity;
    }

    public String serialize() {
        return SerializationUtils.toJsonString(this);
    }

    public static FilterContainerFilterValues deSerialize(String json) {
        return SerializationUtils.fromJsonString(json, FilterContainerFilterValues.class);
    }
}
