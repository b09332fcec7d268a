// Stand-in of the host framework (plain, in memory): the filter model of a list's entity. Each row becomes a filter row
// of FilterBuilder: its compare type, or "in" for several values and "=" for one; values get the field's type.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterBuilderParameter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.ModelTypeFilterValueSetter;
import kd.bos.entity.filter.OrderByParameter;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;

public class StandInFilterModel implements IFilterModel {

    /** The field of a bill's status, and of the use status (enabled or not) of base data. */
    private static final String BILL_STATUS = "billstatus";

    private static final String USED_STATUS = "enable";

    private final MainEntityType entityType;

    private final FilterObject filterObject = new FilterObject();

    private boolean containMainOrg;

    private boolean mainOrgNoLimit;

    private boolean containBillStatus;

    private boolean containUsedStatus;

    private List<Long> selectedMainOrgIds = new ArrayList<>();

    private Map<String, Object> selectedValues = new HashMap<>();

    public StandInFilterModel(MainEntityType entityType) {
        this.entityType = entityType;
    }

    @Override
    public FilterObject getFilterObject() {
        return filterObject;
    }

    @Override
    public FilterParameter getCommonFilterParameter(List<Map<String, List<Object>>> filterValues) {
        return build(filterValues);
    }

    @Override
    public FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> filterValues,
            List<Map<String, List<Object>>> andFilterValues) {
        List<Map<String, List<Object>>> rows = new ArrayList<>(filterValues);
        if (andFilterValues != null) {
            rows.addAll(andFilterValues);
        }
        return build(rows);
    }

    /** Rows with Value empty are left out, as FilterBuilder does; "is null" rows need none. */
    private FilterParameter build(List<Map<String, List<Object>>> rows) {
        containMainOrg = false;
        mainOrgNoLimit = false;
        containBillStatus = false;
        containUsedStatus = false;
        selectedMainOrgIds = new ArrayList<>();
        selectedValues = new HashMap<>();
        FilterParameter parameter = new FilterParameter();
        FilterCondition condition = new FilterCondition();
        for (Map<String, List<Object>> row : rows) {
            String fieldName = String.valueOf(row.get("FieldName").get(0));
            List<Object> values = row.get("Value") == null ? new ArrayList<>() : row.get("Value");
            String compare = compareOf(row, values.size() > 1 ? "in" : "=");
            condition.getFilterRow().add(new SimpleFilterRow(fieldName, compare, values.toArray()));
            FilterField field = getFilterField(fieldName);
            if (field == null) {
                continue;
            }
            selectedValues.put(fieldName, new ArrayList<>(values));
            noteRow(field, values);
            if (!values.isEmpty() || compare.trim().toLowerCase(Locale.ROOT).startsWith("is ")) {
                addSelectField(parameter, field);
            }
        }
        parameter.getQFilters().addAll(buildQFilters(condition, false));
        return parameter;
    }

    /** The row's compare type, or the fallback when it has none. */
    private static String compareOf(Map<String, List<Object>> row, String fallback) {
        List<Object> compares = row.get("Compare");
        return compares != null && !compares.isEmpty() && StringUtils.isNotBlank(compares.get(0))
            ? compares.get(0).toString() : fallback;
    }

    private void noteRow(FilterField field, List<Object> values) {
        String srcName = field.getSrcFieldProp().getName();
        if (srcName.equalsIgnoreCase(entityType.getMainOrg())) {
            containMainOrg = true;
            mainOrgNoLimit = values.isEmpty();
            for (Object value : values) {
                selectedMainOrgIds.add(Long.valueOf(value.toString()));
            }
        }
        containBillStatus |= BILL_STATUS.equalsIgnoreCase(srcName);
        containUsedStatus |= USED_STATUS.equalsIgnoreCase(srcName);
    }

    /** The field the panel's columns registered under the name, else the name resolved on the entity. */
    private FilterField getFilterField(String fieldName) {
        FilterField field = filterObject.getAllFilterFields().get(fieldName);
        return field != null ? field : FilterField.create(entityType, fieldName);
    }

    /** The queried name; when it differs from the row's name, the row's name is kept as its original. */
    private static void addSelectField(FilterParameter parameter, FilterField field) {
        String selectField = field.getFullFieldName();
        if (!parameter.getSelectFields().contains(selectField)) {
            parameter.getSelectFields().add(selectField);
        }
        if (!selectField.equals(field.getFieldName())) {
            parameter.getConvertFieldsMap().put(selectField, field.getFieldName());
        }
    }

    /** One QFilter per row, or with combined the rows joined by their brackets and logic. */
    private List<QFilter> buildQFilters(FilterCondition condition, boolean combined) {
        // No page data model here: the value setter reads only the field's type.
        FilterBuilder builder = new FilterBuilder(new FilterBuilderParameter(entityType, condition)
            .setFilterValueSetter(new ModelTypeFilterValueSetter(null)));
        builder.buildFilter();
        List<QFilter> qFilters = new ArrayList<>();
        if (!combined) {
            qFilters.addAll(builder.getQFilters());
        } else if (builder.getQFilter() != null) {
            qFilters.add(builder.getQFilter());
        }
        return qFilters;
    }

    /** Each row's first value searched ("like" unless the row has a compare type) in any of its fields. */
    @Override
    public FilterParameter getFastFilterParameter(List<Map<String, List<Object>>> fastFilterValues) {
        FilterParameter parameter = new FilterParameter();
        for (Map<String, List<Object>> row : fastFilterValues) {
            List<Object> values = row.get("Value");
            if (values == null || values.isEmpty()) {
                continue;
            }
            String compare = compareOf(row, "like");
            FilterCondition condition = new FilterCondition();
            for (Object fieldName : row.get("FieldName")) {
                SimpleFilterRow filterRow = new SimpleFilterRow(fieldName.toString(), compare, values.get(0));
                filterRow.setLogic("OR");
                condition.getFilterRow().add(filterRow);
                FilterField field = getFilterField(fieldName.toString());
                if (field != null) {
                    addSelectField(parameter, field);
                }
            }
            parameter.getQFilters().addAll(buildQFilters(condition, true));
        }
        return parameter;
    }

    @Override
    public OrderByParameter getOrderByFilterParameter(List<Map<String, List<Object>>> sortValues) {
        OrderByParameter orderBy = new OrderByParameter();
        for (Map<String, List<Object>> row : sortValues) {
            FilterField field = getFilterField(String.valueOf(row.get("FieldName").get(0)));
            List<Object> direction = row.get("Value");
            if (field != null) {
                orderBy.add(field.getFullFieldName(),
                    direction != null && !direction.isEmpty() && "desc".equalsIgnoreCase(String.valueOf(direction.get(0))));
            }
        }
        return orderBy;
    }

    @Override
    public boolean isContainMainOrg() {
        return containMainOrg;
    }

    @Override
    public boolean isMainOrgNoLimit() {
        return mainOrgNoLimit;
    }

    @Override
    public boolean isContainBillStatus() {
        return containBillStatus;
    }

    @Override
    public boolean isContainUsedStatus() {
        return containUsedStatus;
    }

    @Override
    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    @Override
    public Map<String, Object> getSelectedValues() {
        return selectedValues;
    }
}
