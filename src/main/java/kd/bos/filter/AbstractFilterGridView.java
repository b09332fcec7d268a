package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/**
 * A view of a filter panel whose items are filter columns. It keeps the dependencies between its
 * columns, keyed by the plain field name of the depending column.
 */
public abstract class AbstractFilterGridView extends Container implements IFilterGridView {

    private Map<String, List<DependField>> dependFieldMap = new HashMap<>();

    @Override
    public List<FilterColumn> getFilterColumns() {
        List<FilterColumn> filterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FilterColumn) {
                filterColumns.add((FilterColumn)item);
            }
        }
        return filterColumns;
    }

    /**
     * Rebuilds the dependencies: every base data column depends on the org columns of the org that
     * controls its base data. Org columns themselves depend on no org, so no column depends on
     * itself.
     */
    public void setDependFieldMap() {
        List<FilterColumn> filterColumns = getFilterColumns();
        // org property name => plain field names of the columns filtering that org
        Map<String, List<String>> orgFieldColumnsMap = new HashMap<>();
        for (FilterColumn filterColumn : filterColumns) {
            IDataEntityProperty orgProp = getOrgProp(filterColumn);
            if (orgProp != null) {
                orgFieldColumnsMap.computeIfAbsent(orgProp.getName(), k -> new ArrayList<>())
                    .add(filterColumn.getFieldName());
            }
        }
        Map<String, List<DependField>> newDependFieldMap = new HashMap<>();
        for (FilterColumn filterColumn : filterColumns) {
            filterColumn.setOrgFieldColumnsMap(orgFieldColumnsMap);
            if (getOrgProp(filterColumn) != null) {
                continue;
            }
            List<DependField> dependFields = filterColumn.getOrgDependField();
            if (!dependFields.isEmpty()) {
                newDependFieldMap.put(filterColumn.getFieldName(), dependFields);
            }
        }
        dependFieldMap = newDependFieldMap;
    }

    /**
     * The org property of an entity column on an org field, else null.
     */
    private static IDataEntityProperty getOrgProp(FilterColumn filterColumn) {
        if (!filterColumn.isEntityField()) {
            return null;
        }
        IDataEntityProperty latestParent = filterColumn.getLatestParent();
        return latestParent instanceof OrgProp ? latestParent : null;
    }

    public Map<String, List<DependField>> getDependFieldMap() {
        return dependFieldMap;
    }

    /**
     * The default rows of the columns that have default values, each column bound to the entity
     * type first.
     */
    public static List<Map<String, List<Object>>> getFilterValues(List<FilterColumn> filterColumns,
        MainEntityType entityType) {
        return getDefaultRows(filterColumns, entityType, FilterColumn::getDefaultFilter);
    }

    /**
     * As getFilterValues, virtual columns included.
     */
    public static List<Map<String, List<Object>>> getDefaultFilterValuesWithVirtural(
        List<FilterColumn> filterColumns, MainEntityType entityType) {
        return getDefaultRows(filterColumns, entityType, FilterColumn::getDefaultFilterWithVirtural);
    }

    private static List<Map<String, List<Object>>> getDefaultRows(List<FilterColumn> filterColumns,
        MainEntityType entityType, Function<FilterColumn, Map<String, List<Object>>> defaultRow) {
        List<Map<String, List<Object>>> filterValues = new ArrayList<>();
        for (FilterColumn filterColumn : filterColumns) {
            filterColumn.setEntityType(entityType);
            Map<String, List<Object>> defaultFilter = defaultRow.apply(filterColumn);
            if (defaultFilter != null) {
                filterValues.add(defaultFilter);
            }
        }
        return filterValues;
    }
}
