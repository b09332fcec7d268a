/*
 * Header-column filters and sorting of a bill list. The client posts a column's filter as rows of
 * {"FieldName": [column], "Compare": [compare type], "Value": [values...]} (optionally "Logic":
 * ["and"|"or"] joining a row to the one before); a row without a compare type keeps the rows whose
 * value is one of the values. The parser merges the post into the column filters held so far
 * (one ListColumnFilterCollection per column), and builds from them the query filters the list
 * reads from the grid state (base64 of the QFilter collection), plus the fields they select on and
 * the filtered fields the user may not read. Sorting by a header turns the column into an order-by
 * for the grid state.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid.GridState;
import kd.bos.form.control.Control;
import kd.bos.list.column.SortType;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.utils.DbTypeConverter;

public class BillListHeaderFilterParser {

    static final String FIELD_NAME = "FieldName";

    static final String COMPARE = "Compare";

    static final String VALUE = "Value";

    static final String LOGIC = "Logic";

    /**
     * The column filters by column name; parse and setAppendingListColumnFilters replace it.
     */
    private Map<String, ListColumnFilterCollection> appendingListColumnFilters;

    private final GridState entryState;

    private final List<Consumer<ListRowFilterEvent>> listRowFilterListeners;

    private final MainEntityType entityType;

    private final Map<String, List<CompareType>> fieldCompareTypeMap;

    /**
     * Finds the field of a column name, through the page's field key map.
     */
    private final HeaderFieldNameConverter converter;

    private final Map<String, ExtendedFlexDimensions> extendedFlexDimensionsList;

    private final String bizAppId;

    private final Long mainOrgId;

    private String currentFieldName;

    private boolean reset;

    private String sortColumnName;

    private SortType sortType;

    public BillListHeaderFilterParser(Map<String, ListColumnFilterCollection> appendingListColumnFilters, GridState entryState,
            List<Consumer<ListRowFilterEvent>> listRowFilterListeners, MainEntityType entityType,
            Map<String, List<CompareType>> fieldCompareTypeMap, Map<String, String> fieldKeyMap,
            Map<String, ExtendedFlexDimensions> extendedFlexDimensionsList, String bizAppId, Long mainOrgId) {
        this.appendingListColumnFilters = appendingListColumnFilters != null ? appendingListColumnFilters : new LinkedHashMap<>();
        this.entryState = entryState;
        this.listRowFilterListeners = listRowFilterListeners;
        this.entityType = entityType;
        this.fieldCompareTypeMap = fieldCompareTypeMap;
        this.converter = new HeaderFieldNameConverter(fieldKeyMap, entityType);
        this.extendedFlexDimensionsList = extendedFlexDimensionsList;
        this.bizAppId = bizAppId;
        this.mainOrgId = mainOrgId;
    }

    public BillListHeaderFilterParser(Map<String, ListColumnFilterCollection> appendingListColumnFilters, GridState entryState,
            List<Consumer<ListRowFilterEvent>> listRowFilterListeners, MainEntityType entityType,
            Map<String, List<CompareType>> fieldCompareTypeMap, Map<String, String> fieldKeyMap, String bizAppId, Long mainOrgId) {
        this(appendingListColumnFilters, entryState, listRowFilterListeners, entityType, fieldCompareTypeMap, fieldKeyMap, null,
                bizAppId, mainOrgId);
    }

    /**
     * Merges a posted header filter into the column filters and returns them all. The column of
     * the first row is the current field; a column whose rows carry no value (and no compare type
     * that needs none) is reset, that is, its filter is dropped. The row filter listeners are told
     * afterwards, with this parser as the source.
     */
    public Map<String, ListColumnFilterCollection> parse(List<Map<String, List<Object>>> filter) {
        Map<String, List<Map<String, List<Object>>>> rowsByField = new LinkedHashMap<>();
        for (Map<String, List<Object>> row : filter) {
            String fieldName = first(row.get(FIELD_NAME));
            if (StringUtils.isNotBlank(fieldName)) {
                rowsByField.computeIfAbsent(fieldName, k -> new ArrayList<>()).add(row);
            }
        }
        Map<String, ListColumnFilterCollection> columnFilters = new LinkedHashMap<>(appendingListColumnFilters);
        currentFieldName = null;
        reset = false;
        for (Map.Entry<String, List<Map<String, List<Object>>>> fieldRows : rowsByField.entrySet()) {
            boolean isReset = fieldRows.getValue().stream().noneMatch(BillListHeaderFilterParser::isEffective);
            if (currentFieldName == null) {
                currentFieldName = fieldRows.getKey();
                reset = isReset;
            }
            if (isReset) {
                columnFilters.remove(fieldRows.getKey());
            } else {
                ListColumnFilterCollection columnFilter = new ListColumnFilterCollection();
                columnFilter.setFieldName(fieldRows.getKey());
                columnFilter.setFilterRows(fieldRows.getValue());
                columnFilters.put(fieldRows.getKey(), columnFilter);
            }
        }
        appendingListColumnFilters = columnFilters;
        if (listRowFilterListeners != null) {
            ListRowFilterEvent event = new ListRowFilterEvent(this);
            for (Consumer<ListRowFilterEvent> listener : listRowFilterListeners) {
                listener.accept(event);
            }
        }
        return appendingListColumnFilters;
    }

    /**
     * The column the last post was about.
     */
    public String getCurrentFieldName() {
        return currentFieldName;
    }

    /**
     * True when the last post cleared the current column's filter.
     */
    public boolean isReset() {
        return reset;
    }

    public void setAppendingListColumnFilters(Map<String, ListColumnFilterCollection> appendingListColumnFilters) {
        this.appendingListColumnFilters = appendingListColumnFilters != null ? appendingListColumnFilters : new LinkedHashMap<>();
    }

    /**
     * Drops the filters of columns the grid view no longer shows and tells whether it dropped
     * any. With isFromCache (the filters come from the cache, not from a post of this request)
     * filters naming a field the entity no longer has are dropped as well.
     */
    public boolean removeQFilterByHiddenColumn(ListGridView listGridView, boolean isFromCache) {
        if (listGridView == null || appendingListColumnFilters.isEmpty()) {
            return false;
        }
        List<String> shownFieldKeys = new ArrayList<>();
        collectListFieldKeys(listGridView, shownFieldKeys);
        Map<String, FilterField> flexFilterFields = getFlexFilterFields(null);
        boolean removed = false;
        Map<String, ListColumnFilterCollection> columnFilters = new LinkedHashMap<>(appendingListColumnFilters);
        for (Iterator<String> names = columnFilters.keySet().iterator(); names.hasNext();) {
            String columnName = names.next();
            boolean hidden = findListFieldKey(shownFieldKeys, columnName) == null;
            if (hidden || isFromCache && converter.getColumnFilterField(columnName, flexFilterFields) == null) {
                names.remove();
                removed = true;
            }
        }
        appendingListColumnFilters = columnFilters;
        return removed;
    }

    /**
     * Builds the query filters of the column filters against the shown columns and the flex
     * filter fields, writes them to the grid state (none: cleared) and returns what else the list
     * needs to know about them.
     */
    public BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> getBuilderHeaderQFilters() {
        return (showListColumns, flexFilterFields) -> {
            HeaderFilterParameter headerFilterParameter = new HeaderFilterParameter();
            Map<String, FilterField> filterFields = getFlexFilterFields(flexFilterFields);
            Set<String> canNotReadFields = ListPermissionService.getCanNotReadFields(bizAppId, entityType.getName(), mainOrgId);
            List<QFilter> qFilters = new ArrayList<>();
            for (ListColumnFilterCollection columnFilter : appendingListColumnFilters.values()) {
                FilterField filterField = getColumnField(columnFilter.getFieldName(), showListColumns, filterFields);
                if (filterField == null) {
                    continue;
                }
                QFilter columnQFilter = null;
                for (Map<String, List<Object>> row : columnFilter.getFilterRows()) {
                    QFilter rowQFilter = buildRowQFilter(columnFilter.getFieldName(), filterField, row, headerFilterParameter);
                    if (rowQFilter == null) {
                        continue;
                    }
                    if (columnQFilter == null) {
                        columnQFilter = rowQFilter;
                    } else if ("or".equalsIgnoreCase(first(row.get(LOGIC)))) {
                        columnQFilter.or(rowQFilter);
                    } else {
                        columnQFilter.and(rowQFilter);
                    }
                }
                if (columnQFilter == null) {
                    continue;
                }
                qFilters.add(columnQFilter);
                headerFilterParameter.getSelectFields().add(filterField.getFullFieldName());
                IDataEntityProperty srcFieldProp = filterField.getSrcFieldProp();
                if (srcFieldProp != null && canNotReadFields.contains(srcFieldProp.getName())) {
                    headerFilterParameter.getCannotReadFilterNames().add(getCaption(srcFieldProp));
                }
            }
            entryState.setColumnQFilter(qFilters.isEmpty() ? null : SerializationUtils.serializeToBase64(qFilters));
            headerFilterParameter.setCheckFilterPermissionResult(
                    new CheckFilterPermissionResult(headerFilterParameter.getCannotReadFilterNames().isEmpty()));
            return headerFilterParameter;
        };
    }

    /**
     * Writes the header sort set on this parser (when it is applied, so setSortColumnName and
     * setSortType may come after) to the grid state as the order-by, unless the grid state's sort
     * was cleared since; a sort on a column no longer shown, or on a field that cannot be found, is
     * cleared.
     */
    public BiConsumer<List<IListColumn>, Map<String, FilterField>> getBuilderSort() {
        return (showListColumns, flexFilterFields) -> {
            if (sortColumnName == null || sortType == null || entryState.getSortInfo() == null) {
                return;
            }
            Map<String, FilterField> filterFields = getFlexFilterFields(flexFilterFields);
            FilterField sortField = converter.getColumnFilterField(sortColumnName, filterFields);
            boolean shown = showListColumns == null || sortField != null && showListColumns.stream()
                    .map(column -> getColumnField(column.getListFieldKey(), null, filterFields))
                    .anyMatch(field -> field != null && field.getFullFieldName().equals(sortField.getFullFieldName()));
            entryState.setSortInfo(sortField != null && shown
                    ? sortField.getFullFieldName() + " " + sortType.name().toLowerCase(Locale.ROOT) : null);
        };
    }

    /**
     * The sort of a column: its full field name and the order-by text with sortName ("asc" or
     * "desc"); for a column whose field cannot be found, the column name and no order-by.
     */
    public RowSortInfo getRowSortInfo(String columnName, String sortName) {
        FilterField filterField = converter.getColumnFilterField(columnName, getFlexFilterFields(null));
        if (filterField == null) {
            return new RowSortInfo(columnName, null);
        }
        return new RowSortInfo(filterField.getFullFieldName(), filterField.getFullFieldName() + " " + sortName);
    }

    public void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    /**
     * The QFilter of one posted row, or null for a row without values (or with a compare type the
     * field does not offer). Values are turned into the field's type.
     */
    private QFilter buildRowQFilter(String columnName, FilterField filterField, Map<String, List<Object>> row,
            HeaderFilterParameter headerFilterParameter) {
        String compare = first(row.get(COMPARE));
        List<Object> values = new ArrayList<>();
        if (row.get(VALUE) != null) {
            for (Object value : row.get(VALUE)) {
                if (value != null && !(value instanceof String && ((String) value).isEmpty())) {
                    values.add(toFieldType(filterField, value));
                }
            }
        }
        String fullFieldName = filterField.getFullFieldName();
        if (StringUtils.isBlank(compare)) {
            if (values.isEmpty()) {
                return null;
            }
            headerFilterParameter.getSelectFieldsWithNotCompare().add(fullFieldName);
            return new QFilter(fullFieldName, "in", values.toArray());
        }
        String op = compare.trim().toLowerCase(Locale.ROOT);
        if (!isOffered(columnName, filterField, op)) {
            return null;
        }
        if (op.startsWith("is ")) {
            return new QFilter(fullFieldName, op, null);
        }
        if (values.isEmpty()) {
            return null;
        }
        if (op.endsWith("in")) {
            return new QFilter(fullFieldName, op, values.toArray());
        }
        Object value = values.get(0);
        if (op.endsWith("like") && !String.valueOf(value).contains("%")) {
            value = "%" + value + "%";
        }
        return new QFilter(fullFieldName, op, value);
    }

    /**
     * A compare type is offered unless the field's compare types are set for the page and do not
     * hold it.
     */
    private boolean isOffered(String columnName, FilterField filterField, String op) {
        if (fieldCompareTypeMap == null) {
            return true;
        }
        List<CompareType> compareTypes = fieldCompareTypeMap.get(columnName);
        if (compareTypes == null) {
            compareTypes = fieldCompareTypeMap.get(filterField.getFullFieldName());
        }
        return compareTypes == null || compareTypes.stream().anyMatch(t -> t.getId() != null && op.equalsIgnoreCase(t.getId().trim()));
    }

    /**
     * The field of a column: by the list field key of the shown column it names (the client turns
     * dots into underscores), else by the column name itself.
     */
    private FilterField getColumnField(String columnName, List<IListColumn> showListColumns, Map<String, FilterField> filterFields) {
        String fieldName = columnName;
        if (showListColumns != null) {
            List<String> listFieldKeys = new ArrayList<>();
            for (IListColumn column : showListColumns) {
                listFieldKeys.add(column.getListFieldKey());
            }
            String listFieldKey = findListFieldKey(listFieldKeys, columnName);
            if (listFieldKey != null) {
                fieldName = listFieldKey;
            }
        }
        return converter.getColumnFilterField(fieldName, filterFields);
    }

    /**
     * The flex dimension filter fields of the page, with the given ones over them.
     */
    private Map<String, FilterField> getFlexFilterFields(Map<String, FilterField> flexFilterFields) {
        Map<String, FilterField> filterFields = new LinkedHashMap<>();
        if (extendedFlexDimensionsList != null) {
            for (ExtendedFlexDimensions flexDimensions : extendedFlexDimensionsList.values()) {
                filterFields.putAll(flexDimensions.getFilterFields());
            }
        }
        if (flexFilterFields != null) {
            filterFields.putAll(flexFilterFields);
        }
        return filterFields;
    }

    private static String findListFieldKey(List<String> listFieldKeys, String columnName) {
        for (String listFieldKey : listFieldKeys) {
            if (listFieldKey != null && HeaderFieldNameConverter.isColumnOf(listFieldKey, columnName)) {
                return listFieldKey;
            }
        }
        return null;
    }

    private static void collectListFieldKeys(Container container, List<String> listFieldKeys) {
        for (Control item : container.getItems()) {
            if (item instanceof IListColumn) {
                listFieldKeys.add(((IListColumn) item).getListFieldKey());
            }
            if (item instanceof Container) {
                collectListFieldKeys((Container) item, listFieldKeys);
            }
        }
    }

    /**
     * A row filters when it has a value, or a compare type that needs none ("is null").
     */
    private static boolean isEffective(Map<String, List<Object>> row) {
        String compare = first(row.get(COMPARE));
        if (compare != null && compare.trim().toLowerCase(Locale.ROOT).startsWith("is ")) {
            return true;
        }
        List<Object> values = row.get(VALUE);
        return values != null && values.stream().anyMatch(v -> v != null && !(v instanceof String && ((String) v).isEmpty()));
    }

    /**
     * The value in the type the field holds: a base data field's key type, else the column type of
     * a simple field; any other value as it is.
     */
    static Object toFieldType(FilterField filterField, Object value) {
        IDataEntityProperty fieldProp = filterField.getFieldProp();
        if (fieldProp instanceof IBasedataField) {
            return TypeChange.getRealPk(((IBasedataField) fieldProp).getComplexType(), value);
        }
        if (fieldProp instanceof ISimpleProperty) {
            return DbTypeConverter.safeConvert(((ISimpleProperty) fieldProp).getDbType(), value);
        }
        return value;
    }

    private static String getCaption(IDataEntityProperty property) {
        LocaleString displayName = property.getDisplayName();
        return displayName != null && StringUtils.isNotBlank(displayName.getLocaleValue()) ? displayName.getLocaleValue() : property.getName();
    }

    private static String first(List<Object> values) {
        return values == null || values.isEmpty() || values.get(0) == null ? null : values.get(0).toString();
    }
}
