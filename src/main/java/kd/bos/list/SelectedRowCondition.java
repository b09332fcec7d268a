/*
 * A condition an opener sets on a list to preselect rows: the rows whose field (for example a base
 * data field) holds one of the given values are selected when the list first loads.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectedRowCondition {

    private final String fieldName;

    /**
     * The distinct values, in the order given.
     */
    private final Set<Object> filterValues;

    public SelectedRowCondition(String fieldName, Collection<?> values) {
        this.fieldName = fieldName;
        this.filterValues = values == null ? new LinkedHashSet<>() : new LinkedHashSet<>(values);
    }

    public String getFieldName() {
        return fieldName;
    }

    public Collection<Object> getFilterValues() {
        return Collections.unmodifiableSet(filterValues);
    }

    /**
     * The values as a new list, for turning them into the field's key type.
     */
    public List<Object> getValues() {
        return new ArrayList<>(filterValues);
    }
}
