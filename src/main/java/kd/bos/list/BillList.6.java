/*
 * Drives a bill list grid and sends its results to the client through clientViewProxy
 * control-method calls. It works out page offsets from the grid state and loads a page of list
 * rows, or all entry rows of one bill for a detail grid. It answers count queries (real count,
 * max-count check, bill count), caching each count in listCache before sending it. It also saves
 * the user's column and width settings. Plugins register listeners in the lists held here, which
 * fire in registration order. getDetailGridData leaves state behind on the control: it clears
 * those listeners and sets isIncludeParent and innerQFilter.
 */
package kd.bos.list;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.events.ListFieldsControlEvent;
import kd.bos.list.events.ListRowDetailShowEvent;
import kd.bos.list.events.QueryBillDataCountEvent;
import kd.bos.list.events.QueryBillDataCountListener;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.SchemeQuery;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IUserService;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Grid control for a bill list; it is also a close and confirm callback and a template control.
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {
	
	/**
	 * Receives the counts computed here (setExceedMaxCount, createSetListRealPageCountParams,
	 * getBillDataCount), so it must be non-null before any of those run.
	 */
	private ListCache listCache;
    /**
     * Built once, on the first getDetailGridData call that finds it null; it cancels packaging of
     * PK cells whose value is "0".
     */
    private Consumer<PackageDataEvent> innerPackageDataListener;
    /**
     * Primary-key equality filter for the bill whose entries getDetailGridData loaded.
     */
    private QFilter innerQFilter;
    
	/**
	 * Starts true; getDetailGridData sets it false and nothing here sets it back.
	 */
	private boolean isIncludeParent = true;
	
	private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

	private final List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();

	private final List<Consumer<ListFieldsControlEvent>> listFieldsControlListeners = new ArrayList<>();
	
	private final List<Consumer<ListRowDetailShowEvent>> listRowDetailShowListeners = new ArrayList<>();

    private final List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();

    private final List<QueryBillDataCountListener> queryBillDataCountListeners = new ArrayList<>();

    /**
     * One shared instance; after initQueryCountContext, the count queries read its cancel flag to
     * decide whether the model is asked for a count at all.
     */
    private final ListBeforeBindDataEvent beforeBindDataEvent = new ListBeforeBindDataEvent(this);

    /**
     * Mutable holder handed to the listener-firing lambdas, so the cancel flag and count the
     * listeners set can be read back by the caller.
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
     * Sends {longPressInvokeAction: [{key, lock}]} as custom properties for the row at index; a
     * blank key returns without any client call.
     */
    public void setLongPressItemLock(int index, String key, boolean lock) {
    	if (StringUtils.isBlank(key)) {
    		return;
    	}
    	List<Map<String, Object>> props = new ArrayList<>();
    	Map<String, Object> map = new HashMap<>();
    	map.put("key", key);
    	map.put("lock", lock ? Boolean.TRUE : Boolean.FALSE);
    	props.add(map);
    	Map<String, Object> data = new HashMap<>();
    	data.put("longPressInvokeAction", props);
    	clientViewProxy.invokeControlMethod(this.key,"setCustomProperties",new Object[] { index, data });
    }
    
    /**
     * Runs operationKey as a view operation; a blank key does nothing.
     */
    public void cardOperations(String id, String operationKey) {
    	if (StringUtils.isNotBlank(operationKey)) {
    		getView().invokeOperation(operationKey);
    	}
    }
	
    int getStartLine() {
        GridState entryState = getEntryState();
        return getStartLine(entryState.getScrollStart());
    }

    /**
     * Zero-based first row of the current page: page index 3 with 20 page rows gives (3-1)*20 =
     * 40, and page index 1 or below gives 0. In the PC 1W page-rows mode scrollStart is added, so
     * a scrollStart of 15 on page 3 gives 55.
     */
    int getStartLine(int scrollStart) {
        GridState entryState = getEntryState();
        int startLine;
        if (entryState.getCurrentPageIndex() <= 1) {
            startLine = 0;
        } else {
            startLine = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
        }
        if (isPC1WPageRows(entryState)) {
            startLine = scrollStart + startLine;
        }
        return startLine;
    }
    
    /**
     * Raises a page index below 1 to 1, so the offset math in getStartLine never starts from page
     * 0 or a negative page.
     */
    @SdkInternal
	protected void setPager() {
		GridState myEntryState = getEntryState();
		if (myEntryState.getCurrentPageIndex() < 1) {
			myEntryState.setCurrentPageIndex(1);
		}
	}
	
    /**
     * True only if some visible select field comes from a property whose parent is an EntryType
     * and the user option merges rows for the current custom params; the scan stops at the first
     * entry field.
     */
    private boolean isIncludeEntry() {
        boolean isIncludeEntry = false;
        for (ListField listField : getListModel().getProvider().getVisibleSelectFieldList()) {
            if (listField.getSrcFieldProp() != null && listField.getSrcFieldProp().getParent() instanceof EntryType) {
                isIncludeEntry = true;
                break;
            }
        }
        return isIncludeEntry && getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
    }

    /**
     * getDetailGridData appends the matched entry DTO on every call and nothing here clears this
     * list.
     */
    List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<>();

    @SdkInternal
	public void getDetailGridData(Object pkId) {
		ListRowDetailShowEvent listRowDetailShowEvent = new ListRowDetailShowEvent(this, pkId);
		for(Consumer<ListRowDetailShowEvent> listRowDetailShowListener : listRowDetailShowListeners) {
			listRowDetailShowListener.accept(listRowDetailShowEvent);
		}
        collectPluginColumns();
    	String entryName = buildCreateEntityName();
        if(StringUtils.isBlank(entryName)) {
        	// No entry name can be built, so there is no entry to query.
        	throw new KDBizException(ResManager.loadKDString("没有配置单据体字段,请检查。", "BillList_3", "bos-form-core"));
        }
        String selectField = null;
    	// selectField becomes "<entry>.<entry pk>", e.g. entry "entryentity" with key "id" gives
    	// "entryentity.id"; a property that is not an EntryProp leaves it null and causes the next
    	// exception.
    	IDataEntityProperty entityProperty = getEntityType().findProperty(entryName);
    	if(entityProperty instanceof EntryProp) {
    		EntityType entryEntityType = (EntityType)((EntryProp)entityProperty).getItemType();
    		selectField = entryEntityType.getName() + "." + entryEntityType.getPrimaryKey().getName();
    	}
    	if(StringUtils.isBlank(selectField)) {
        	throw new KDBizException(ResManager.loadKDString("单据体主键不存在,请检查。", "BillList_4", "bos-form-core"));
    	}
    	// Counts the entry rows of this bill by walking the dataset; the count becomes the row
    	// limit for getData, so every entry row comes back in one call.
    	int count = 0; 
    	// Converts pkId to the header primary key's DB type, so the filter compares values of
    	// matching types.
    	Object tId = DbTypeConverter.safeConvert(getEntityType().getPrimaryKey().getDbType(),pkId);
        // try-with-resources closes the DataSet even if iteration throws.
        try(DataSet ds = ORM.create().queryDataSet(this.getClass().getName() + "_getEntryData",getEntityType().getName(),
                selectField,
                new QFilter[] { new QFilter(getEntityType().getPrimaryKey().getName(), "=", tId)})) {
    		while(ds.hasNext()) {
    			count++;
    			ds.next();
    		}
    	}
    	// Keeps only the first DTO whose key matches the entry name, ignoring case.
    	for(EntryEntityDto entryEntityDto : getContext().getEntryEntityDtos()) {
    		if(entryName.equalsIgnoreCase(entryEntityDto.getKey())) {
    			detailGridEntityEntryEntities.add(entryEntityDto);
    			break;
    		}
    	}
    	isIncludeParent = false;
        // The cache key adds the entry name and pkId to the control key, so each bill's detail
        // rows are cached apart from the main list, which uses the bare key in getListData.
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey() + "_" + entryName + "_" + pkId);
        // Plugin listeners are dropped here, so later packaging on this control no longer reaches
        // them.
        packageDataListeners.clear();
        beforePackageDataListeners.clear();
        createListDataProviderListeners.clear();
        if(innerPackageDataListener == null) {
        	// skip entry rows whose primary key is "0"
        	innerPackageDataListener = t->{
        		// Only PK columns of this entry are checked; other columns and other entries' PKs
        		// pass through.
        		if(t.getSource() instanceof PKColumnDesc) {
        			if(entryName.equalsIgnoreCase(((PKColumnDesc)t.getSource()).getSrcFieldProp().getParent().getName())) {
        				if("0".equals(t.getFormatValue())) {
        					t.setCancel(true);
        				}
        			}
        		}
        	};
        	packageDataListeners.add(innerPackageDataListener);
        }
        // Stored on the control after the call, scoping it to this bill.
        innerQFilter = new QFilter(getEntityType().getPrimaryKey().getName(), "=", tId);
        Map<String, Object> data = getData(0,count,false);
        // pkId goes back with the rows so the client can attach them to the row that asked for
        // them.
        data.put("pkId", pkId);
    	clientViewProxy.invokeControlMethod(getKey(),"setDetailGridData",new Object[] {data});
    }

    /**
     * setPager must run before getStartLine so the offset is computed from a page index of at
     * least 1; in PC 1W mode the row limit is the scroll limit instead of the page rows.
     */
    private Map<String, Object> getListData() {
        setPager();
        GridState entryState = getEntryState();
        int startLine = getStartLine();
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey());
        int pageRows = entryState.getPageRows();
        int realLimit = pageRows;
        if (isPC1WPageRows(entryState)) {
            realLimit = entryState.getScrollLimit();
        }
        return getData(startLine, realLimit, true);
    }

    /**
     * Reads only the first ListGridView child; with none it returns false.
     */
    @SdkInternal
    public boolean isDetailEntry() {
    	boolean isDetailEntry = false;
    	for(Control control : getItems()) {
    		if(isListGridView(control)) {
    			ListGridView listGridView = (ListGridView)control;
    			isDetailEntry = listGridView.isDetailEntry();
    			break;
    		}
    	}
		return isDetailEntry;
    }
    
	/**
	 * Only the call starting at row 1 carries dataCount, so just the first chunk includes the
	 * total.
	 */
	public Map<String, Object> getQingData(int startRow, int limit) {
        IListModel model = getListModel();
        Map<String, Object> data = model.getQingData(startRow, limit);
        if (startRow == 1) {
        	data.put("dataCount", model.getDataCount());
        }
        return data;
	}
    
	/**
	 * Queries the real count, caches it and sends the page count and data count to the client.
	 */
	public void getRealCount() {
		clientViewProxy.invokeControlMethod(getKey(),"setListRealPageCount",new Object[] {createSetListRealPageCountParams()});
	}

	@SdkInternal
	public void queryExceedMaxCount() {
	    queryExceedMaxCount(null);
    }

	/**
	 * When the system property billList.hideCount is true, no query runs and the result is "not
	 * exceeded" with the max return value as the count. Otherwise a listener cancel or a cancelled
	 * before-bind event sends nothing at all.
	 */
	public void queryExceedMaxCount(String timestamp) {
		if (Boolean.getBoolean("billList.hideCount")) {
			setExceedMaxCount(false, getMaxReturnData(), timestamp);
			return;
		}
        QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
        IListModel model = initQueryCountContext(fireQueryRealCountListenerResult, (t, f) -> fireQueryExceedMaxCountListener(t, f, timestamp));
        if (fireQueryRealCountListenerResult.isCancel()) {
        	return;
        }
        if (!beforeBindDataEvent.isCancel()) {
			int maxCount = model.queryMaxCount();
			setExceedMaxCount(maxCount > getMaxReturnData(), maxCount, timestamp);
        }
	}

	/**
	 * An exceeding count caches the max return value and sends no page count. Otherwise the real
	 * count is cached and its page count sent. The exceed flag is sent in both cases.
	 */
	private void setExceedMaxCount(boolean isExceedMaxCount, int dataCount, String timestamp) {
		if (isExceedMaxCount) {
			listCache.putDataCountImdediately(getMaxReturnData());
		}
		Map<String, Object> params = new HashMap<>();
		params.put("isExceedMaxCount", isExceedMaxCount);
		if (!isExceedMaxCount) {
			listCache.putDataCountImdediately(dataCount);
			clientViewProxy.invokeControlMethod(getKey(),"setListRealPageCount", new Object[] {createGetRealCountParams(dataCount, timestamp)});
		}
		clientViewProxy.invokeControlMethod(getKey(),"setExceedMaxCount",new Object[] {params});
	}

    private Map<String, Object> createSetListRealPageCountParams() {
		int realcount = queryRealCount();
		Map<String, Object> hm = createGetRealCountParams(realcount, null);
		listCache.putDataCountImdediately(realcount);
		return hm;
	}

	/**
	 * pagecount uses the count capped at the max return value while datacount keeps the raw count:
	 * max 10000, count 12500 and 20 page rows give pagecount 500 and datacount 12500.
	 */
	private Map<String, Object> createGetRealCountParams(int realcount, String timestamp) {
		GridState entryState = getEntryState();
		Map<String, Object> hm = new HashMap<>();
		int maxReturnData = getMaxReturnData();
		hm.put("pagecount", getPageCount(entryState, realcount > maxReturnData ? maxReturnData : realcount));
		hm.put("datacount", realcount);
		if (timestamp != null) {
			hm.put("timestamp", timestamp);
		}
		return hm;
	}

	/**
	 * Ceiling division: 45 rows at 20 per page gives 2 + 1 = 3. Zero page rows would throw
	 * ArithmeticException.
	 */
	private int getPageCount(GridState entryState, int realcount) {
		return realcount / entryState.getPageRows() + (realcount % entryState.getPageRows() > 0 ? 1 : 0);
	}
    
    /**
     * Caches the bill count before sending it to the client.
     */
    public void getBillDataCount() {
        int billDataCount = queryBillDataCount();
        listCache.putBillDataCountImdediately(billDataCount);
        clientViewProxy.invokeControlMethod(getKey(),"setBillDataCount",new Object[] {billDataCount});
    }

    /**
     * A listener that cancels supplies the count itself; a cancelled before-bind event yields 0;
     * otherwise the model counts.
     */
    public int queryBillDataCount() {
        QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
        IListModel model = initQueryCountContext(fireQueryRealCountListenerResult, (t, q) -> fireQueryBillDataCountListener(t, q));
        if (fireQueryRealCountListenerResult.isCancel()) {
            return fireQueryRealCountListenerResult.getDataCount();
        }
        if (!beforeBindDataEvent.isCancel()) {
            return model.getBillDataCount();
        }
        return 0;
    }

	/**
	 * All listeners share one event, so the last one to set the count or cancel flag wins; both
	 * are copied out only after every listener has run.
	 */
	private void fireQueryBillDataCountListener(IListModel model, QueryCountListenerResult fireQueryRealCountListenerResult) {
		QueryBillDataCountEvent queryBillDataCountEvent = new QueryBillDataCountEvent(model);
		for (QueryBillDataCountListener queryBillDataCountListener : queryBillDataCountListeners) {
		    queryBillDataCountListener.queryBillDataCount(queryBillDataCountEvent);
        }
        fireQueryRealCountListenerResult.setDataCount(queryBillDataCountEvent.getBillDataCount());
        fireQueryRealCountListenerResult.setCancel(queryBillDataCountEvent.isCancel());
	}

    /**
     * Returns the key of the first ListGridView child, or an empty string if there is none.
     */
    @SdkInternal
	public String getListGridViewKey() {
		String parentViewKey = "";
		for(Control control : getItems()) {
			if(isListGridView(control)) {
				ListGridView listGridView = (ListGridView)control;
				parentViewKey = listGridView.getKey();
				break;
			}
		}
		return parentViewKey;
	}
	
    /**
     * Uses the default column parser; the private overload below builds a parser for a given
     * scheme id.
     */
    protected List<Map<String, Object>> getBackListColumns(List<Map<String, Object>> listColumns) {
        ListFieldControlParser listFieldControlParser = new ListFieldControlParser(createBillListColumnParser(), createFlexListColumnDecorater());
        return listFieldControlParser.getBackListColumns(listColumns);
    }

    private List<Map<String, Object>> getBackListColumns(List<Map<String, Object>> listColumns, String schemeId) {
        ListFieldControlParser listFieldControlParser = new ListFieldControlParser(createBillListColumnParser(schemeId), createFlexListColumnDecorater());
        return listFieldControlParser.getBackListColumns(listColumns);
    }
	
    /**
     * Listeners get the same list object that postColsInfo goes on to serialize and save.
     */
    private void fireListFieldsControlEvent(List<Map<String, Object>> listColumns) {
    	ListFieldsControlEvent listFieldsControlEvent = new ListFieldsControlEvent(this, listColumns);
		for(Consumer<ListFieldsControlEvent> listFieldsControlListener : listFieldsControlListeners) {
			listFieldsControlListener.accept(listFieldsControlEvent);
		}
	}

    /**
     * Merges the given settings into the current user's list setting and saves it.
     * 
     * @param setting
     *            settings to merge
     */
	public void saveGridViewWidth(Map<String, Object> setting) {
        // The saved JSON map is merged with the new settings, so incoming keys overwrite stored
        // ones and other keys survive. The stored setting key is "<form id>.ListSetting".
        String settingStr = getModel().getCurrUserSetting(getSettingKey());
        Map<String, Object> settingMap;
        if (StringUtils.isNotBlank(settingStr)) {
            settingMap = SerializationUtils.fromJsonString(settingStr, Map.class);
            settingMap.putAll(setting);
        } else {
            settingMap = new HashMap<>(setting);
        }
        getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(), getSettingKey(), SerializationUtils.toJsonString(settingMap));
    }
    
	private String getSettingKey() {
		return getBillFormOrEntityId() + ".ListSetting";
	}
	
	/**
	 * With a scheme id, columns are saved only for a scheme that exists, belongs to the current
	 * user and is not fixed, under key "<form id>.<scheme id>"; without one, the key is the form
	 * id alone.
	 */
	@SdkInternal
	public void postColsInfo(List<Map<String, Object>> listColumns) {
		SchemeQuery schemeQuery = new SchemeQuery();
		String schemeId = getListCache().getSchemeId();
        String settingKey = getBillFormOrEntityId();
        if (StringUtils.isNotBlank(schemeId)) {
            FilterScheme scheme = schemeQuery.getScheme(schemeId);
            if (scheme == null || scheme.getUserId() != RequestContext.get().getCurrUserId() || scheme.isFixed()) {
                return;
            }
            settingKey = settingKey + "." + schemeId;

        }
        // Sequence columns are removed before listeners see the columns and before they are saved.
        removeSeqColums(listColumns);
		fireListFieldsControlEvent(listColumns);
		((IUserService)getView().getService(IUserService.class)).setSetting(RequestContext.get().getCurrUserId(), settingKey, SerializationUtils.toJsonString(getBackListColumns(listColumns)));
	}
	
    /**
     * 列表显示排序设置，会弹出一个排序设置窗口
     * @param formView 当前列表所在的视图
     * @param schemeId 当前列表所使用的方案Id
     * @param formId 新页面的formid
     * @param showType 新页面的打开类型
     * @param targetKey 新页面的targetkey
     */
    @SdkInternal
	public void showListSort(IFormView formView, String schemeId, String formId, ShowType showType, String targetKey) {
    	showListSortInner(formView, schemeId, formId, showType, targetKey);
	}
    
    /**
     * Opens the "bos_listsort" form in a container at the scheme table sort target.
     */
    @SdkInternal
	public void showListSort(String schemeId) {
    	showListSortInner(getView(), schemeId, "bos_listsort", ShowType.InContainer, "_scheme_table_sort_columnsconfig_");
	}
    
    /**
     * schemeId must be non-null, since contains is called on it. An id containing "copyId" is
     * mapped through getCopySchemeId and flagged with isCopy.
     */
    private void showListSortInner(IFormView formView, String schemeId, String formId, ShowType showType, String targetKey) {
    	FormShowParameter parameter = new FormShowParameter();
    	parameter.getOpenStyle().setShowType(showType);
    	parameter.setFormId(formId);
    	parameter.getOpenStyle().setTargetKey(targetKey);
    	boolean isCopy = false;
    	if (schemeId.contains("copyId")) {
    	    schemeId = getCopySchemeId(schemeId);
    	    isCopy = true;
        }
    	ListFieldControlParser listFieldControlParser = new ListFieldControlParser(createBillListColumnParser(), createFlexListColumnDecorater());
    	parameter.setCustomParam("multiSortFields", listFieldControlParser.createSortSetting((MainEntityType) getEntityType()));
    	parameter.setCustomParam("entityId", getBillFormOrEntityId());
    	parameter.setCustomParam("isLookup", isLookUp());
    	parameter.setCustomParam("ListFieldsControlKey", getListFieldsControlColumnsKey());
		parameter.setCustomParam("schemeId", schemeId);
		parameter.setCustomParam("isLookup", this.isLookUp());
		parameter.setCustomParam("isList", getView().getFormShowParameter() instanceof ListShowParameter);
		parameter.setCustomParam("isMultiOrder", isMultiOrder());
		parameter.setCustomParam("isCopy", isCopy);
		UserSortSettingCache userSortSettingCache = getListCache().getUserSortSettingCache();
		// A cached user sort setting is passed only when it belongs to the same scheme.
		if (userSortSettingCache != null && schemeId.equals(userSortSettingCache.getSchemeId())) {
			parameter.setCustomParam("userSortSettingCache", SerializationUtils.toJsonString(userSortSettingCache));
		}
		// The sort form's page id is recorded in the list cache before the form is shown.
		getListCache().setListSortSettingPageId(parameter.getPageId());
		formView.showForm(parameter);
    }
    
    @SdkInternal
    public void showListColumnSetting(IFormView view, String schemeId, String formId, ShowType showType, String targetKey) {
    	showListColumnSettingInner(view, schemeId, formId, showType, targetKey);
    }
    
    /**
     * Opens "ide_listcolumnssetting" in a container at the scheme table columns-config target.
     */
    @SdkInternal
    public void showListColumnSetting(String schemeId) {
    	showListColumnSettingInner(getView(), schemeId, "ide_listcolumnssetting", ShowType.InContainer, "_scheme_tableColumnsConfig_");
    }

}
