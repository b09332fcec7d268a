/*
 * Drives a bill-list grid control. It prepares list models, fires the registered listener lists,
 * and pushes results to the client through invokeControlMethod. Every query path goes through
 * initSelectFields. That method runs the before-bind listeners, sets the pager and the
 * PageRowCacheUtils page and control context, then creates or reuses a model. It then applies
 * field-control rules and the filter, and hands the model to a caller-supplied field setter last.
 * Summary totals follow getSumData or querySummaryResults into getSummaryResults. There
 * DecimalListColumn controls are marked as summary columns, and query failures are turned into
 * footer data or notifications. listCache and the single shared beforeBindDataEvent hold state
 * across calls.
 */
package kd.bos.list;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.property.CreaterProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.XDBErrorCode;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.ListRowSortEvent;
import kd.bos.list.events.QueryExceedMaxCountEvent;
import kd.bos.list.events.QueryExceedMaxCountListener;
import kd.bos.list.events.QueryRealCountEvent;
import kd.bos.list.events.QueryRealCountListener;
import kd.bos.list.events.QuerySumDataEvent;
import kd.bos.list.events.QuerySumDataListener;
import kd.bos.list.query.ListBillParameter;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;
import org.jetbrains.annotations.NotNull;

/**
 * BillList代表了一个单据列表。
 */
@SdkPublic
@KSObject
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

    /**
     * Static logger, used in this class only to record a failure of the reflective lookup in the
     * static initializer.
     */
    static Log logger = LogFactory.getLog(BillList.class);

    /**
     * Per-list cache holding float-bottom data, the sum-open flag, page cache and timeout footer
     * data. getSumData, removeSelectRow and checkFilterPermission read it directly without a null
     * check, so it must be assigned before they run.
     */
    private ListCache listCache;

    /**
     * Stays null until assigned elsewhere; while null, getListColumnGroupMap returns an empty map,
     * so no summary column is hidden by a group.
     */
    private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

    /**
     * Run in registration order at the start of every initSelectFields call, all receiving the
     * same beforeBindDataEvent instance.
     */
    private final List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

    private final List<QueryExceedMaxCountListener> queryExceedMaxCountListeners = new ArrayList<>();

    private final List<QueryRealCountListener> queryRealCountListeners = new ArrayList<>();

    private final List<QuerySumDataListener> querySumDataListeners = new ArrayList<>();

    /**
     * One event object reused by every call. Nothing in this class resets its cancel flag, so a
     * cancel set by a listener is still visible when getSummaryResults checks isCancel afterwards.
     */
    private final ListBeforeBindDataEvent beforeBindDataEvent = new ListBeforeBindDataEvent(this);

    private IListModel initQueryCountContext(QueryCountListenerResult fireQueryRealCountListenerResult,
        BiConsumer<IListModel, QueryCountListenerResult> triggerFunction) {
        // Reuses the current model (isCreateNewModel is false). The init callback rearranges
        // columns and then runs triggerFunction with the result holder, so listener outcomes land
        // in the object the caller reads. The list fields come from getListFields.
        return initSelectFields(t -> {
            rearrangeAndExetendFlex();
            triggerFunction.accept(t, fireQueryRealCountListenerResult);
        }, t -> t.setListFields(getListFields()), false);
    }

    private void fireQueryRealCountListener(IListModel model,
        QueryCountListenerResult fireQueryRealCountListenerResult) {
        // 触发queryRealCount监听器
        QueryRealCountEvent queryRealCountEvent = new QueryRealCountEvent(this, model);
        // Every listener gets the same event, so a later listener can overwrite the count or
        // cancel flag set by an earlier one; only the final state is copied into the holder.
        for (QueryRealCountListener queryRealCountListener : queryRealCountListeners) {
            queryRealCountListener.queryRealCount(queryRealCountEvent);
        }
        fireQueryRealCountListenerResult.setDataCount(queryRealCountEvent.getRealcount());
        fireQueryRealCountListenerResult.setCancel(queryRealCountEvent.isCancel());

    }

    private void fireQueryExceedMaxCountListener(IListModel model,
        QueryCountListenerResult fireQueryRealCountListenerResult, String timestamp) {
        // 触发 queryExceedMaxCount 监听器
        QueryExceedMaxCountEvent queryExceedMaxCountEvent = new QueryExceedMaxCountEvent(this, model);
        for (QueryExceedMaxCountListener queryExceedMaxCountListener : queryExceedMaxCountListeners) {
            queryExceedMaxCountListener.queryExceedMaxCount(queryExceedMaxCountEvent);
        }
        // The cancel flag is always copied, but the exceed-max state is pushed only when a
        // listener cancelled. In that case the listener-provided count and the caller's timestamp
        // are passed to setExceedMaxCount; otherwise nothing else changes.
        fireQueryRealCountListenerResult.setCancel(queryExceedMaxCountEvent.isCancel());

        if (queryExceedMaxCountEvent.isCancel()) {
            setExceedMaxCount(queryExceedMaxCountEvent.isExceedMaxCount(), queryExceedMaxCountEvent.getDataCount(),
                timestamp);
        }
    }

    private IListModel initSelectFields(Consumer<IListModel> initListModel, Consumer<IListModel> setListFields,
        boolean isCreateNewModel) {
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }
        // Pager and PageRowCacheUtils context are set before the model is created or fetched, so
        // they are already in place when the init callback runs inside those calls.
        setPager();
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey());
        IListModel model = null;
        if (isCreateNewModel) {
            model = createNewModel(initListModel);
        } else {
            model = getListModel(initListModel);
        }

        // Field rules, filter and needKeyFields=true are applied after model initialisation.
        // setListFields runs after them so a caller can override them; getSummaryResults uses this
        // to turn key fields off.
        model.setFieldCotnrolRules(getFieldControlRules());
        model.setFilterParameter(generalFilterParameter());
        model.setNeedKeyFields(true);
        setListFields.accept(model);
        return model;
    }

    @NotNull
    private IListModel createNewModel(Consumer<IListModel> initListModel) {
        IListModel model;
        model = createListModel();
        // Create-provider listeners fire on the fresh model before the init callback, so the
        // callback sees any provider they install.
        fireCreateListDataProviderListeners(model);
        initListModel(initListModel, model);

        return model;
    }

    static Method InteServiceHelper_getUserFormat;

    static {
        try {
            // Resolved once at class load. If the class or method cannot be found, the error is
            // logged and the field stays null.
            InteServiceHelper_getUserFormat = Class.forName("kd.bos.servicehelper.inte.InteServiceHelper")
                .getMethod("getUserFormat", Long.class);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * @Description 返回查询count的状态结果 <br/>
     */
    static class QueryCountListenerResult {
        private Boolean isCancel = false;
        private int dataCount;

        int getDataCount() {
            return dataCount;
        }

        void setDataCount(int dataCount) {
            this.dataCount = dataCount;
        }

        Boolean isCancel() {
            return isCancel;
        }

        void setCancel(Boolean isCancel) {
            this.isCancel = isCancel;
        }

    }
    
    /**
     * 获取查询到的数据的范围信息
     * @param dataCount 阈值
     */
    @SdkInternal
    public void getRowCountOutRangeInfo(int dataCount){
        // The comparison is strict. With a threshold of 1000, a real count of 1000 hides the tip,
        // while 1001 shows it with the count filled into the localized message.
        int realcount = queryRealCount();
        //超过阈值才显示提示
        if (realcount > dataCount) {
            Map<String, Object> countTips = new HashMap<>();
            countTips.put("isShow", true);
            countTips.put("tips", new LocaleString(String.format(ResManager.loadKDString("符合条件的数据共计%s条。", "BillList_7","bos-form-core",new Object[0]),realcount)));
            // A command is sent in both branches, so a tip left from an earlier query is hidden
            // when the count falls back under the threshold.
            clientViewProxy.invokeControlMethod(getKey(),"showRealCountTips",new Object[]{countTips});
        } else {
            Map<String, Object> countTips = new HashMap<>();
            countTips.put("isShow", false);
            clientViewProxy.invokeControlMethod(getKey(),"showRealCountTips",new Object[]{countTips});
        }
    }
    /**
     * 获取汇总数据并加载出来。
     */
    @SdkInternal
    public void getSumData() {
        // Sum-data listeners run before the totals are computed, and all of them get one shared
        // event.
        QuerySumDataEvent querySumDataEvent = new QuerySumDataEvent(this);
        for (QuerySumDataListener querySumDataListener : querySumDataListeners) {
            querySumDataListener.querySumData(querySumDataEvent);
        }

        // Uses a fresh model with no group-by fields (an empty list) and the cached float-bottom
        // data; unreadable fields are passed in so their totals can be left out.
        List<Map<String, Object>> groupByResults = SumDataViewHelper.assembleSumResults(
            getSummaryResults(false, false), listCache.getFloatBottomData(), new ArrayList<>(0),
            getListCanNotReadFields(), (MainEntityType)getEntityType());

        // groupByResults 有可能为空，为空时不下发
        if (!groupByResults.isEmpty()) {
            clientViewProxy.invokeControlMethod(getKey(), "setFieldSumData", new Object[] {groupByResults});
        }
        // Marks summing as open even when nothing was sent to the client.
        getListCache().setSumOpen(true);

    }

    /**
     * 查询汇总数据 获取汇总数据
     * 
     * @param summaryFields
     * @return List<SummaryResult>
     */
    @SdkInternal
    public List<SummaryResult> querySummaryResults(String... summaryFields) {
        // API path: no new model, and async summing is switched off in getSummaryResults. With no
        // arguments, only columns already set up as summary columns are totalled.
        return getSummaryResults(true, false, summaryFields);
    }

    HashMap<String, ListColumnGroup> getListColumnGroupMap() {

        // Builds a new key-to-group map on every call; if two groups share a key, the later one
        // wins.
        if (beforeCreateListColumnsArgs != null) {
            HashMap<String, ListColumnGroup> listColumnGroupMap =
                new HashMap<>(beforeCreateListColumnsArgs.getListGroupColumns().size());
            for (ListColumnGroup listColumnGroup : beforeCreateListColumnsArgs.getListGroupColumns()) {
                listColumnGroupMap.put(listColumnGroup.getKey(), listColumnGroup);
            }
            return listColumnGroupMap;
        } else {
            return new HashMap<>(0);
        }
    }

    private List<SummaryResult> getSummaryResults(boolean isCalledByApi, boolean isCreateNewModel,
        String... summaryFields) {
        // Declared outside the lambdas because the init callback fills sumListColumns and the
        // field-setter callback reads it. initSelectFields runs the setter after model
        // initialisation, which gives that order.
        List<Control> childItems = new ArrayList<>(10);
        List<Control> sumListColumns = new ArrayList<>(10);
        List<ListField> listFields = new ArrayList<>(10);
        IListModel model = initSelectFields(t -> {
            rearrangeAndExetendFlex();
            List<Control> collectChildItems = collectChildItems(this);
            childItems.addAll(collectChildItems);
            List<String> summaryFieldList = new ArrayList<>(Arrays.asList(summaryFields));
            // 从子控件中找出汇总字段，指定的汇总字段设为汇总
            for (Control control : childItems) {
                if (control instanceof DecimalListColumn) {
                    DecimalListColumn column = (DecimalListColumn)control;
                    if (summaryFieldList.contains(((IListColumn)control).getListFieldKey())) {
                        // The summary flag is set on the column control itself, so the column
                        // stays a summary column on later calls even when it is not named again.
                        column.setSummary(1);
                    }
                    // A summary column inside a hidden parent column group is left out of the
                    // totals.
                    if (column.getSummary() == 1
                        && isParentListColumnGroupVisible(column.getParentViewKey(), getListColumnGroupMap())) {
                        sumListColumns.add(column);
                    }
                }
            }
        }, t -> {
            // Overrides the true set earlier in initSelectFields, so the query carries only the
            // summary columns' fields.
            t.setNeedKeyFields(false);
            listFields.addAll(createListColumnToListField().getListFields(sumListColumns));
            t.setListFields(listFields);

            // 根据表单参数isComeFromCtsy设置列表模型上下文
            if (getView().getFormShowParameter() != null
                && getView().getFormShowParameter().getCustomParams() != null) {
                // If the isComeFromCtsy parameter is absent, the context flag is false.
                boolean isComefromCtsy =
                    getView().getFormShowParameter().getCustomParam("isComeFromCtsy") == null ? false
                        : (boolean)getView().getFormShowParameter().getCustomParam("isComeFromCtsy");
                t.getListModelContext().setComeFromCtsy(isComefromCtsy);
            }
            // API callers get synchronous summing; UI callers instead pass the fields that need
            // multi-currency group sums.
            if (isCalledByApi) {
                t.getListModelContext().setAsyncSum(false);
            } else {
                t.getListModelContext().setMulCurrencyFields(getShowGroupSumFields(listFields));
            }
        }, isCreateNewModel);

        try {
            // A cancelled before-bind event is routed into the GroupBySummaryLimited branch below,
            // so the client footer is reset the same way as when the query limit is hit.
            if (beforeBindDataEvent.isCancel()) {
                // 绑定数据前事件被取消时，不查询汇总数据
                throw new KDBizException(new ErrorCode("GroupBySummaryLimited", ""));
            } else {
                List<Long> selectedMainOrgIds1 = getSelectedMainOrgIds();
                // A main org id is set only when exactly one org is selected. With zero or two or
                // more selected it is null.
                model.getListModelContext()
                    .setMainOrgId(selectedMainOrgIds1.size() == 1 ? selectedMainOrgIds1.get(0) : null);
                return model.getSummaryResults();
            }
        } catch (KDBizException e) {
            // Shows the message only when it is not blank. It then builds a footer row with the
            // total label and loading placeholders for each queried sum field, and tells the
            // client to reset its total status. Execution then falls through to the empty list
            // returned at the end.
            if ("GroupBySummaryLimited".equals(e.getErrorCode().getCode())) {
                if (StringUtils.isNotBlank(e.getMessage())) {
                    getView().showTipNotification(e.getMessage());
                }
                List<Map<String, Object>> floatBottomData = new ArrayList<>(10);
                Map<String, Object> sumMap = new HashMap<>(16);
                putHeJi(floatBottomData, sumMap);
                if (model.getProvider() != null && model.getProvider().getQueryBuilder() != null) {
                    putLoading(model.getProvider().getQueryBuilder().getQuerySumFields(), sumMap);
                }
                this.clientViewProxy.invokeControlMethod(getKey(), "setFloatButtomData",
                    new Object[] {floatBottomData});
                this.clientViewProxy.invokeControlMethod(getKey(), "resetTotalStatus", new Object[] {Boolean.TRUE});
            } else if (e.getErrorCode() == BosErrorCode.sQLRWTimeOut
                || e.getErrorCode() == XDBErrorCode.exceedShardingTableQueryLimit
                || e.getErrorCode() == BosErrorCode.tableNotDefined
                || "ORMException".equals(e.getErrorCode().getCode())) {
                // For these database errors the message is shown, not rethrown. A read/write
                // timeout returns the cached timeout footer data; the other listed errors return
                // an empty list. Any other KDBizException propagates.
                getView().showErrorNotification(e.getMessage());
                if (e.getErrorCode() == BosErrorCode.sQLRWTimeOut) {
                    return getListCache().getTimeOutTotalFloatBottomData();
                } else {
                    return new ArrayList<>(0);
                }
            } else {
                throw e;
            }
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取列表查询最大返回行数
     *
     * @return
     */
    private int getMaxReturnData() {
        // Looks up the maximum row count for this entity by its name.
        return ListBillParameter.getListMaxReturnData(getEntityType().getName());
    }

    /**
     * 展开或者折叠多行明细
     *
     * @param expandArray 展开索引
     * @param foldArray 折叠索引
     * @param isOtherFold 是否收起其它行详情
     */
    public void autoExpandOrCloseRowDetail(int[] expandArray, int[] foldArray, boolean isOtherFold) {
        // Gets the client proxy from the view service. The three values are packed into one list
        // in the fixed order expand, fold, isOtherFold, which the client method reads by position.
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        List<Object> list = new ArrayList<>();
        list.add(expandArray);
        list.add(foldArray);
        list.add(isOtherFold);
        clientViewProxy.invokeControlMethod(getKey(), "expandOrCloseRowDetail", new Object[] {list});
    }

    private final List<Consumer<ListRowSortEvent>> listRowSortListeners = new ArrayList<>();

    /**
     * 排序事件监听，可用于设置自定义排序
     *
     * @param listRowSortListener
     */
    public void addListRowSortListeners(Consumer<ListRowSortEvent> listRowSortListener) {
        // Registered consumers are kept in order and never removed.
        listRowSortListeners.add(listRowSortListener);
    }

    private final List<Consumer<ListRowFilterEvent>> listRowFilterListeners = new ArrayList<>();

    /**
     * 过滤事件监听，可用于设置自定义过滤
     *
     * @param listRowFilterListener
     */
    public void addListRowFilterListeners(Consumer<ListRowFilterEvent> listRowFilterListener) {
        // Passed to BillListHeaderFilterParser when header filters are parsed, in registration
        // order.
        listRowFilterListeners.add(listRowFilterListener);
    }

    /**
     * Disabled data is hidden unless this is set to true.
     */
    private boolean isShowDisabledData = false;

    /**
     * 是否显示禁用的数据
     * 
     * @return
     */
    @SdkInternal
    @SimplePropertyAttribute(name = "isShowDisabledData")
    public boolean isShowDisabledData() {
        return isShowDisabledData;
    }

    /**
     * 设置是否显示禁用的数据，默认不显示。
     * 
     * @param isShowDisabledData
     */
    @SdkInternal
    public void setShowDisabledData(boolean isShowDisabledData) {
        this.isShowDisabledData = isShowDisabledData;
    }

    /**
     * 创建点击事件
     *
     * @param fieldName 点击的字段名
     * @param rowIndex 点击对应的行索引
     * @return
     */
    @KSMethod
    protected HyperLinkClickEvent createHyperLinkClickEvent(String fieldName, int rowIndex) {
        // Searches the current page rows linearly for a matching row key; if none matches, the
        // event is still created with a null row.
        ListSelectedRow currentRow = null;
        ListSelectedRowCollection collection = getCurrentListAllRowCollection();
        for (ListSelectedRow row : collection) {
            if (row.getRowKey() == rowIndex) {
                currentRow = row;
                break;
            }
        }
        return new BillListHyperLinkClickEvent(this, fieldName, rowIndex, currentRow);
    }

    public void setScrollLoad(Boolean isScrollLoad) {
        getEntryState().setScrollLoad(isScrollLoad);
    }

    public Boolean isScrollLoad() {
        return getEntryState().isScrollLoad();
    }

    public void setMaxPageSize(Integer maxPageSize) {
        getEntryState().setMaxPageSize(maxPageSize);
    }

    private Integer getMaxPageSize() {
        return getEntryState().getMaxPageSize();
    }

    /**
     * 移除某一行
     * 
     * @param rowId
     */
    @SdkInternal
    public void removeSelectRow(String rowId) {
        // A blank id is ignored, with no client call and no cache save.
        if (StringUtils.isBlank(rowId)) {
            return;
        }
        // Matches the selected row by its string form; the row key is null when the row is not
        // selected.
        Integer rowKey = getSelectedRows().stream().filter(row -> row.toString().equals(rowId)).findFirst()
            .map(ListSelectedRow::getRowKey).orElse(null);
        // Rewrites the cached selection, keeping only rows whose string form differs from rowId.
        List<Integer> pkRowKeys = createBillListSelectedRowsParser().cacheSelection(t -> !rowId.equals(t.toString()));
        // The client is asked to deselect only when the remaining cached keys do not still hold
        // this row key.
        if (pkRowKeys == null || !pkRowKeys.contains(rowKey)) {
            this.clientViewProxy.invokeControlMethod(getKey(), "deselectRows", new Object[] {new int[] {rowKey}});
        }
        // Saved after the client update so the page cache reflects the reduced selection.
        this.listCache.savePageCache();
    }

    @SdkInternal
    public void checkFilterPermission(String currentFieldName) {
        if (StringUtils.isBlank(currentFieldName)) {
            return;
        }
        // Resolves the field's real key through the converter before checking it against the
        // unreadable fields of the current rule.
        FieldControlRule frule = ListPermissionService.getFieldControlRule(getFieldControlRules());
        QFilterPropertyNameConverter qFilterPropertyNameConverter = new QFilterPropertyNameConverter(getEntityType());
        String fieldKey = qFilterPropertyNameConverter.getRealFieldKey(currentFieldName);
        if (frule.getCanNotReadFields().contains(fieldKey)) {
            String fieldName = qFilterPropertyNameConverter.getRealFieldName(currentFieldName);
            // The page cache is saved immediately because the exception thrown next ends the
            // request. The message names the field's display name, or its key when the name is
            // empty.
            this.listCache.savePageCacheImmediately();
            throw new KDBizException(String.format(
                ResManager.loadKDString("无“%s”字段的查看权限，请更换查询条件进行过滤。", "BillList_8", "bos-form-core", new Object[0]),
                StringUtils.isEmpty(fieldName) ? fieldKey : fieldName));
        }

    }

    @SdkInternal
    public void rowsRefresh(List<Map<String, Object>> updateRowData) {
        // Sends the changed row data to the client card-row refresh method under this control's
        // key.
        this.clientViewProxy.invokeControlMethod(key, "cardRowsRefresh", new Object[] {updateRowData});
    }

    @SdkInternal
    public void getPlainText(Integer row, String fieldKey, List<Object> pks) {
        // A new controller is built per call and keeps no state between calls.
        ListPrivacyController listPrivacyController = new ListPrivacyController(this);
        listPrivacyController.getPlainText(row, fieldKey, pks);
    }

    @SdkInternal
    public void getPlainText(Integer row, String fieldKey, List<Object> pks, boolean isPlaintexxt) {
        ListPrivacyController listPrivacyController = new ListPrivacyController(this);
        listPrivacyController.getPlainText(row, fieldKey, pks, isPlaintexxt);
    }

    @SdkInternal
    public void updateValue(Map<String, List<Object>> map) {

        // Editing is delegated to a new ListRowEditor for each call.
        ListRowEditor rowEditor = new ListRowEditor(this);
        rowEditor.updateValue(map);
    }

    @SdkInternal
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // Only the noFieldRule callback triggers a refresh; other callback ids are ignored.
        if (e.getCallBackId().equals("noFieldRule")) {
            this.refresh();
        }
    }

    @SdkInternal
    public void getFeqData(List<List<?>> myFrequent) {
        // Frequent-data loading is delegated to a new ListFeqData for each call.
        new ListFeqData(this).getFeqData(myFrequent);
    }

    private void removeSeqColums(List<Map<String, Object>> listColumns) {
        Iterator<Map<String, Object>> iterator = listColumns.iterator();
        // Removes only the first column whose k is fseq; a missing or null k is treated as an
        // empty string and kept.
        while (iterator.hasNext()) {
            Map<String, Object> map = iterator.next();
            String key = map.get("k") == null ? "" : (String)map.get("k");
            if ("fseq".equals(key)) {
                iterator.remove();
                break;
            }
        }
    }

    // 对于审批人字段需要更换字段名
    String getCreaterFieldName(MainEntityType mainEntityType, String fieldName) {
        // When the control is an approver column, the first CreaterProp found wins. For a property
        // a with display property b, the result is a.b. Without an approver column or a
        // CreaterProp, the name is returned unchanged.
        Control control = getView().getControl(fieldName);
        if (control instanceof ApproverListColumn) {
            DataEntityPropertyCollection properties = mainEntityType.getProperties();
            for (IDataEntityProperty property : properties) {
                if (property instanceof CreaterProp) {
                    return property.getName() + "." + ((CreaterProp)property).getDisplayProp();
                }
            }

        }
        return fieldName;
    }

    private BillListHeaderFilterParser getBillListHeaderFilterParser() {
        AbstractGrid.GridState entryState = getEntryState();
        // A parser is assembled on each call from cached filters, field maps and the row-filter
        // listeners. The main org id is passed only when exactly one org is selected, otherwise
        // null.
        return new BillListHeaderFilterParser(getListCache().getAppendingListColumnFilters(), entryState,
            listRowFilterListeners, (MainEntityType)getEntityType(), getContext().getFieldCompareTypeMap(),
            getListCache().getFieldKeyMap(), ShowFormHelper.getBizAppId(this.getView().getFormShowParameter()),
            getSelectedMainOrgIds().size() == 1 ? getSelectedMainOrgIds().get(0) : null);
    }
}
