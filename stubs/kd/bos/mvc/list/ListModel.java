// Stand-in of the host framework (plain, in memory): the list model a bill list creates by name. It
// hands its settings to its data provider, which reads the rows from the data store, and packs the
// page's rows for the client, telling the package listeners about each cell.
package kd.bos.mvc.list;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.datamodel.QueryType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.events.ColumnDescEvent;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.permission.api.FieldControlRules;

/**
 * Set up with {@code setEntityId}/{@code setDataEntityType}, {@code setListFields} and
 * {@code setFilterParameter}, then {@code getData(start, limit)} gives a page and
 * {@code getQueryResult()} its rows, counts and totals.
 */
public class ListModel implements IListModel {

    /** A field named in a template text: "{billno}". */
    private static final Pattern TEMPLATE_FIELD = Pattern.compile("\\{([^{}]+)}");

    private String entityId;

    private EntityType dataEntityType;

    private String pageId;

    private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();

    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

    private boolean lookup;

    private ListUserOption listUserOption;

    private int maxReturnData;

    private ListDataProvider provider = new ListDataProvider();

    private ListModelContext listModelContext = new ListModelContext();

    private List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<>();

    private List<String> selectFields = new ArrayList<>();

    private List<String> selectFieldsWithNotCompare = new ArrayList<>();

    private boolean defaultOrder;

    private String routeKey;

    private String achiveKey;

    private FieldControlRules fieldControlRules;

    private FilterParameter filterParameter;

    private boolean needKeyFields;

    private boolean needResum;

    private List<ListField> listFields = new ArrayList<>();

    private boolean skipPackageData;

    private boolean selectedAllRows;

    private QueryResult queryResult = new QueryResult();

    private final List<Consumer<ColumnDescEvent<ListTemplateTextColumnDesc>>> templateTextColumnListeners =
        new ArrayList<>();

    private final List<Consumer<ColumnDescEvent<ListOperationColumnDesc>>> operationColumnListeners = new ArrayList<>();

    /** The template-text column descriptions by column key (lower case), as the listeners last gave them. */
    private Map<String, ListTemplateTextColumnDesc> templateTextColumns = new HashMap<>();

    /** The operation column descriptions by column key (lower case), as the listeners last gave them. */
    private Map<String, ListOperationColumnDesc> operationColumns = new HashMap<>();

    @Override
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    @Override
    public void setDataEntityType(EntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    /** The type set, else the registered type of the entity id. */
    private EntityType getDataEntityType() {
        return dataEntityType != null ? dataEntityType : EntityMetadataCache.getDataEntityType(entityId);
    }

    @Override
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public void setBeforePackageDataListeners(List<BeforePackageDataListener> beforePackageDataListeners) {
        this.beforePackageDataListeners = beforePackageDataListeners;
    }

    @Override
    public void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners) {
        this.packageDataListeners = packageDataListeners;
    }

    @Override
    public void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    @Override
    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    @Override
    public void setMaxReturnData(int maxReturnData) {
        this.maxReturnData = maxReturnData;
    }

    @Override
    public ListDataProvider getProvider() {
        return provider;
    }

    /** The new provider takes over the model's settings and filters. */
    @Override
    public void setProvider(ListDataProvider provider) {
        this.provider = provider;
        configure();
        provider.setFilterParameter(filterParameter);
    }

    @Override
    public ListModelContext getListModelContext() {
        return listModelContext;
    }

    @Override
    public void setListModelContext(ListModelContext listModelContext) {
        this.listModelContext = listModelContext;
    }

    @Override
    public void setRegisterPropertyListeners(List<IRegisterPropertyListener> registerPropertyListeners) {
        this.registerPropertyListeners = registerPropertyListeners;
    }

    @Override
    public void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields;
    }

    @Override
    public void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
    }

    @Override
    public void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    @Override
    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public void setAchiveKey(String achiveKey) {
        this.achiveKey = achiveKey;
    }

    @Override
    public void setFieldCotnrolRules(FieldControlRules fieldControlRules) {
        this.fieldControlRules = fieldControlRules;
    }

    @Override
    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
        provider.setFilterParameter(filterParameter);
    }

    @Override
    public void setNeedKeyFields(boolean needKeyFields) {
        this.needKeyFields = needKeyFields;
    }

    @Override
    public void setNeedResum(boolean needResum) {
        this.needResum = needResum;
    }

    @Override
    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields == null ? new ArrayList<>() : listFields;
        provider.setListFields(this.listFields);
    }

    @Override
    public void setSkipPackageData(boolean skipPackageData) {
        this.skipPackageData = skipPackageData;
    }

    @Override
    public void setSelectedAllRows(boolean selectedAllRows) {
        this.selectedAllRows = selectedAllRows;
    }

    @Override
    public void addTemplateTextColumnListeners(Consumer<ColumnDescEvent<ListTemplateTextColumnDesc>> listener) {
        templateTextColumnListeners.add(listener);
    }

    @Override
    public void addOperationColumnListeners(Consumer<ColumnDescEvent<ListOperationColumnDesc>> listener) {
        operationColumnListeners.add(listener);
    }

    /** Asks each listener for its column's description; a later one for the same column wins. */
    private static <T> Map<String, T> collectColumnDescs(List<Consumer<ColumnDescEvent<T>>> listeners,
        Function<T, String> keyOf) {
        Map<String, T> descs = new HashMap<>();
        for (Consumer<ColumnDescEvent<T>> listener : listeners) {
            ColumnDescEvent<T> event = new ColumnDescEvent<>();
            listener.accept(event);
            if (event.getColumnDesc() != null && keyOf.apply(event.getColumnDesc()) != null) {
                descs.put(keyOf.apply(event.getColumnDesc()).toLowerCase(Locale.ROOT), event.getColumnDesc());
            }
        }
        return descs;
    }

    private static String getTemplateText(ListTemplateTextColumnDesc desc) {
        Object item = desc.getTemplateTextItem();
        String text = item instanceof ILocaleString ? ((ILocaleString) item).getLocaleValue()
            : item == null ? null : item.toString();
        return text == null ? "" : text;
    }

    /**
     * Hands the settings (not the filters, which callers may have added to) to the provider; the
     * fields the template texts name are selected as well.
     */
    private void configure() {
        templateTextColumns = collectColumnDescs(templateTextColumnListeners, ListTemplateTextColumnDesc::getKey);
        operationColumns = collectColumnDescs(operationColumnListeners, ListOperationColumnDesc::getKey);
        provider.setEntityType(getDataEntityType());
        provider.setListFields(listFields);
        provider.setNeedKeyFields(needKeyFields);
        provider.setDefaultOrder(defaultOrder);
        provider.setSelectedAllRows(selectedAllRows);
        provider.setListModelContext(listModelContext);
        provider.setFieldControlRules(fieldControlRules);
        List<String> fields = new ArrayList<>(selectFields == null ? new ArrayList<>() : selectFields);
        if (selectFieldsWithNotCompare != null) {
            fields.addAll(selectFieldsWithNotCompare);
        }
        for (ListTemplateTextColumnDesc desc : templateTextColumns.values()) {
            Matcher matcher = TEMPLATE_FIELD.matcher(getTemplateText(desc));
            while (matcher.find()) {
                fields.add(matcher.group(1).trim());
            }
        }
        provider.setSelectFields(fields);
    }

    @Override
    public Map<String, Object> getData(int start, int limit) {
        configure();
        DynamicObjectCollection page = provider.getData(start, limit);
        queryResult = provider.getQueryResult();
        List<ListField> columns = new ArrayList<>(provider.getQueryBuilder().getVisibleSelectFieldList());
        for (ListField listField : listFields) {
            String key = listField.getListFieldKey().toLowerCase(Locale.ROOT);
            if (listField.isFieldPropAliasEmpty()
                && (templateTextColumns.containsKey(key) || operationColumns.containsKey(key))) {
                columns.add(listField);
            }
        }
        Map<String, Integer> dataIndex = new LinkedHashMap<>();
        for (int i = 0; i < columns.size(); i++) {
            dataIndex.putIfAbsent(columns.get(i).getListFieldKey().replace('.', '_'), i);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("dataIndex", dataIndex);
        data.put("rows", skipPackageData ? new ArrayList<>() : packageRows(page, columns));
        if (provider.getClass() != ListDataProvider.class) {
            data.put("iscustomquery", true);
        }
        return data;
    }

    /**
     * One list of cells per row, in column order. The before-package listeners see the page first;
     * each cell is then offered to the package listeners, and a cancelled cell is sent empty. A
     * template-text cell is the template with its fields filled from the row; an operation cell
     * lists the column's operation items.
     */
    private List<List<Object>> packageRows(DynamicObjectCollection page, List<ListField> columns) {
        for (BeforePackageDataListener listener : new ArrayList<>(beforePackageDataListeners)) {
            listener.beforePackageData(page);
        }
        Map<String, PKColumnDesc> pkFields = new HashMap<>();
        for (PKColumnDesc pkField : provider.getPKFields()) {
            pkFields.put(pkField.getFieldName().toLowerCase(Locale.ROOT), pkField);
        }
        List<Consumer<PackageDataEvent>> listeners = new ArrayList<>(packageDataListeners);
        List<List<Object>> rows = new ArrayList<>(page.size());
        for (DynamicObject row : page) {
            List<Object> cells = new ArrayList<>(columns.size());
            for (ListField column : columns) {
                Object value = getCellValue(row, column);
                if (!listeners.isEmpty()) {
                    PKColumnDesc pkField = pkFields.get(column.getFieldPropAlias().toLowerCase(Locale.ROOT));
                    PackageDataEvent event = new PackageDataEvent(pkField != null ? pkField : column, value);
                    for (Consumer<PackageDataEvent> listener : listeners) {
                        listener.accept(event);
                    }
                    if (event.isCancel()) {
                        value = null;
                    }
                }
                cells.add(value);
            }
            rows.add(cells);
        }
        return rows;
    }

    private Object getCellValue(DynamicObject row, ListField column) {
        if (!column.isFieldPropAliasEmpty()) {
            return format(row.get(column.getFieldPropAlias()));
        }
        String key = column.getListFieldKey().toLowerCase(Locale.ROOT);
        ListTemplateTextColumnDesc templateText = templateTextColumns.get(key);
        if (templateText != null) {
            Matcher matcher = TEMPLATE_FIELD.matcher(getTemplateText(templateText));
            StringBuilder text = new StringBuilder();
            while (matcher.find()) {
                Object value = format(row.get(matcher.group(1).trim()));
                matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value.toString()));
            }
            matcher.appendTail(text);
            return text.toString();
        }
        ListOperationColumnDesc operation = operationColumns.get(key);
        return operation.getOperationColItems() == null ? new ArrayList<>()
            : new ArrayList<>(operation.getOperationColItems());
    }

    /** A cell as the client gets it: text (a reference by its key), or null for no value. */
    private static Object format(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return format(((DynamicObject) value).getPkValue());
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return String.valueOf(value);
    }

    /** Reads the rows for an export or print; an export asking for the SQL query type forces it. */
    @Override
    public void queryExportData(int start, int limit) {
        if (listModelContext.getExportQueryType() == QueryType.SqlQuery) {
            provider.setForceSqlQuery(true);
        }
        configure();
        provider.getData(start, limit);
        queryResult = provider.getQueryResult();
    }

    @Override
    public QueryResult getQueryResult() {
        return queryResult;
    }

    @Override
    public int getRealCount() {
        configure();
        return provider.getRealCount();
    }

    @Override
    public int queryMaxCount() {
        return getRealCount();
    }

    @Override
    public int getBillDataCount() {
        configure();
        return provider.getBillDataCount();
    }

    @Override
    public int getDataCount() {
        return queryResult.getDataCount();
    }

    @Override
    public Map<String, Object> getQingData(int startRow, int limit) {
        return getData(Math.max(0, startRow - 1), limit);
    }

    @Override
    public List<SummaryResult> getSummaryResults() {
        configure();
        return provider.getSummaryResults();
    }
}
