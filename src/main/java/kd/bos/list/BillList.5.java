/*
 * Loads and shapes list data for a bill entity's grid through an IListModel and returns it as a
 * map the client renders. getData handles normal paging: it refreshes column layout, applies
 * header filters and sorting, sets up the model, checks filter permissions, runs a page query,
 * steps back when a page comes back empty, and fills in count, paging and sum-row entries.
 * getQueryResult reuses the same model to query only the selected rows, for export or for callers
 * that want the row map back. Both paths share the listCache counts and sums, the
 * clearPageRowCache flag and the cancel flag of beforeBindDataEvent.
 */
package kd.bos.list;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.XDBErrorCode;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;
import org.jetbrains.annotations.NotNull;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

    /**
     * Holds data counts, float-bottom sum data, header select fields and unreadable-field sets;
     * getData writes fresh counts here when clearPageRowCache is set and reads them back
     * otherwise.
     */
    private ListCache listCache;
    private IListModel listModel;
    private boolean isIndexMode = false;

    /**
     * When true, getData caps the requested limit at getMaxReturnData(); when false the limit is
     * left as requested and pushed to the model as its max return data instead.
     */
    private boolean isIncludeParent = true;
    /**
     * Passed to the header-filter and sort builders as the columns currently shown.
     */
    private List<IListColumn> showListColumns;

    /**
     * Together with isRowSort, decides whether the model context uses form header order.
     */
    private boolean isSchemeSort = false;

    /**
     * Its cancel flag is checked by both query paths: getData then returns an empty map, and
     * getQueryResult skips the query but still returns the model's query result.
     */
    private final ListBeforeBindDataEvent beforeBindDataEvent = new ListBeforeBindDataEvent(this);
    /**
     * True means counts and sums come from the current query and are stored in listCache; false
     * means counts are read back from listCache and isgetrealcount is false.
     */
    private boolean clearPageRowCache;
    /**
     * With clearPageRowCache, chooses how getData picks a fallback page when the requested page is
     * empty.
     */
    private boolean isChangeToBigPageRows;
    private boolean isRowSort;
    /**
     * When set, builds the header filter parameter whose select fields and permission results
     * getData uses; when null, getData falls back to the parser's own builder.
     */
    private BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> builderHeaderQFilters;
    /**
     * Applied after header filters so sorting sees the same shown columns and flex filter fields.
     */
    private BiConsumer<List<IListColumn>, Map<String, FilterField>> builderSort;
    private BillListHeaderFilterParser billListHeaderFilterParser;

    /**
     * Carrier for getQueryResult: listModelData is an out parameter that receives the fetched row
     * map, and plainTextCols are appended to the model context's plain text columns.
     */
    static class QueryParam {
        private RefObject<Map<String, Object>> listModelData = new RefObject<>();
        private List<String> plainTextCols = new ArrayList<>(3);

        RefObject<Map<String, Object>> getListModelData() {
            return listModelData;
        }

        void setPlainTextCols(List<String> plainTextCols) {
            // May replace the list with null; getQueryResult checks for null before using it.
            this.plainTextCols = plainTextCols;
        }
    }

    QueryResult getQueryResult(List<ListField> listFields, ListSelectedRowCollection selectedRows, boolean forExport, FilterParameter generalFilterParameter, boolean isNeedKeyFields, boolean isNeedResum, QueryParam extQueryParam) {
        // The key joins the grid key with the hash of the field list's string form, so each field
        // set gets its own page row cache, e.g. key "list" with hash 42 gives "list_42".
        String controlKey= this.getKey()+"_"+listFields.toString().hashCode();
        // The old cache for this key is cleared before the cache utilities are initialised and
        // given the page id and key, so the query starts without stale rows.
        PageRowCacheUtils.clearPageRowcache(this.getPageId(), controlKey);
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(controlKey);

        // Column order and flex dimensions are refreshed before the model is set up, as in
        // getData.
        this.rearrangeAndExetendFlex();
        IListModel model = getListModel();
        fireCreateListDataProviderListeners(model);
        // An empty list is filled in place with the control's own list fields, so the caller's
        // list is changed.
        if (listFields.isEmpty()){
            listFields.addAll(this.getListFields());
        }
        if (extQueryParam != null && extQueryParam.plainTextCols != null && !extQueryParam.plainTextCols.isEmpty()){
            model.getListModelContext().getPlainTextCols().addAll(extQueryParam.plainTextCols);
        }
        registerTemplateTextColumnListeners(this, model);
        model.setNeedKeyFields(isNeedKeyFields);
        model.setNeedResum(isNeedResum);
        // Main-entity keys of the selected rows; they become an IN filter on the entity's primary
        // key field.
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        model.setFilterParameter(generalFilterParameter);
        model.setListFields(listFields);
        if (this.isSqlQuery()) {
            model.getProvider().setForceSqlQuery(true);
        }
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(this.getEntityType().getPrimaryKey().getName(), "IN",  primaryKeyValues));
        // Provider PK fields are taken by position: index 1 filters on entry keys, index 2 on
        // sub-entry keys, each added only when the provider has that many PK fields.
        if (model.getProvider().getPKFields().size() >= 2)
            qFilters.add(getEntryFieldQfilter(selectedRows.getEntryPrimaryKeyValues(), model.getProvider().getPKFields().get(1).getFieldName()));
        if (model.getProvider().getPKFields().size() >= 3)
            qFilters.add(getEntryFieldQfilter(selectedRows.getSubEntryPrimaryKeyValues(), model.getProvider().getPKFields().get(2).getFieldName()));
        // The selection filters are appended to the provider's existing filters, not replacing
        // them.
        model.getProvider().getQFilters().addAll(qFilters);

        if (!beforeBindDataEvent.isCancel()) {
            // Export reads through queryExportData; otherwise rows go through getModelData, which
            // can swallow some query errors, and the map is handed back via the out parameter.
            if (forExport) {
                model.queryExportData(0, getMaxReturnData());
            } else {
                Map<String, Object> listModelData = getModelData(0, getMaxReturnData(), model);
                if (extQueryParam != null && extQueryParam.listModelData != null){
                    extQueryParam.listModelData.setValue(listModelData);
                }
            }
        }
        // Resets the resum flag so it does not carry over to later queries on the same model.
        model.setNeedResum(false);
        return model.getQueryResult();
    }


    /**
     *
     * @param start                     起始行，取值范围[0,总行数 ]
     * @param limit                     每页行数
     * @param isNeedKeyFields           是否需要构造 keyFields ， 即每行对应的数据包PK
     */

    private Map<String, Object> getData(int start, int limit, boolean isNeedKeyFields) {
        // The thrown error is kept in e so that a failure while closing the span is added as
        // suppressed instead of hiding the original error.
        EntityTraceSpan span = EntityTracer.create("list", "BillList.getData");
        Throwable e = null;

        try {
            rearrangeAndExetendFlex();
            HeaderFilterParameter headerFilterParameter = null;

            if (builderHeaderQFilters != null) {
                billListHeaderFilterParser.removeQFilterByHiddenColumn(this.getListGridView(), false);
                headerFilterParameter = builderHeaderQFilters.apply(showListColumns, getFlexFilterFields());
                if (headerFilterParameter != null) {
                    getListCache().setHeaderSelectFields(headerFilterParameter.getSelectFields());
                    getListCache().setHeaderSelectFieldsWithNotCompare(headerFilterParameter.getSelectFieldsWithNotCompare());
                }
            } else {
                // This local parser shadows the field; its builder is re-run only when
                // hidden-column filters were removed, and its result is dropped, so
                // headerFilterParameter stays null and the permission checks below are skipped.
                BillListHeaderFilterParser billListHeaderFilterParser = getBillListHeaderFilterParser();
                boolean isRemoved = billListHeaderFilterParser.removeQFilterByHiddenColumn(this.getListGridView(), true);
                if (isRemoved) {
                    BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> builderHeaderQFilters = billListHeaderFilterParser.getBuilderHeaderQFilters();
                    builderHeaderQFilters.apply(showListColumns, getFlexFilterFields());
                }
            }
            if (builderSort != null) {
                builderSort.accept(showListColumns, getFlexFilterFields());
            }
            IListModel model = getListModel();
            // The model is fully configured and stored in listModel before the cancel check, so a
            // cancelled bind still leaves a configured model.
            model.setFieldCotnrolRules( this.getFieldControlRules() );
            FilterParameter generalFilterParameter = generalFilterParameter();
            model.getListModelContext().setFormHeaderOrder(isRowSort || isSchemeSort);
            model.setFilterParameter(generalFilterParameter);
            model.setNeedKeyFields(isNeedKeyFields);

            List<ListField> listFields = this.getListFields();
            model.setListFields(listFields);
            List<String> showGroupSumFields = getShowGroupSumFields(listFields);
            model.getListModelContext().setMulCurrencyFields(showGroupSumFields);
            listModel = model;

            if (beforeBindDataEvent.isCancel()) {
                return new HashMap<>(0);
            }
            // Permission checks only run when a header filter builder produced a parameter.
            if (headerFilterParameter != null) {
                CheckFilterPermissionResult checkFilterPermissionResult = headerFilterParameter.getCheckFilterPermissionResult();
                Set<String> cannotReadSelectFields = listCache.getFilterControlCannotReadSelectFields();

                Set<String> cannotReadFilterNames = headerFilterParameter.getCannotReadFilterNames();
                listCache.setHeaderCannotReadSelectFields(cannotReadFilterNames);

                // 单据无字段的实体权限，强制返回空数据
                if (!checkFilterPermissionResult.isHasFieldPermission()) {
                    GridState entryState = getEntryState();
                    entryState.setColumnQFilter(null);
                    cannotReadFilterNames.addAll(cannotReadSelectFields);
                    return showErrorAndReturnEmpty(cannotReadFilterNames);
                }
                // 过滤字段没有权限，强制返回空，不查询数据
                if (!cannotReadSelectFields.isEmpty()) {
                    return showErrorAndReturnEmpty(cannotReadSelectFields);
                }
            }
            PageMode pageMode = PageMode.Default;
            if (getView().getFormShowParameter() instanceof ListShowParameter) {
                // The page mode string must match a PageMode constant name, since Enum.valueOf
                // throws IllegalArgumentException otherwise.
                pageMode = PageMode.valueOf(((ListShowParameter) getView().getFormShowParameter()).getPageMode());
            }
            GridState entryState = this.getEntryState();
            // When data is not loaded, a skeleton with no rows is returned; dataIndex maps each
            // field key, dots turned to underscores, to its column position, e.g.
            // "billno","org.name" give {billno:0, org_name:1}.
            if (!this.isLoadData()) {
                int colIndex = 0;
                Map<String, Integer> dataIndex = new LinkedHashMap<>(16);
                for (ListField listField : model.getProvider().getListFields()) {
                    dataIndex.put(listField.getListFieldKey().replace('.', '_'), colIndex++);
                }
                Map<String, Object> data = new HashMap<>(16);
                data.put("dataIndex", dataIndex);
                data.put("rows", new ArrayList<>());
                data.put("datacount", 0);
                data.put("pageindex", entryState.getCurrentPageIndex());
                data.put("pagerows", entryState.getPageRows());
                // In Simplest mode without index mode the empty skeleton is marked as the last
                // page.
                if (pageMode == PageMode.Simplest && !isIndexMode()) {
                    data.put("islastpage", true);
                }
                return data;
            }

            if (this.isSqlQuery()) {
                model.getProvider().setForceSqlQuery(true);
            }

            int maxReturnData = getMaxReturnData();
            // E.g. limit 50000 and maxReturnData 10000 with isIncludeParent gives 10000; without
            // it maxLimit stays 50000 and the model's max return data is set to 50000.
            int maxLimit = (limit > maxReturnData && this.isIncludeParent) ? maxReturnData : limit;
            if (!this.isIncludeParent){
                model.setMaxReturnData(maxLimit);
            }
            Map<String, Object> data = getModelData(start, maxLimit, model);
            // The executed select fields, split on commas, and order-by are copied into the filter
            // parameter before it is cached, so the cached parameter matches the query that ran.
            if (model.getProvider().getQueryBuilder().getSelectFields() != null) {
                generalFilterParameter.setSelectFields(Arrays.asList(model.getProvider().getQueryBuilder().getSelectFields().split("\\,")));
            }
            generalFilterParameter.setOrderBy(model.getProvider().getQueryBuilder().getOrderBys());
            cacheListViewFilterParameter(generalFilterParameter);

            QueryResult queryResult = model.getQueryResult();
            if (isNeedKeyFields) {
                this.cacheVisibleListFields(model.getProvider().getQueryBuilder().getVisibleSelectFieldList());
            }

            // When this holds, maxLimit becomes the page rows capped at maxReturnData, e.g. 20000
            // page rows with a max of 10000 gives 10000; the step-back offset below uses this
            // value.
            if (isPC1WPageRows(entryState)) {
                maxLimit = entryState.getPageRows() > maxReturnData? maxReturnData:entryState.getPageRows();
            }

            // 判断是否跳到上一页
            boolean isBack = false;
            int dataCount = queryResult.getDataCount();
            // An empty page after page 1 triggers a step back; the target defaults to page 1 and,
            // after a cache reset or a switch to bigger pages, becomes the last page for ordered
            // non-SQL queries whose count is below the max; otherwise it is the previous page.
            if (null != queryResult.getCollection() && queryResult.getCollection().isEmpty() && getEntryState().getCurrentPageIndex() > 1) {
                isBack = true;
                int currentPageIndex = 1;
                if (clearPageRowCache || isChangeToBigPageRows) {
                    if (!isSqlQuery() && !model.getProvider().isForceSqlQuery() && maxReturnData > dataCount
                              && model.getProvider().getQueryBuilder()!=null && StringUtils.isNotBlank(model.getProvider().getQueryBuilder().getOrderBys())){
                        currentPageIndex = getPageCount(entryState, dataCount >= maxReturnData? maxReturnData:dataCount);
                    }
                } else {
                    currentPageIndex = entryState.getCurrentPageIndex() - 1;
                }
                // getPageCount may return 0 for an empty result, and then no refetch happens;
                // otherwise the page is reloaded at (page-1)*maxLimit, e.g. page 3 with 20 rows
                // starts at 40.
                if (currentPageIndex > 0) {
                    entryState.setCurrentPageIndex(currentPageIndex);
                    data = getModelData((currentPageIndex - 1) * maxLimit, maxLimit, model);
                    queryResult = model.getQueryResult();
                }
            }

            int billDataCount = queryResult.getBillDataCount();
            // Fresh counts replace cached ones and cached sums are cleared; isgetrealcount is
            // false for ordered, non-SQL, non-custom queries under the max, true for Default mode,
            // Simplest with enablecount or index mode, and otherwise left unset.
            if (clearPageRowCache) {

                clearCachedSumData(showGroupSumFields);

                listCache.putDataCount(dataCount);
                listCache.putDataCountImdediately(dataCount);
                listCache.putBillDataCount(billDataCount);
                if(!isSqlQuery()
                        && !model.getProvider().isForceSqlQuery()
                        && !StringUtils.isEmpty(model.getProvider().getQueryBuilder().getOrderBys())
                        && data.get("iscustomquery") == null
                        && dataCount<getMaxReturnData()) {
                    data.put("isgetrealcount", false);
                } else if(pageMode == PageMode.Default || isEnableCount(pageMode) || isIndexMode()) {
                    data.put("isgetrealcount", true);
                }

            } else {
                data.put("isgetrealcount", false);
                dataCount = listCache.getDataCount();
                billDataCount = listCache.getBillDataCount();
            }

            // The count is capped before computing pages, e.g. 25000 rows with a max of 10000
            // pages over 10000.
            int pageCount = getPageCount(entryState, dataCount>=maxReturnData? maxReturnData:dataCount);

            entryState.put("dataCount", dataCount);

            data.put("pageindex", entryState.getCurrentPageIndex());
            data.put("pagecount", pageCount);
            data.put("pagerows", entryState.getPageRows());
            data.put("limitdatacount", maxReturnData);

            data.put("datacount", dataCount);
            data.put("billdatacount", billDataCount);
            data.put("realPageCount", pageCount);
            data.put("isOutMaxDataCount", dataCount >= maxReturnData);
            if (isPC1WPageRows(entryState)) {
                data.put("startIndex", entryState.getScrollStart());
            }

            // A non-empty page reached without stepping back is last when it has fewer rows than
            // the requested limit; after a step back or on an empty page the test is size <=
            // maxLimit; either way only past page 1 or after a step back, and only true is sent.
            if (pageMode == PageMode.Simplest && !isIndexMode()) {
                boolean isLastPage = (
                        null != queryResult.getCollection() &&
                                (!queryResult.getCollection().isEmpty() && !isBack ? queryResult.getCollection().size()<limit: (queryResult.getCollection().size()<=maxLimit))
                        && (getEntryState().getCurrentPageIndex() > 1 || isBack)
                );
                if (isLastPage) {
                    data.put("islastpage", isLastPage);
                }
            }

            List<Map<String, Object>> floatBottomData = new ArrayList<>(10);
            if (isNeedSum(model)) {
                Map<String, Object> sumMap = new HashMap<>(16);
                // With cached counts and sums open, summary results are assembled into sum rows
                // whose first row is labelled in fseq; with no results an empty labelled sum row
                // is used.
                if (!clearPageRowCache && getListCache().isSumOpen()) {
                    List<SummaryResult> summaryResults = this.getSummaryResults(false,true);
                    if (!summaryResults.isEmpty()) {
                        List<Map<String, Object>> sumResultsList = SumDataViewHelper.assembleSumResults(summaryResults, listCache.getFloatBottomData(), showGroupSumFields, getListCanNotReadFields(), (MainEntityType)getEntityType());

                        if (!sumResultsList.isEmpty()) {
                            sumResultsList.get(0).put("fseq", SummaryType.SUM.getDesc());
                            floatBottomData.addAll(sumResultsList);
                        }else {
                            putHeJi(floatBottomData, sumMap);
                        }
                    }else {
                        putHeJi(floatBottomData, sumMap);
                    }
                } else {
                    // Otherwise the query's summary results are cached if none are, and a labelled
                    // row is sent with "<loading/>" for each query sum field, filled after putHeJi
                    // has already added the same map.
                    if (listCache.getFloatBottomData().isEmpty()) {
                        List<SummaryResult> summaryResults = queryResult.getSummaryResults();
                        listCache.putFloatBottomData(summaryResults);
                    }
                    putHeJi(floatBottomData, sumMap);
                    putLoading(model.getProvider().getQueryBuilder().getQuerySumFields(), sumMap);
                }

            }

            // 标记分页时获取了是否需要合计渲染
            if (clearPageRowCache && isNeedSum(model)) {
                data.put("isgetsumdata", true);
            }
            if (!floatBottomData.isEmpty()) {
                data.put("floatBottomData", floatBottomData);
            }
            return data;
        } catch (Throwable e1) {
            e = e1;
            throw e1;
        } finally {
            if (span != null) {
                if (e != null) {
                    try {
                        span.close();
                    } catch (Throwable e2) {
                        e.addSuppressed(e2);
                    }
                } else {
                    span.close();
                }
            }
        }
    }

    private boolean isEnableCount(PageMode pageMode) {
        // True only in Simplest mode when the bill parameter "enablecount" prints as "true", so
        // both Boolean true and the string "true" pass.
        if (pageMode != PageMode.Simplest) {
            return false;
        }
        Map<String,Object> map=ParameterReader.loadBillParameterObjectFromCache(this.getEntityId());
        Object enablecount = map.get("enablecount");
        return enablecount != null && String.valueOf(enablecount).equals("true");
    }

    @NotNull
    private HashMap<String, Object> showErrorAndReturnEmpty(Set<String> cannotReadFilterNames) {
        // Unreadable field names are joined with "、" into the localized message; the empty map
        // makes getData send no rows.
        this.getView().showErrorNotification(String.format(ResManager.loadKDString("无“%s”字段的查看权限，请更换查询条件进行过滤。", "BillList_8", "bos-form-core", new Object[0]), String.join("、", cannotReadFilterNames)));
        return new HashMap<>(0);
    }

    private Map<String, Object> getModelData(int start, int maxLimit, IListModel model) {
        // A mutable map is kept as the fallback so getData can still add paging entries when the
        // query error is swallowed.
        Map<String, Object> data = new HashMap<>(16);
        try {
            data = model.getData(start, maxLimit);
        } catch (KDBizException e) {
            // sql超时等查询错误时展示错误信息，其他异常继续抛出
            if (e.getErrorCode() == BosErrorCode.sQLRWTimeOut ||
                    e.getErrorCode() == XDBErrorCode.exceedShardingTableQueryLimit
                    ||  e.getErrorCode() == BosErrorCode.tableNotDefined || "ORMException".equals(e.getErrorCode().getCode())

            ) {
                this.getView().showErrorNotification(e.getMessage());
            }else{
                throw e;
            }

        }
        return data;
    }

    /**
     * Puts the same placeholder value under every given field key; getData passes the query's sum
     * fields here.
     */
    private static void putLoading(List<String> showGroupSumFields, Map<String, Object> sumMap) {
        for (String showGroupSumField : showGroupSumFields) {
            sumMap.put(showGroupSumField, "<loading/>");
        }
    }

    private static void putHeJi(List<Map<String, Object>> floatBottomData, Map<String, Object> sumMap) {
        // The map is added before it is labelled or filled, so later puts on sumMap still reach
        // the sum row.
        floatBottomData.add(sumMap);
        sumMap.put("fseq", SummaryType.SUM.getDesc());
    }

    private boolean isNeedSum(IListModel model) {
        // Sums are needed only when the query builder has sum fields.
        return !model.getProvider().getQueryBuilder().getSumFields().isEmpty();
    }

    void clearCachedSumData(List<String> showGroupSumFieldList) {
        getListCache().clearCachedSumData(showGroupSumFieldList);
    }

    List<Control> rearrangeAndExetendFlex() {
        // Gets the permitted columns, reorders them, then sets their flex dimensions through a new
        // decorator, and returns the same list.
        List<Control> permListColumns = getPermListColumns();
        rearrangeListColumns(permListColumns);
        createFlexListColumnDecorater().setFlexListColumnFlexDimensions(permListColumns);
        return permListColumns;
    }

    @NotNull
    private FlexListColumnDecorater createFlexListColumnDecorater() {
        // A new decorator is built on every call from the context, the detail-entry flag and the
        // entity type.
        return new FlexListColumnDecorater(getContext(), isDetailEntry(), getEntityType());
    }

    private void cacheVisibleListFields(List<ListField> visibleSelectFieldList) {
        // Fields with an empty prop alias are dropped before caching; the key fields of the main
        // entity type are cached with them, which needs getEntityType() to be a MainEntityType.
        listCache.putCachedListFields(EntityTypeUtil.toCachedListFields(visibleSelectFieldList.stream()
                .filter(listField -> !listField.isFieldPropAliasEmpty())
                .collect(Collectors.toList())));
        listCache.putCachedListKeyFields(EntityTypeUtil.getKeyFields((MainEntityType) this.getEntityType()));
    }

    /**
     * @param index
     * @param key   操作项的key
     * @param visible
     * @param lock
     */

    public void setLongPressItemProp(int index, String key, boolean visible, boolean lock) {
        // A blank key makes this a no-op; otherwise one item with key, visible and lock goes under
        // "longPressInvokeAction" to the client's setCustomProperties, along with the index.
        if(StringUtils.isBlank(key)) {
            return;
        }
        List<Map<String, Object>> props = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("visible", visible ? true : false);
        map.put("lock", lock ? true : false);
        props.add(map);
        Map<String, Object> data = new HashMap<>();
        data.put("longPressInvokeAction", props);
        this.clientViewProxy.invokeControlMethod(this.getKey(), "setCustomProperties", new Object[]{index, data});
    }

    /**
     * @param index
     * @param key   操作项的key
     * @param visible
     */
    public void setLongPressItemVisible(int index, String key, boolean visible) {
        // Same as setLongPressItemProp but sends only visibility, so the item's lock is not
        // changed by this call.
        if(StringUtils.isBlank(key)) {
            return;
        }
        List<Map<String, Object>> props = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("visible", visible ? true : false);
        props.add(map);
        Map<String, Object> data = new HashMap<>();
        data.put("longPressInvokeAction", props);
        this.clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", new Object[]{index, data});
    }
}
