// Stand-in of the host framework (plain, in memory): the filter rows a filter control last applied: the fast search rows
// and the other rows by filter key.
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

public class ControlFilters {

    private final List<Map<String, List<Object>>> fastFilter;

    private final Map<String, List<Map<String, List<Object>>>> filter;

    public ControlFilters(List<Map<String, List<Object>>> fastFilter, Map<String, List<Map<String, List<Object>>>> filter) {
        this.fastFilter = fastFilter;
        this.filter = filter;
    }

    public List<Map<String, List<Object>>> getFastFilter() {
        return fastFilter;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilter() {
        return filter;
    }
}
