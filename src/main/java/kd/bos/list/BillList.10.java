/*
 * BillList is a list grid for bill entities. It keeps its state in a ListCache and drives client
 * behaviour by firing its listener lists and pushing data or metadata through the client view
 * proxy. Client calls such as sorting, header filtering, switching views and refreshing change the
 * grid state or the cached filters, then call bindData(null, true) to query again. User list
 * options are resolved lazily from a bill form id that is computed once and memoised. postBack
 * merges page selections into the cache and saves the page cache on every round trip.
 */
package kd.bos.list;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.MulCurrencyField;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.filter.ListSysPublicParameter;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.ActiveViewEvent;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.ScrollListEvent;
import kd.bos.form.events.ScrollListListener;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.field.events.ListExpandListener;
import kd.bos.list.column.SortType;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListHyperLinkClickListener;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.ListRowSortEvent;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellFieldValueEvent;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.orm.query.ORMException;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;
import org.jetbrains.annotations.NotNull;

/**
 * Besides being a grid, the control is registered as a close, confirm and template callback
 * target, so dialogs it opens can call back into it.
 */
@SdkPublic
@KSObject
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

    /**
     * 控件的缓存
     */
    private ListCache listCache;
    // 列表选择器
    BillListSelection billListSelection;
    
    /**
     * Stays null until getListUserOption resolves it or setListUserOption injects one; once
     * non-null, getListUserOption returns it unchanged.
     */
    ListUserOption listUserOption;

    private boolean isIndexMode = false;
    
    /**
     * 控件的查询条件
     */
    private FilterCondition filter;
    
    /**
     * Header上有无过滤器标识
     */
    private boolean hasFilter = false;

    /**
     * Dereferenced directly by createClientConfig, so it must be assigned before the client config
     * is built, otherwise a NullPointerException follows.
     */
    private ControlContext context = null;
    
    /**
     * Each listener list below is an ArrayList iterated in registration order when its event
     * fires.
     */
    private final List<AfterMobileListPushDownRefreshListener> mobileListPushDownRefreshListeners = new ArrayList<>();
    
    private final List<ActiveViewListener> activeViewListeners = new ArrayList<>();

    private final List<SetCellFieldValueListener> setCellFieldValueListeners = new ArrayList<>();
    
    private final List<ScrollListListener> scrollListListeners = new ArrayList<>();
    /**
     * entityId and billFormId are the fallbacks getCachedBillFormId uses when the list cache holds
     * no distinct bill form id.
     */
    private String entityId;
    private String billFormId;

    /**
     * A single event object reused across binds; getGridDataByFilter tags it with a list event for
     * the duration of its bind, and queryRealCount reads its cancel flag.
     */
    private final ListBeforeBindDataEvent beforeBindDataEvent = new ListBeforeBindDataEvent(this);
    @SdkInternal
    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    @SdkInternal
    public boolean isSumDataLoadOnFirst() {
        return isSumDataLoadOnFirst;
    }

    @SdkInternal
    public void setSumDataLoadOnFirst(boolean isSumDataLoadOnFirst) {
        this.isSumDataLoadOnFirst = isSumDataLoadOnFirst;
    }

    /**
     * Defaults to multi-row mode until setMulti changes it.
     */
    private boolean multi = true;

    private boolean isSumDataLoadOnFirst;

    /**
     * Memoised result of getCachedBillFormId; null means not yet resolved.
     */
    String cachedBillFormId;

    /**
     * Resolution order: a non-blank bill form id from listCache that differs case-insensitively
     * from getEntityId() wins; otherwise billFormId is used only when entityId is blank; otherwise
     * entityId. Example: entityId "a" with cached "A" compares equal, so the result is "a". A
     * non-null result is never recomputed, but a null result is retried on the next call.
     * listCache must already be set.
     */
    private String getCachedBillFormId() {
        if (cachedBillFormId == null) {
            cachedBillFormId = entityId;
            if (StringUtils.isNotBlank(listCache.getBillFormId())
                    && !listCache.getBillFormId().equalsIgnoreCase(getEntityId())) {
                cachedBillFormId = listCache.getBillFormId();
            } else if (StringUtils.isNotBlank(billFormId) && StringUtils.isBlank(entityId)) {
                cachedBillFormId = billFormId;
            }
        }
        return cachedBillFormId;
    }

    /**
     * 获取用户列表配置信息
     */
    public ListUserOption getListUserOption() {
        if (listUserOption != null) {
            return listUserOption;
        }
        // 获取不到billFormId时使用缺省配置
        if (StringUtils.isEmpty(getCachedBillFormId())) {
            listUserOption = createListUserOption();
        }
        FormConfig cfg=null;
        // Mobile views read the mobile list form config; every other view reads the ordinary list
        // form config.
        if(getView() instanceof IMobileView){
            cfg = FormMetadataCache.getMobListFormConfig(getCachedBillFormId());
        }else {
        	cfg = FormMetadataCache.getListFormConfig(getCachedBillFormId());
        }
        // 获取用户个人配置
        if (cfg==null) {
            listUserOption = createListUserOption();
        }else{
	        // The user id string from the request context is parsed as a long, so a non-numeric id
	        // throws NumberFormatException. The options are fetched by getEntityId(), not by the
	        // cached bill form id.
	        Map<String, Object> listUserOptions = ParameterHelper.getListOptions(
	                Long.parseLong(RequestContext.get().getUserId()), getEntityId(), cfg.getListUserOption(), null);
	     // 合并用户个人配置和默认配置
	        listUserOption = createListUserOption(listUserOptions);
        }
        return listUserOption;
    }
    
    /**
     * Protected factory hooks let subclasses return their own ListUserOption type for both the
     * default and the merged case.
     */
    protected ListUserOption createListUserOption() {
        return new ListUserOption();
    }
    
    protected ListUserOption createListUserOption(Map<String, Object> listUserOptions) {
        return new ListUserOption(listUserOptions);
    }

    @SdkInternal
    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    /**
     * 缓存列表视图的查询参数
     */
    private void cacheListViewFilterParameter(FilterParameter filterParameter) {
        // Only list pages keep this parameter; for any other show parameter the call does nothing.
        if (!(getView().getFormShowParameter() instanceof ListShowParameter)) {
            return;
        }
        getListCache().setListViewFilterParameter(filterParameter);
    }

    /**
     * 刷新UI表格数据，包括手机上拉刷新
     */
    @SdkInternal
    public void refreshData() {
        // The page index is reset to 1 before binding so a refresh always restarts from the first
        // page; push-down listeners are notified only after the data is bound.
        GridState entryState = getEntryState();
        entryState.setCurrentPageIndex(1);

        bindData(null, true);

        AfterMobileListPushDownRefreshEvent mobileListPushDownRefreshEvent = new AfterMobileListPushDownRefreshEvent(
                this);
        for (AfterMobileListPushDownRefreshListener mobileListPushDownRefreshListener : mobileListPushDownRefreshListeners) {
            mobileListPushDownRefreshListener.afterPushDownRefresh(mobileListPushDownRefreshEvent);
        }
    }

    @SdkInternal
    public Map<String, Object> createClientConfig() {
        // Most keys are added only when they differ from the client default. For example, "ismul"
        // is present only as false and "suppressSelectAllRows" only as true, so the client must
        // treat a missing key as the default.
        Map<String, Object> map = new HashMap<>();
        if (getCtlTips() != null) {
            map.put("tips", getCtlTips());
        }
        if (hasFilter) {
            map.put("hasFilter", isHasFilter());
        }
        
        map.put("isIncludeEntry", isIncludeEntry());
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>(10);
        // Each entry DTO is rebuilt and its pk field name rewritten on the new instance, e.g.
        // "entry.id" becomes "entry_id", leaving the context's own DTOs untouched by the rename.
        for (EntryEntityDto entryEntityDto : context.getEntryEntityDtos()) {
            // PkFieldName会出现xx.id,这里把.替换成_，方便前端处理
            EntryEntityDto newEntryEntityDto = new EntryEntityDto(entryEntityDto);
            newEntryEntityDto.setPkFieldName(newEntryEntityDto.getPkFieldName().replace(".", "_"));
            entryEntityDtos.add(newEntryEntityDto);
        }
        map.put("entryentities", entryEntityDtos);
        
        map.put("mergerow", getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams()));
        
        if (isSqlQuery()) {
            map.put("queryType", "SqlQuery");
        }

        // isScrollLoad returns a Boolean that may be null; null is treated like false.
        if (isScrollLoad() != null && isScrollLoad()) {
            map.put("isScrollLoad", true);
        }
        // 分页模式支持跳页
        if (getView().getFormShowParameter().getCustomParam("enabledChangePage") != null && Boolean.parseBoolean((String) getView().getFormShowParameter().getCustomParam("enabledChangePage"))) {
            map.put("enabledChangePage", true);
        }
        if (!isSelectedAll()) {
            map.put("suppressSelectAllRows", true);
        }
        if (!isMultiSelect()) {
            map.put("ismul", false);
        }
        // "hsf" tells the client that summary columns exist for this entity.
        List<ListField> summaryListFields = getSummaryListFields(getEntityType().getName());
        if (!summaryListFields.isEmpty()) {
            map.put("hsf", true);
        }
        if (isIndexMode()) {
            map.put("isindexmode", true);
        }
        Integer maxPageSize = getMaxPageSize();
        if (maxPageSize != null) {
            map.put("maxPageSize", maxPageSize);
        }

        // Only visible select fields are scanned for group-sum currency fields, and the key is
        // omitted when none are found.
        List<MulCurrencyField> showGroupSumFields = getShowGroupSumFields(Function.identity(), getListModel().getProvider().getVisibleSelectFieldList());
        if(!showGroupSumFields.isEmpty()){
            map.put("mulCurrencyFields",showGroupSumFields);
        }
        return map;
    }

    /**
     * Sends the control key together with a freshly built config, so any flag change made since
     * the last render reaches the client.
     */
    private void updateControlMeta(){
        List<Object> list = new ArrayList<>(); 
        list.add(getKey());
        list.add(createClientConfig());
        clientViewProxy.addAction("updateControlMetadata", list);
    }

    @SdkInternal
    public void selectCard(Integer row) {
    }
    /**
     * 选择视图切换时触发
     */
    @SdkInternal
    public void activeView(String args) {
        // A null view key is ignored entirely, and no listeners fire.
        if (args == null) {
            return;
        }

        ActiveViewEvent event = new ActiveViewEvent(this, args);
        for (ActiveViewListener listener : activeViewListeners) {
            listener.activeView(event);
        }

        // The view key is stored first, then selection is restored from all cached rows and
        // republished; the grid state is cleared only when no selected rows remain for the new
        // view.
        getView().getPageCache().put("selectview", args);
        restoreSelection(listCache.getCurrentListAllRowCollection());

        invokeSelectedRows();
        if (listCache.getCurrentCachedSelectedRows().isEmpty()) {
            clearEntryState();
        }
    }
    
    /**
     * 设置列排序
     */
    @SdkInternal
    public void setRowSort(String columnName, int sortStyle) {
    	
    	 // The flag is set even when the column name is blank and nothing else happens.
    	 isRowSort = true;
    	
    	// 获取SQL语句中排序字段
    	 String sortName = getSortName(sortStyle);
    	 
    	 // 获取列客户端状态，内部维护分页和字段排序
         GridState state = getEntryState();
    	// 设置排序信息
         if(columnName != null && !columnName.isEmpty()) {
         	// A null sort name, meaning a style other than 1 or 2, clears the sort instead of
         	// setting one.
         	if(sortName != null){
                 BillListHeaderFilterParser billListHeaderFilterParser = new BillListHeaderFilterParser(getListCache().getAppendingListColumnFilters(),
                         getEntryState(), listRowFilterListeners, (MainEntityType)getEntityType(), getContext().getFieldCompareTypeMap(),
                         getListCache().getFieldKeyMap(), getContext().getExtendedFlexDimensionsList(), getBizAppId(),
                         getSelectedMainOrgIds().size() == 1 ? getSelectedMainOrgIds().get(0) : null);
         		// Kept so later binds can apply the same sort builder.
         		builderSort = billListHeaderFilterParser.getBuilderSort();

         		// 将前端正排，反排转为后台排序字段
                 RowSortInfo rowSortInfo = billListHeaderFilterParser.getRowSortInfo(columnName, sortName);
                 state.setSortInfo(rowSortInfo.getSortRegex());
                 billListHeaderFilterParser.setSortColumnName(rowSortInfo.getFieldName());
                 billListHeaderFilterParser.setSortType(SortType.createSortType(sortStyle));
             } else {
                 // 清空排序信息
                 state.setSortInfo(null);
             }
             // Sort listeners fire after the state is updated, whether the sort was set or
             // cleared, and before the data is re-queried.
             ListRowSortEvent listRowSortEvent = new ListRowSortEvent(this);
             for (Consumer<ListRowSortEvent> listRowSortListener : listRowSortListeners) {
                 listRowSortListener.accept(listRowSortEvent);
             }
         	// 查询数据并绑定
             bindData(null, true);
         }
    }

    /**
     * 根据列的名字从Filterfield中获取columnName全称
     */
    private String getColumnFullName(String columnName, Map<String, FilterField> filterFields) {
        HeaderFieldNameConverter headerFieldNameConverter = new HeaderFieldNameConverter(getListCache().getFieldKeyMap(),
                (MainEntityType) getEntityType());
        FilterField columnFilterField = headerFieldNameConverter.getColumnFilterField(columnName, filterFields);
        return columnFilterField.getFullFieldName();
    }

    /**
     * Maps the client sort style: 1 gives "asc", 2 gives "desc", and any other value, e.g. 0,
     * gives null.
     */
    private String getSortName(int sortStyle) {
        if(sortStyle ==1) {
        	// 正排
        	return "asc";
        } else if(sortStyle ==2) {
        	// 反排
        	return "desc";
        }
		return null;
	}

    private final List<ListExpandListener> listExpandListeners = new ArrayList<ListExpandListener>();

    @KSMethod
    public void addListExpandListener(ListExpandListener listener) {
        listExpandListeners.add(listener);
    }

    /**
     * Expand listeners run first, then the set-cell-value listeners for the same row, so cell
     * values are pushed after expansion handling.
     */
    public void expandClick(Object pkId, int rowIndex) {
        ListExpandEvent evt = new ListExpandEvent(this, pkId, rowIndex);
        for (ListExpandListener l : listExpandListeners) {
            l.expandClick(evt);
        }
        fireSetCellFieldValueListeners(rowIndex);
    }

    /**
     * Every listener receives fresh args carrying the row index. Events with a blank key are
     * skipped, and the rest are sent using each event's own row index, which may differ from the
     * index passed in.
     */
    private void fireSetCellFieldValueListeners(int rowIndex) {
        for (SetCellFieldValueListener setCellFieldValueListener : setCellFieldValueListeners) {
            SetCellFieldValueArgs setCellFieldValueArgs = new SetCellFieldValueArgs();
            setCellFieldValueArgs.setRowIndex(rowIndex);
            setCellFieldValueListener.setCellFieldValue(setCellFieldValueArgs);
            for (SetCellFieldValueEvent setCellFieldValueEvent : setCellFieldValueArgs.getSetCellFieldValueEvents()) {
                if (StringUtils.isNotBlank(setCellFieldValueEvent.getKey())) {

                    IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
                    clientViewProxy.setEntryFieldValue(this, setCellFieldValueEvent.getKey(), setCellFieldValueEvent.getRowIndex(), setCellFieldValueEvent.getValue());
                }
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    @SdkInternal
    public void postBack(Object value) {
        // The base class handles the posted value first. The value must be a Map, and a missing
        // "cardSelectStatus" entry caches null.
        super.postBack(value);

        // 读取前端card是否全选的状态
        listCache.putCardSelectStatus((Boolean) ((Map<String, Object>) value).get("cardSelectStatus"));

        GridState entryState = getEntryState();
        // When isPC1WPageRows holds for the current state, the per-page selection merge is
        // skipped; otherwise cached, current-page and appended selections are combined into the
        // cache.
        if (!isPC1WPageRows(entryState)) {
            ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
            ListSelectedRowCollection currentPageSelectedRows = billListSelection.getCurrentPageSelectedRows();
            ListSelectedRowCollection appendSelectedRows = listCache.getAppendCachedSelectedRows();

            createBillListSelectedRowsParser().cacheCurrentSelectedRows(cachedSelectedRows, currentPageSelectedRows, appendSelectedRows);
        }
        // The page cache is saved on every postback, whether or not selections were merged.
        listCache.savePageCache();
    }
    

    @SdkInternal
    public void setCellFieldValue(String key, int rowIndex, Object v) {
        IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        clientViewProxy.setEntryFieldValue(this, key, rowIndex, v);
    }
    
    /**
     * 是否滚动加载
     */
    private boolean isGetRowData = false;
    
    @SdkInternal
    public void getRowData(int start, int limit) {
        // Scroll requests starting at row 10000 or later are dropped without a reply. Example:
        // start 9990 proceeds, start 10000 returns immediately.
        if (start >= 10000) {
            return;
        }
        GridState entryState = getEntryState();
        entryState.setScrollStart(start);
        entryState.setScrollLimit(limit);

        // Scroll listeners see the new start and limit before rows are fetched, so they can
        // influence what getAppendRows returns.
        ScrollListEvent scrollListEvent = new ScrollListEvent(this, start, limit);
        for (ScrollListListener scrollListListener : scrollListListeners) {
            scrollListListener.scroll(scrollListEvent);
        }
        isGetRowData = true;
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("startIndex", start);
        dataMap.put("rows", getAppendRows());
        isGetRowData = false;
        // The rows go back through setRowData along with the start index, so the client places
        // them at the requested offset.
        clientViewProxy.preInvokeControlMethod(getKey(), "setRowData", new Object[]{dataMap});
    }
    
    
    /**
     * 兼容旧接口
     */
    @ScriptDeprecated
    public void getListEnumFilterItems(String fieldName, String searchKey, int start) {
        // Kept for older callers; it only delegates to getBaseDataItems.
        getBaseDataItems(fieldName, searchKey, start);
    }

    @SdkInternal
    public void getBaseDataItems(String fieldName, String searchKey, int start) {
        // 获取过滤器数据源
        getColumnFilterEnumManager().loadFilterEnumItems(fieldName, searchKey, start);
    }

    @SdkInternal
    public void getGridDataByFilter(List<Map<String, List<Object>>> filter) {
        // A null or empty filter list neither changes cached filters nor rebinds.
        if (filter == null || filter.isEmpty()) {
            return;
        }
        
        billListHeaderFilterParser = getBillListHeaderFilterParser();
        Map<String, ListColumnFilterCollection> appendingListColumnFilters = billListHeaderFilterParser
                .parse(filter);

        currentFieldName = billListHeaderFilterParser.getCurrentFieldName();

        // A normal filter records the column name in the cache; a reset removes it and clears
        // currentFieldName.
        if (!billListHeaderFilterParser.isReset()) {
            getListCache().setHeaderFilterName(currentFieldName);
        } else {
            getListCache().removeHeaderFilterName(currentFieldName);
            currentFieldName = null;
        }
        
        // The parsed filters are written to both the cache and the parser so later binds and
        // parsers see the same header filters.
        getListCache().setAppendingListColumnFilters(appendingListColumnFilters);
        billListHeaderFilterParser.setAppendingListColumnFilters(appendingListColumnFilters);
        builderHeaderQFilters = billListHeaderFilterParser.getBuilderHeaderQFilters();
              
        // 是否取消选择
        boolean isKeepSelect = Boolean.parseBoolean(String.valueOf(
                (Object) ListSysPublicParameter.option("chkkeepselect")));
        if (!getContext().isLookup() && !isKeepSelect) {
            clearSelection();
        }
        
        // 清理前期缓存，会缓存用户选择的数据等情况
        getColumnFilterEnumManager().invalidateCache(billListHeaderFilterParser.getCurrentFieldName(),
                billListHeaderFilterParser.isReset());
        
        // Tags this bind as filter-driven for before-bind handlers; the tag is cleared after the
        // bind finishes.
        beforeBindDataEvent.setListEvent(ListEvent.getGridDataByFilter);
        try {
            bindData(null, true);
        } catch(KDException e) {
            // Only the ORM "too many IN parameters" error is turned into a business exception
            // asking the user to narrow the query; every other KDException is rethrown unchanged.
            if (e.getErrorCode() == ORMException.excessiveInParameters) {

                throw new KDBizException(e.getErrorCode(), new Object[]{ResManager.loadKDString("查询数据范围过大，请尝试缩小查询范围。",
                    "LimitInSize_0", "bos-form-core", new Object[0])});
            } else {
                throw e;
            }
        }

        beforeBindDataEvent.setListEvent(null);
    }
 
	/**
	 * 合并上下文中各灵活域维度的过滤字段，用作列表筛选过滤器字段
	 */
	@NotNull
	Map<String, FilterField> getFlexFilterFields() {
		// Returns an empty map, never null, when there are no flex dimensions. On duplicate field
		// keys putAll keeps the last one, and the order depends on the context map's iteration.
		Map<String, FilterField> filterFields = new HashMap<>(16);
		for (Map.Entry<String, ExtendedFlexDimensions> extendedFlexDimensionsEntry : getContext()
				.getExtendedFlexDimensionsList().entrySet()) {
			filterFields.putAll(extendedFlexDimensionsEntry.getValue().getFilterFields());
		}
        return filterFields;
	}
    
    private String currentFieldName;
    /**
     * Built by the header filter parser after a filter request, like builderSort after a sort
     * request.
     */
    private BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> builderHeaderQFilters;
    private BiConsumer<List<IListColumn>, Map<String, FilterField>> builderSort;
    private BillListHeaderFilterParser billListHeaderFilterParser;
    private boolean isRowSort;
    private final List<Consumer<ListRowSortEvent>> listRowSortListeners = new ArrayList<>();
    private final List<Consumer<ListRowFilterEvent>> listRowFilterListeners = new ArrayList<>();

    private final List<ListHyperLinkClickListener> listHyperLinkClickListeners = new ArrayList<>();

    /**
     * 超链接事件
     */
    @KSMethod
    public void addListHyperLinkClickListener(ListHyperLinkClickListener listener) {
        listHyperLinkClickListeners.add(listener);
    }

    /**
     * Each listener receives the column id, row index and link key, in registration order.
     */
    @SdkInternal
    public void mulHyperLinkClick(String colId, int index, String key) {
        ListHyperLinkClickEvent evt = new ListHyperLinkClickEvent(this, colId, index, key);
        for (ListHyperLinkClickListener l : listHyperLinkClickListeners) {
            l.hyperLinkClick(evt);
        }
    }

    /**
     * 用于查询实例总数量的监听器返回结果
     *
     */
    static class QueryCountListenerResult {
        /**
         * Filled by query-count listeners: setting cancel makes queryRealCount use dataCount
         * instead of querying the model.
         */
        private Boolean isCancel = false;
        private int dataCount;

        int getDataCount() {
            return this.dataCount;
        }

        void setDataCount(int dataCount) {
            this.dataCount = dataCount;
        }

        Boolean isCancel() {
            return this.isCancel;
        }

        void setCancel(Boolean isCancel) {
            this.isCancel = isCancel;
        }
    }

    /**
     * 查询时用到的一些参数
     *
     */
    static class QueryParam {
        /**
         * Holds the list model data by reference so callees can replace the map; plainTextCols
         * starts as an empty list.
         */
        private RefObject<Map<String, Object>> listModelData = new RefObject<>();
        private List<String> plainTextCols = new ArrayList<>(3);

        RefObject<Map<String, Object>> getListModelData() {
            return this.listModelData;
        }

        void setPlainTextCols(List<String> plainTextCols) {
            this.plainTextCols = plainTextCols;
        }
    }

    /**
     * Returns a count in three ways. With the JVM system property billList.hideCount set to true,
     * the maximum return size is used and no count is run. Otherwise, if the before-bind event is
     * cancelled the result is 0. If a listener cancelled, its supplied count is returned; in every
     * other case the model's real count is returned.
     */
    private int queryRealCount() {
        if (Boolean.getBoolean("billList.hideCount")) {
            return getMaxReturnData();
        }
        QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
        IListModel model = initQueryCountContext(fireQueryRealCountListenerResult, this::fireQueryRealCountListener);
        if (!beforeBindDataEvent.isCancel()) {
            if (fireQueryRealCountListenerResult.isCancel()) {
                return fireQueryRealCountListenerResult.getDataCount();
            }
            return model.getRealCount();
        }
        return 0;
    }

}
