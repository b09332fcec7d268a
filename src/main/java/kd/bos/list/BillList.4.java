/*
 * Drives the list control of a form: it builds the sort order for list queries, creates and
 * configures one list model per control, and runs queries for pages, exports or chosen rows.
 * setDesignerFilter builds the sort text from designer sorts, list cache sorts or a stored user
 * sort and writes it onto the filter event. getListModel creates the model once, lets provider
 * listeners replace its data provider, then reapplies context, select fields and routing on every
 * call. The query methods for chosen rows fire the before-bind listeners first, because the cancel
 * flag on the shared before-bind event later decides whether getQueryResult loads any data.
 */
package kd.bos.list;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.BillListConfig;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.MulCurrencyField;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.property.AmountProp;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.BeanUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders list data in a form.
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {
    /**
     * Shared by every instance; getCheckRightAppId uses it to log, at info level, a failed app
     * lookup.
     */
    static Log logger = LogFactory.getLog(BillList.class);
    private ListCache listCache;
    /**
     * Created on the first getListModel call and kept for the life of this control.
     */
    private IListModel listModel;
    private MulCurrencyFields mulCurrencyFields;

    /**
     * Handed to every model built by createListModel, so listeners added here take part in that
     * model's data packaging.
     */
    private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<Consumer<PackageDataEvent>>();
    private final List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<BeforePackageDataListener>();
    private final List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<BeforeBindDataListener>();
    /**
     * Each listener may set a data provider; fireCreateListDataProviderListeners applies it to the
     * model.
     */
    private final List<CreateListDataProviderListener> createListDataProviderListeners =
        new ArrayList<CreateListDataProviderListener>();
    /**
     * One event object reused by every before-bind call, so a cancel set by a listener is still
     * visible when getQueryResult checks isCancel.
     */
    private final ListBeforeBindDataEvent beforeBindDataEvent = new ListBeforeBindDataEvent(this);
    /**
     * Copied into the ListModelContext each time initListModel runs.
     */
    private boolean isRowSort;// 是否表头排序

    /**
     * 查询列表数据的查询参数
     */
    static class QueryParam {
        /**
         * 保存构造查询参数过程中的额外数据
         */
        private RefObject<Map<String, Object>> listModelData = new RefObject();
        private List<String> plainTextCols = new ArrayList<>(3);

        RefObject<Map<String, Object>> getListModelData() {
            return listModelData;
        }

        void setPlainTextCols(final List<String> plainTextCols) {
            this.plainTextCols = plainTextCols;
        }
    }

    /**
     * Returns null when the current view is not an IListView, so callers must check the result.
     */
    @Nullable
    private IListView getListView() {
        IListView listView = null;
        if (getView() instanceof IListView) {
            listView = (IListView)getView();
        }
        return listView;
    }

    /**
     * Set to true only when the sort comes from the user's cached sort or the scheme's stored sort
     * and gives a non-blank order; a list cache sort resets it to false.
     */
    private boolean isSchemeSort = false;// 是否带方案排序
    private ListFieldPermissionHelper fieldPermHelper;

    /**
     * 设置列表查询的排序字段
     */
    private void setDesignerFilter(SetFilterEvent setFilterEvent) {
        // Sorts set in the designer come first. If the list cache or a user or scheme sort is
        // found below, its order overwrites the designer order, because setOrderBy is called
        // again.
        List<FieldSort> mySortSetting=getSortSetting();/* 通过AP设置的排序 */
        // The entity type is fetched lazily and at most once, shared by all three sort sources.
        MainEntityType dataEntityType = null;
        if (!mySortSetting.isEmpty()) {
            StringBuilder orderBuilder = new StringBuilder();
            dataEntityType = EntityMetadataCache.getDataEntityType(this.getEntityId());
            for (FieldSort fieldSort : mySortSetting) {
                // Fields that FilterField cannot resolve are skipped. If none resolve, the order
                // becomes an empty string.
                FilterField filterField = FilterField.create(dataEntityType, fieldSort.getFieldName());
                if (filterField != null) {
                    orderBuilder.append(filterField.getFullFieldName());
                    orderBuilder.append(" ");
                    orderBuilder.append(fieldSort.getSortType().toString());
                    orderBuilder.append(",");
                }
            }
            // Each resolved field adds "name type,". With two fields this gives "f1 T1,f2 T2,",
            // and removeEnd strips the trailing comma.
            setFilterEvent.setOrderBy(StringUtils.removeEnd(orderBuilder.toString(), ","));
        }
        // list cache设置的排序加进排序
        List<FieldSort> fieldSortConfig = getListCache().getFieldSortConfig();
        // A sort kept in the list cache takes priority over the user and scheme sorts, and never
        // marks the order as a scheme sort.
        if (!fieldSortConfig.isEmpty()) {
            isSchemeSort = false;
            if (dataEntityType == null) {
                dataEntityType = EntityMetadataCache.getDataEntityType(getEntityId());
            }
            initSetFilterEventByFieldSorts(setFilterEvent, fieldSortConfig, dataEntityType);
        } else {
            // 上次个人偏好设置的排序保持不变，增加一次查询方案数据
            if (getListCache().getUserSortSettingCache() != null
                && getListCache().getUserSortSettingCache().getUserSortSetting() != null
                && !getListCache().getUserSortSettingCache().getUserSortSetting().isEmpty()) {
                // The user's earlier sort preference is reused as long as the cache holds a
                // non-empty one.
                fieldSortConfig = getListCache().getUserSortSettingCache().getUserSortSetting();
            }
            // The stored per-scheme setting is read only when no cached user sort exists and a
            // scheme id is set. Its key is the column-setting key for that scheme plus "_sort",
            // and the value is parsed as a JSON list of FieldSort.
            if ((fieldSortConfig == null || fieldSortConfig.isEmpty())
                && StringUtils.isNotBlank(getListCache().getSchemeId())) {
                String setting = getModel()
                    .getCurrUserSetting(getListColumnSettingKey(getListCache().getSchemeId()) + "_sort");
                if (StringUtils.isNotBlank(setting)) {
                    fieldSortConfig = SerializationUtils.fromJsonStringToList(setting, FieldSort.class);
                }
            }
            // If no source gives any sort, the designer order, if any, stays as set above and
            // isSchemeSort keeps its previous value.
            if (fieldSortConfig != null && !fieldSortConfig.isEmpty()) {
                if (dataEntityType == null) {
                    dataEntityType = EntityMetadataCache.getDataEntityType(getEntityId());
                }
                initSetFilterEventByFieldSorts(setFilterEvent, fieldSortConfig, dataEntityType);
                if (StringUtils.isNotBlank(setFilterEvent.getOrderBy())) {
                    isSchemeSort = true;
                }
            }
        }
    }

    /**
     * Builds the same "full name sort type" text that setDesignerFilter builds and replaces the
     * event's order with it.
     */
    private static void initSetFilterEventByFieldSorts(SetFilterEvent setFilterEvent, List<FieldSort> fieldSortConfig,
        MainEntityType dataEntityType) {
        StringBuilder orderBuilder = new StringBuilder();
        for (FieldSort fieldSort : fieldSortConfig) {
            FilterField filterField = FilterField.create(dataEntityType, fieldSort.getFieldName());
            if (filterField != null) {
                orderBuilder.append(filterField.getFullFieldName());
                orderBuilder.append(" ");
                orderBuilder.append(fieldSort.getSortType().toString());
                orderBuilder.append(",");
            }
        }
        setFilterEvent.setOrderBy(StringUtils.removeEnd(orderBuilder.toString(), ","));
    }

    private IListModel createListModel() {
        // The model class is created by name through TypesContainer and is cast to IListModel.
        IListModel iListModel = (IListModel)TypesContainer.createInstance("kd.bos.mvc.list.ListModel");
        iListModel.setEntityId(this.getEntityType().getName());
        iListModel.setDataEntityType(this.getEntityType());
        iListModel.setPageId(this.getPageId());
        // The listener lists of this control are registered on the new model, so listeners can
        // still be added to them after the model exists.
        iListModel.setBeforePackageDataListeners(beforePackageDataListeners);
        iListModel.setPackageDataListeners(packageDataListeners);// 注册list上插件数据打包事件
        iListModel.setLookup(getContext().isLookup());
        iListModel.setListUserOption(getListUserOption());
        iListModel.setMaxReturnData(getMaxReturnData());
        return iListModel;
    }

    /**
     * All listeners share one args object. The provider held in args after the last listener has
     * run is applied, and only when it is non-null; otherwise the model keeps its own provider.
     */
    private void fireCreateListDataProviderListeners(IListModel model) {
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        for (CreateListDataProviderListener createListDataProviderListener : createListDataProviderListeners) {
            createListDataProviderListener.createListDataProvider(args);
        }
        if (args.getListDataProvider() != null) {
            model.setProvider(args.getListDataProvider());
        }
    }

    public IListModel getListModel() {
        return getListModel(null);
    }

    /**
     * Starts from a default BillListConfig. When the form was shown with the custom parameter
     * "list_billlistconfig", that JSON is parsed and its properties are copied onto the fresh
     * instance, and reflection failures are rethrown unchecked.
     */
    private BillListConfig getBillListConfig() {
        BillListConfig billListConfig = new BillListConfig();
        String billlistConfigStr = (String)getView().getFormShowParameter().getCustomParam("list_billlistconfig");
        if (billlistConfigStr != null) {
            try {
                BillListConfig deseBillListConfig = (BillListConfig)SerializationUtils.fromJsonString(billlistConfigStr,
                    BillListConfig.class);
                BeanUtils.copyProperties(billListConfig, deseBillListConfig);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
        return billListConfig;
    }

    /**
     * Creation and the provider listeners run only once, but initListModel runs on every call, so
     * context, select fields and routing are refreshed each time.
     */
    private IListModel getListModel(Consumer<IListModel> initListModel) {
        if (listModel == null) {
            listModel = createListModel();
            fireCreateListDataProviderListeners(listModel);
        }
        initListModel(initListModel, listModel);
        return listModel;
    }

    /**
     * The caller's consumer runs before the context is set, so any context, select field, default
     * order or user option it sets on the model is overwritten by the steps below.
     */
    private void initListModel(final Consumer<IListModel> initListModel, IListModel listModel) {
        if (initListModel != null) {
            initListModel.accept(listModel);
        }
        ListModelContext listModelContext = new ListModelContext();
        listModelContext.setRootPageId(getView().getFormShowParameter().getRootPageId());
        listModelContext.setAppId(getView().getFormShowParameter().getServiceAppId());
        listModelContext.setCheckRightAppId(getCheckRightAppId());
        // Parsed again from the show parameter on every call, not cached.
        listModelContext.setBillListConfig(getBillListConfig());
        listModelContext.setFormHeaderOrder(isRowSort);// 设置表头排序
        listModelContext.setKeepEntrySeqOrder(isKeepEntrySeqOrder());// 保持分录序号排序
        listModel.setListModelContext(listModelContext);
        listModel.setRegisterPropertyListeners(getRegisterPropertyListeners());
        Set<String> selectFields = getListCache().getHeaderSelectFields();
        Set<String> selectFieldsWithNotCompare = getListCache().getHeaderSelectFieldsWithNotCompare();
        // Select fields requested by the client query filter are merged with the header select
        // fields, and each set is then passed to the model as a new list.
        selectFields.addAll(getClientQueryFilterParameter().getSelectFields());
        selectFieldsWithNotCompare.addAll(getClientQueryFilterParameter().getSelectFieldsWithNotCompare());
        listModel.setSelectFields(new ArrayList<>(selectFields));
        listModel.setSelectFieldsWithNotCompare(new ArrayList<>(selectFieldsWithNotCompare));// 设置不进行字段有效性比较
        listModel.setDefaultOrder(listCache.isDefaultOrder(isDefaultOrder()));
        listModel.setListUserOption(getListUserOption());
        // Both the route key and the archive key are set only when a route key exists; otherwise
        // the model keeps whatever keys it had before.
        if (StringUtils.isNotEmpty(listCache.getRouteKey())) {
            listModel.setRouteKey(listCache.getRouteKey());
            listModel.setAchiveKey(listCache.getArchiveKey());
        }
    }

    private String getBizAppId() {
        return ShowFormHelper.getBizAppId(getView().getFormShowParameter());
    }

    List<String> getShowGroupSumFields(List<ListField> listFields) {
        return getShowGroupSumFields(MulCurrencyField::getFieldName, listFields);
    }

    /**
     * 根据所有的数据字段和自定义数据字段组装多币别字段集合,过滤多币别字段哪些需要合计，并获取多币别字段取值，展示在页面底部
     */
    @NotNull
    <T> List<T> getShowGroupSumFields(Function<MulCurrencyField, T> function, List<ListField> listFields) {
        // Starts from the list fields that qualify for summing. When multi-currency settings
        // exist, a field is dropped only if the settings list it and it is disabled. For example,
        // with A enabled and B disabled in the settings and list fields A, B and C, the fields A
        // and C remain.
        List<MulCurrencyField> mulCurrencyFields = new ArrayList<>(convertListFieldToMulCurrencyFields(listFields));
        if (this.getMulCurrencyFields() != null) {
            List<MulCurrencyField> mulCurrencyFieldsList = getMulCurrencyFields().getMulCurrencyFields();
            int size = mulCurrencyFieldsList.size();
            List<String> hasList = new ArrayList<>(size);// 已启用的字段
            List<String> fullList = new ArrayList<>(size);// 全部的数据
            if (!mulCurrencyFieldsList.isEmpty()) {
                mulCurrencyFieldsList.forEach(t -> {
                    if (t.isEnabled()) {
                        hasList.add(t.getFieldName());
                    }
                    fullList.add(t.getFieldName());
                });
            }
            mulCurrencyFields
                .removeIf(p -> !hasList.contains(p.getFieldName()) && fullList.contains(p.getFieldName()));
        }
        List<T> showMulCurrecnyFields = new ArrayList<>(mulCurrencyFields.size());
        Set<String> entryEntitySet = getEntryEntitySet();
        Set<String> lstCanNotReadFields = new HashSet<>(16);
        // The field permission lookup is skipped when nothing is left to show.
        if(!mulCurrencyFields.isEmpty()){
            lstCanNotReadFields = getListCanNotReadFields();
        }
        for (MulCurrencyField mulCurrencyField : mulCurrencyFields) {
            FilterField filterField = FilterField.create((MainEntityType)this.getEntityType(), mulCurrencyField.getFieldName());
            if (filterField != null) {
                // 子单据体多币别合计，只在子单据体
                if (entryEntitySet.contains(filterField.getSrcFieldProp().getParent().getName())
                    && !lstCanNotReadFields.contains(mulCurrencyField.getFieldName())) {
                    showMulCurrecnyFields.add(function.apply(mulCurrencyField));
                }
            }
        }
        return showMulCurrecnyFields;
    }

    /**
     * 列表展示字段转换为汇总字段,过滤掉人员隐藏的字段
     * 
     * @param listFields
     * @return
     */
    private List<MulCurrencyField> convertListFieldToMulCurrencyFields(List<ListField> listFields) {
        List<MulCurrencyField> mulCurrencyFields = new ArrayList<>(listFields.size());
        Map<String, Boolean> userListColumnsVisibleMap=getUserListColumnsVisibleMap();
        for (ListField listField : listFields) {
            Boolean isVisible=userListColumnsVisibleMap.get(listField.getListFieldKey());
            if (listField.getSummary() == SummaryType.SUM.getValue() && listField.getSrcFieldProp() instanceof AmountProp
                && ((AmountProp)listField.getSrcFieldProp()).getControlPropName() != null
                    &&  (isVisible == null || isVisible == true)) {
                mulCurrencyFields.add(new MulCurrencyField(listField.getListFieldKey()));
            }
        }
        return mulCurrencyFields;
    }

    /**
     * 初始化上下文维度的平台属性监听器
     */

    @NotNull
    private List<IRegisterPropertyListener> getRegisterPropertyListeners() {
        // Collects the listeners of every extended flex dimension in the context into one list;
        // the list is empty when there are none.
        List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<>(10);
        for (Map.Entry<String, ExtendedFlexDimensions> extendedFlexDimensionsEntry : getContext()
            .getExtendedFlexDimensionsList().entrySet()) {
            registerPropertyListeners.addAll(extendedFlexDimensionsEntry.getValue().getRegisterPropertyListeners());
        }
        return registerPropertyListeners;
    }

    @Deprecated
    @SdkInternal
    public QueryResult getSelectedGridDatas(List<ListField> listFields) {
        // Listeners run before the query so that one of them can cancel the binding through the
        // shared event.
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }
        // Queries the currently selected rows with forExport true, key fields included and no
        // re-summing.
        return getQueryResult(listFields, getSelectedRows(), true, generalFilterParameter(), true, false);
    }

    @Deprecated
    @SdkInternal
    public QueryResult getSelectedRowDatas(List<ListField> listFields, ListSelectedRowCollection selectedRows) {
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }
        return getQueryResult(listFields, selectedRows, true, generalFilterParameter(), true, false);
    }

    /**
     * 批量调用情况下，不需要输出数据字段集和选中行信息
     * 
     * @param selectedRows
     * @return
     */
    public QueryResult queryDataBySelectedRows(ListSelectedRowCollection selectedRows) {
        // Only the order of the general filter is carried over, so the row query runs with a new,
        // otherwise empty FilterParameter.
        FilterParameter generalFilterParameter1 = generalFilterParameter();
        FilterParameter filterParameter2 = new FilterParameter();
        if (StringUtils.isNotBlank(generalFilterParameter1.getOrderBy())) {
            filterParameter2.setOrderBy(generalFilterParameter1.getOrderBy());
        }

        // An empty field list and forExport false are passed, and no before-bind listeners are
        // fired here.
        return getQueryResult(new ArrayList(), selectedRows, false, filterParameter2, true, false);
    }

    /**
     * 获取字段无读权限的字段
     * 
     * @return
     */
    Set<String> getListCanNotReadFields() {
        // The helper is built once from the list cache and reused on later calls.
        if (fieldPermHelper == null) {
            fieldPermHelper = new ListFieldPermissionHelper(this.listCache);
        }
        return fieldPermHelper.getCanNotReadFields(getCheckRightAppId(), getEntityType().getName());
    }

    /**
     * Falls back to the business app id of the show parameter. A non-blank check-right app id
     * replaces it only when its app lookup succeeds, and a failed lookup is logged and ignored.
     */
    private String getCheckRightAppId() {
        String bizAppId = getBizAppId();
        String checkRightAppId = getView().getFormShowParameter().getCheckRightAppId();
        if (StringUtils.isNotBlank(checkRightAppId)) {
            try {
                AppInfo appInfo = AppMetadataCache.getAppInfo(checkRightAppId);
                if (appInfo != null) {
                    bizAppId = appInfo.getId();
                }
            } catch (Exception ex) {
                logger.info(ex.getMessage());
            }
        }
        return bizAppId;
    }

    /**
     * 分录数据生成查询条件
     */
    private QFilter getEntryFieldQfilter(Object[] entryPrimaryKeyValues, String fieldName) {
        // Null keys and the long value 0 both count as an empty entry.
        boolean entryHaveNull = false;// 分录是否包含主键为空的记录
        List<Object> tmpEntryPrimaryKeyValues = new ArrayList<>();
        for (Object entryPrimaryKeyValue : entryPrimaryKeyValues) {
            if (entryPrimaryKeyValue == null || Objects.equals(entryPrimaryKeyValue, 0L)) {
                entryHaveNull = true;
            } else {
                tmpEntryPrimaryKeyValues.add(entryPrimaryKeyValue);
            }
        }
        // The result is null when the array is empty or holds only null or 0 keys; callers must
        // handle a null filter.
        QFilter qFilter = null;
        if (!tmpEntryPrimaryKeyValues.isEmpty()) {
            qFilter = new QFilter(fieldName, "IN", entryPrimaryKeyValues);
        }
        // The is-null condition is ORed in only when at least one real key exists as well.
        if (qFilter != null && entryHaveNull) {
            qFilter.or(QFilter.isNull(fieldName));
        }
        return qFilter;
    }

    /**
     * 按起始位置和条数获取列表数据，可用于导出
     */
    QueryResult getQueryResult(List<ListField> listFields, int start, int limit, boolean forExport, FilterParameter generalFilterParameter, boolean isNeedKeyFields, boolean isNeedResum) {
        // The key is computed before an empty listFields is filled below, so every call made with
        // an empty list hashes "[]" and shares one key.
        String controlKey = getKey() + "_" + listFields.toString().hashCode();
        // The page row cache for this key is cleared before the formatting context is set up, so
        // no rows left from an earlier query stay in it.
        PageRowCacheUtils.clearPageRowcache(this.getPageId(), controlKey);//先做清理
        PageRowCacheUtils.initTouch(); // 设置动态格式化动作
        PageRowCacheUtils.setPageId(this.getPageId()); // 设置动态格式化动作
        PageRowCacheUtils.setControlKey(controlKey);
        rearrangeAndExetendFlex();//列表查询前扩展维度需要拷贝到ListField
        // A separate model is used here, not the cached listModel, so a page or export query
        // leaves the model bound to the list as it is.
        IListModel model =createNewModel(null);
        if (listFields.isEmpty()) {
            // Filling the caller's list in place means that after the call it holds the control's
            // list fields.
            listFields.addAll(getListFields());
        }
        registerTemplateTextColumnListeners(this, model);
        model.setNeedKeyFields(isNeedKeyFields);
        model.setNeedResum(isNeedResum);
        model.setFilterParameter(generalFilterParameter);
        model.setListFields(listFields);
        if (isSqlQuery()) {
            model.getProvider().setForceSqlQuery(true);
        }
        // When a before-bind listener has cancelled, no query runs and the model's current result
        // is returned.
        if (!beforeBindDataEvent.isCancel()) {// 是否取消绑定数据
            if (forExport) {
                model.queryExportData(start, limit);
            } else {
                getModelData(start, limit, model);
            }
        }
        // Re-summing is turned back off after the query, so the flag does not carry over to later
        // queries on this model.
        model.setNeedResum(false);
        return model.getQueryResult();
    }

    /**
     * Delegates with a new QueryParam, so each call starts with empty extra model data and no
     * plain-text columns.
     */
    QueryResult getQueryResult(List<ListField> listFields, ListSelectedRowCollection selectedRows, boolean forExport,
        FilterParameter generalFilterParameter, boolean isNeedKeyFields, boolean isNeedResum) {
        return getQueryResult(listFields, selectedRows, forExport, generalFilterParameter, isNeedKeyFields, isNeedResum,
            new QueryParam());
    }
}
