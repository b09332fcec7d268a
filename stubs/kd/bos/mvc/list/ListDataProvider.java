// Stand-in of the host framework (plain, in memory): reads a list's rows from the data store (ORM):
// the rows of the entity that pass the filters, in the order asked for, and from them the page,
// the counts and the totals. A plugin may replace it with a subclass.
package kd.bos.mvc.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.ORMException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;

public class ListDataProvider {

    private EntityType entityType;

    private List<ListField> listFields = new ArrayList<>();

    private List<QFilter> qFilters = new ArrayList<>();

    private String orderBy;

    private List<String> selectFields = new ArrayList<>();

    private boolean forceSqlQuery;

    private boolean needKeyFields;

    private boolean defaultOrder;

    private boolean selectedAllRows;

    private ListModelContext listModelContext = new ListModelContext();

    private FieldControlRules fieldControlRules;

    private ListQueryBuilder queryBuilder;

    private QueryResult queryResult = new QueryResult();

    void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    void setListFields(List<ListField> listFields) {
        this.listFields = listFields == null ? new ArrayList<>() : listFields;
    }

    /** The query columns, as the list model set them. */
    public List<ListField> getListFields() {
        return listFields;
    }

    /** Takes a fresh copy of the parameter's filters (see {@link #getQFilters()}) and its order. */
    void setFilterParameter(FilterParameter filterParameter) {
        qFilters = new ArrayList<>();
        if (filterParameter != null && filterParameter.getQFilters() != null) {
            qFilters.addAll(filterParameter.getQFilters());
        }
        orderBy = filterParameter == null ? null : filterParameter.getOrderBy();
    }

    /**
     * The filters the next query uses; callers may add to this list. Setting a filter parameter on
     * the list model starts a new list.
     */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** Fields selected besides the columns (e.g. for header filters); unknown names are skipped. */
    void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields;
    }

    void setNeedKeyFields(boolean needKeyFields) {
        this.needKeyFields = needKeyFields;
    }

    void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    void setSelectedAllRows(boolean selectedAllRows) {
        this.selectedAllRows = selectedAllRows;
    }

    void setListModelContext(ListModelContext listModelContext) {
        this.listModelContext = listModelContext;
    }

    void setFieldControlRules(FieldControlRules fieldControlRules) {
        this.fieldControlRules = fieldControlRules;
    }

    /** Asks for the plain SQL path; the store answers both paths alike. */
    public void setForceSqlQuery(boolean forceSqlQuery) {
        this.forceSqlQuery = forceSqlQuery;
    }

    public boolean isForceSqlQuery() {
        return forceSqlQuery;
    }

    /** The query of the last page read, or (before any) the query the current settings give. */
    public ListQueryBuilder getQueryBuilder() {
        return queryBuilder != null ? queryBuilder : createQueryBuilder();
    }

    /** The result of the last page read. */
    public QueryResult getQueryResult() {
        return queryResult;
    }

    /**
     * The primary-key columns: the entity's key first, then the key of the entry (and of its
     * sub-entry) whose fields are listed, e.g. "id", "entryentity.id".
     */
    public List<PKColumnDesc> getPKFields() {
        List<PKColumnDesc> pkFields = new ArrayList<>();
        if (entityType == null || entityType.getPrimaryKey() == null) {
            return pkFields;
        }
        Map<String, String> keyFields = entityType instanceof MainEntityType
            ? EntityTypeUtil.getKeyFields((MainEntityType) entityType)
            : Collections.singletonMap(entityType.getName(), entityType.getPrimaryKey().getName());
        Set<String> listedEntries = new HashSet<>();
        for (ListField listField : listFields) {
            IDataEntityProperty property = findFieldProperty(listField);
            String keyField = property == null || property.getParent() == null ? null
                : keyFields.get(property.getParent().getName());
            if (keyField != null) {
                listedEntries.add(entryPath(keyField));
            }
        }
        for (Map.Entry<String, String> keyField : keyFields.entrySet()) {
            String path = entryPath(keyField.getValue());
            boolean listed = path.isEmpty();
            for (String listedEntry : listedEntries) {
                listed |= listedEntry.equalsIgnoreCase(path) || listedEntry.toLowerCase(Locale.ROOT)
                    .startsWith(path.toLowerCase(Locale.ROOT) + ".");
            }
            if (listed) {
                IDataEntityType type = findType(entityType, keyField.getKey());
                pkFields.add(new PKColumnDesc(keyField.getValue(), type == null ? null : type.getPrimaryKey()));
            }
        }
        return pkFields;
    }

    /** "entryentity.id" gives "entryentity", "id" gives "". */
    private static String entryPath(String keyField) {
        int dot = keyField.lastIndexOf('.');
        return dot < 0 ? "" : keyField.substring(0, dot);
    }

    private static IDataEntityType findType(IDataEntityType in, String name) {
        if (in.getName() != null && in.getName().equalsIgnoreCase(name)) {
            return in;
        }
        for (IDataEntityProperty p : in.getProperties()) {
            if (p instanceof ICollectionProperty) {
                IDataEntityType found = findType(((ICollectionProperty) p).getItemType(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The entity's property a list field reads (a base data field for "org.name"), or null. */
    private IDataEntityProperty findFieldProperty(ListField listField) {
        IDataEntityProperty property = null;
        if (!listField.isFieldPropAliasEmpty() && entityType != null) {
            property = entityType instanceof MainEntityType
                ? EntityTypeUtil.getDataEntityProperty(listField.getFieldPropAlias(), (MainEntityType) entityType, true)
                : entityType.findProperty(listField.getFieldPropAlias());
        }
        return property != null ? property : listField.getSrcFieldProp();
    }

    /**
     * The columns of the client's rows: the shown list fields that read a property, then (when key
     * fields are needed) the key fields not listed already.
     */
    public List<ListField> getVisibleSelectFieldList() {
        List<ListField> visible = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (ListField listField : listFields) {
            if (!listField.isFieldPropAliasEmpty() && listField.isVisible()) {
                visible.add(listField);
                names.add(listField.getFieldPropAlias().toLowerCase(Locale.ROOT));
            }
        }
        if (needKeyFields) {
            for (PKColumnDesc pkField : getPKFields()) {
                if (names.add(pkField.getFieldName().toLowerCase(Locale.ROOT))) {
                    visible.add(new ListField(pkField.getFieldName(), pkField.getSrcFieldProp()));
                }
            }
        }
        return visible;
    }

    /**
     * The query the current settings give. It selects the list fields (shown or not), the key fields and the
     * extra select fields the entity knows (only the key fields when all rows are being selected);
     * the order is the filter's, or the entity's key when the default order is asked for or forced.
     */
    protected ListQueryBuilder createQueryBuilder() {
        List<ListField> visible = getVisibleSelectFieldList();
        Map<String, String> select = new LinkedHashMap<>();
        if (!selectedAllRows) {
            for (ListField listField : listFields) {
                if (listField.isFieldPropAliasEmpty()) {
                    continue;
                }
                select.putIfAbsent(listField.getFieldPropAlias().toLowerCase(Locale.ROOT), listField.getFieldPropAlias());
            }
        }
        for (PKColumnDesc pkField : getPKFields()) {
            select.putIfAbsent(pkField.getFieldName().toLowerCase(Locale.ROOT), pkField.getFieldName());
        }
        if (!selectedAllRows && selectFields != null) {
            for (String field : selectFields) {
                if (StringUtils.isNotBlank(field) && entityType instanceof MainEntityType
                    && EntityTypeUtil.getDataEntityProperty(field, (MainEntityType) entityType, false) != null) {
                    select.putIfAbsent(field.toLowerCase(Locale.ROOT), field);
                }
            }
        }
        String orderBys = orderBy == null ? "" : orderBy;
        if (entityType != null && entityType.getPrimaryKey() != null
            && (listModelContext.isDefaultOrderByForce() || StringUtils.isBlank(orderBys) && defaultOrder)) {
            orderBys = entityType.getPrimaryKey().getName() + " asc";
        }
        List<String> sumFields = new ArrayList<>();
        List<String> querySumFields = new ArrayList<>();
        for (ListField listField : listFields) {
            if (!selectedAllRows && listField.getSummary() == SummaryType.SUM.getValue()
                && !listField.isFieldPropAliasEmpty()) {
                sumFields.add(listField.getFieldPropAlias());
                querySumFields.add(listField.getListFieldKey());
            }
        }
        return new ListQueryBuilder(select.isEmpty() ? null : String.join(",", select.values()), orderBys, sumFields,
            querySumFields, visible);
    }

    /** Every row that passes the filters, in order. */
    protected DynamicObjectCollection query(ListQueryBuilder builder) {
        try {
            return ORM.create().query(entityType.getName(), builder.getSelectFields(), qFilters.toArray(new QFilter[0]),
                builder.getOrderBys());
        } catch (ORMException e) {
            throw new KDBizException(e.getErrorCode(), e.getArgs());
        }
    }

    /**
     * Reads the rows [start, start + limit) of the matching rows and keeps them, with the counts and
     * totals over all matching rows, as the query result. Values of fields the user may not read
     * are removed from the page.
     */
    public DynamicObjectCollection getData(int start, int limit) {
        ListQueryBuilder builder = createQueryBuilder();
        queryBuilder = builder;
        DynamicObjectCollection rows = query(builder);
        int from = Math.max(0, Math.min(start, rows.size()));
        int to = (int) Math.min((long) from + Math.max(0, limit), rows.size());
        DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        page.addAll(rows.subList(from, to));
        removeCanNotReadValues(builder.getVisibleSelectFieldList(), page);
        queryResult = new QueryResult(page, rows.size(), countBills(rows), summarize(builder, rows),
            createNumberFormatProvider(builder.getVisibleSelectFieldList(), page));
        return page;
    }

    /** The number of rows that pass the filters. */
    public int getRealCount() {
        return query(createQueryBuilder()).size();
    }

    /** The number of distinct bills among the rows that pass the filters. */
    public int getBillDataCount() {
        return countBills(query(createQueryBuilder()));
    }

    /** The totals of the summed list fields over the rows that pass the filters. */
    public List<SummaryResult> getSummaryResults() {
        ListQueryBuilder builder = createQueryBuilder();
        return summarize(builder, query(builder));
    }

    private int countBills(DynamicObjectCollection rows) {
        if (entityType == null || entityType.getPrimaryKey() == null) {
            return rows.size();
        }
        Set<String> bills = new HashSet<>();
        for (DynamicObject row : rows) {
            bills.add(String.valueOf(row.get(entityType.getPrimaryKey().getName())));
        }
        return bills.size();
    }

    /**
     * One result per summed field. When rows repeat a bill for each entry row, a field of the bill
     * (or of an entry above the rows) is counted once per bill (entry row).
     */
    private List<SummaryResult> summarize(ListQueryBuilder builder, DynamicObjectCollection rows) {
        List<SummaryResult> results = new ArrayList<>();
        if (builder.getSumFields().isEmpty()) {
            return results;
        }
        Map<String, String> keyFieldOfEntity = new LinkedHashMap<>();
        for (PKColumnDesc pkField : getPKFields()) {
            if (pkField.getSrcFieldProp() != null && pkField.getSrcFieldProp().getParent() != null) {
                keyFieldOfEntity.put(pkField.getSrcFieldProp().getParent().getName(), pkField.getFieldName());
            }
        }
        for (ListField listField : listFields) {
            if (!builder.getQuerySumFields().contains(listField.getListFieldKey())) {
                continue;
            }
            IDataEntityProperty property = findFieldProperty(listField);
            String keyField = property == null || property.getParent() == null ? null
                : keyFieldOfEntity.get(property.getParent().getName());
            Set<String> counted = new HashSet<>();
            BigDecimal sum = BigDecimal.ZERO;
            for (DynamicObject row : rows) {
                Object value = row.get(listField.getFieldPropAlias());
                if (!(value instanceof Number)
                    || keyField != null && !counted.add(String.valueOf(row.get(keyField)))) {
                    continue;
                }
                sum = sum.add(new BigDecimal(value.toString()));
            }
            SummaryResult result = new SummaryResult();
            result.setFieldName(listField.getListFieldKey());
            result.setSummary(SummaryType.SUM.getValue());
            result.setValue(sum);
            results.add(result);
        }
        return results;
    }

    /** The fields no rule lets the user read, by key (lower case). */
    private Set<String> getCanNotReadFields() {
        Set<String> fields = new HashSet<>();
        if (fieldControlRules != null) {
            for (FieldControlRuleDto dto : fieldControlRules.getFieldControlRuleDtos()) {
                if (dto.getFieldControlRule() != null) {
                    for (String field : dto.getFieldControlRule().getCanNotReadFields()) {
                        fields.add(field.toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        return fields;
    }

    private void removeCanNotReadValues(List<ListField> columns, DynamicObjectCollection page) {
        Set<String> canNotRead = getCanNotReadFields();
        if (canNotRead.isEmpty()) {
            return;
        }
        for (ListField column : columns) {
            IDataEntityProperty property = findFieldProperty(column);
            if (canNotRead.contains(column.getListFieldKey().toLowerCase(Locale.ROOT))
                || property != null && canNotRead.contains(property.getName().toLowerCase(Locale.ROOT))) {
                for (DynamicObject row : page) {
                    row.set(column.getFieldPropAlias(), null);
                }
            }
        }
    }

    /**
     * The decimal places of each number column of the page (the most any of its values has): amounts
     * in the currency formats, quantities in the unit formats, other numbers in the column formats.
     */
    private NumberFormatProvider createNumberFormatProvider(List<ListField> columns, DynamicObjectCollection page) {
        NumberFormatProvider provider = new NumberFormatProvider();
        for (ListField column : columns) {
            IDataEntityProperty property = findFieldProperty(column);
            Map<String, Integer> formats = property instanceof AmountProp ? provider.getCurrencyfmt()
                : property instanceof QtyProp ? provider.getUnitfmt() : provider.getColfmt();
            for (DynamicObject row : page) {
                Object value = row.get(column.getFieldPropAlias());
                if (value instanceof BigDecimal) {
                    formats.merge(column.getListFieldKey(), Math.max(0, ((BigDecimal) value).scale()), Math::max);
                }
            }
        }
        return provider;
    }
}
