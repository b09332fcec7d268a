// Stand-in of the host framework (plain, in memory): a base data controller may change the filter rows before a search;
// carries the live rows, the filter fields by name and the filter key the rows come from.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterField;

public class ModifyFilterValuesControllerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<Map<String, List<Object>>> filterValues;

    private final transient Map<String, FilterField> filterFields;

    private final String filterType;

    public ModifyFilterValuesControllerEvent(Object source, List<Map<String, List<Object>>> filterValues,
            Map<String, FilterField> filterFields, String filterType) {
        super(source);
        this.filterValues = filterValues;
        this.filterFields = filterFields;
        this.filterType = filterType;
    }

    /** The live rows; changes reach the search. */
    public List<Map<String, List<Object>>> getFilterValues() {
        return filterValues;
    }

    public Map<String, FilterField> getFilterFields() {
        return filterFields;
    }

    /** "customfilter" or "schemefilter". */
    public String getFilterType() {
        return filterType;
    }
}
