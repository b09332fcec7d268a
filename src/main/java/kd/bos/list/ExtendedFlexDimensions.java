/*
 * The extra dimensions of one flex field that the list shows as well: the filter fields through
 * which the list header filters and sorts by a dimension, and the listeners that add the dimension
 * fields to the row type the list query returns. Whoever sets up the list context fills both.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.filter.FilterField;

public class ExtendedFlexDimensions {

    private final Map<String, FilterField> filterFields = new LinkedHashMap<>();

    private final List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<>();

    /**
     * The live map of dimension filter fields, keyed by dimension field key.
     */
    public Map<String, FilterField> getFilterFields() {
        return filterFields;
    }

    /**
     * The live list of listeners.
     */
    public List<IRegisterPropertyListener> getRegisterPropertyListeners() {
        return registerPropertyListeners;
    }
}
