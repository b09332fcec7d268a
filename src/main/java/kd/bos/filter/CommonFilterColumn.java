package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;

/**
 * A column of the common filter grid. Besides the plain column it keeps the drop-down items it
 * offers (for a user column: the users listed on top), the QFilters plugins attached for its
 * base data picker, and a constant default value taken from a row that carries a compare type.
 */
public class CommonFilterColumn extends FilterColumn {

    private final List<ComboItem> comboItems = new ArrayList<>();

    /**
     * Primary keys of the base data listed on top of the drop-down (recently used ones).
     */
    private final List<Object> topPkList = new ArrayList<>();

    private final List<QFilter> pluginInitQFilters = new ArrayList<>();

    private final List<Object> constantDefaultValue = new ArrayList<>();

    /**
     * The live list of drop-down items.
     */
    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void clearTopPkList() {
        topPkList.clear();
    }

    /**
     * The live list of QFilters plugins attached; they go to the column's base data picker.
     */
    public List<QFilter> getPluginInitQFilters() {
        return pluginInitQFilters;
    }

    /**
     * Keeps a copy of the values; null clears them.
     */
    public void setConstantDefaultValue(List<Object> values) {
        List<Object> copy = values == null ? new ArrayList<>() : new ArrayList<>(values);
        constantDefaultValue.clear();
        constantDefaultValue.addAll(copy);
    }
}
