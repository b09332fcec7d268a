/*
 * Drives a bill list grid control. It binds query results to the client, restores row selection
 * after each load, and dispatches row click, double-click, hyperlink and bind events to registered
 * listeners. It also opens the list-column settings form. bindData(BindingContext) is the entry
 * point: it applies the default view, clears column-filter enum caches, runs before-bind
 * listeners, pushes list data, number formats and selections, runs after-bind listeners and
 * finally saves the ListCache page cache. ListCache is the state shared between client requests,
 * which is why every event handler here ends with savePageCache. Column width changes are merged
 * into the user's list-field settings and stored through IUserService.
 */
package kd.bos.list;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.TypeChange;
import kd.bos.filter.ListSysPublicParameter;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.EntryHyperLinkClickEvent;
import kd.bos.form.events.EntryHyperLinkClickListener;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowClickType;
import kd.bos.list.query.SchemeQuery;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IUserService;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

    /**
     * View name sent to the client by setListViewDefaultView; while it is blank no view is sent.
     */
    private String defaultView;
    private String innerSelectEntryEntity;

    private ListCache listCache;

   /**
    * Handed to every ListGridView child during a full bind, so they are attached again each time
    * the page rows are cleared.
    */
   private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

    /**
     * Reset to true at the start of every bind and combined with isDetailEntry() when summary
     * field sets are built.
     */
    private boolean isIncludeParent = true;

    /**
     * Supplies the displayed columns that setListFieldControlColWidth walks when a width has no
     * matching user setting.
     */
    private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

    private ControlContext context = null;

    private final List<EntryHyperLinkClickListener> entryHyperLinkClickListeners = new ArrayList<>(10);

    private final List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

    private final List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

    private final List<ListRowClickListener> listRowClickListeners = new ArrayList<>();

    private final List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

    private String entityId;
    private String billFormId;
    private boolean isRowSort;

    /**
     * One of the conditions that makes restoreSelectedRows clear the query-filter-changed flags.
     */
    private boolean isGetRowData = false;

    /**
     * When a filter scheme id is set, the scheme must still exist: if SchemeQuery returns null, a
     * localized error is shown and nothing opens. With no scheme id the settings form opens
     * directly.
     */
    @SdkInternal
    public void listFieldsControl(List<Map<String, Object>> listColumns) {
       if (StringUtils.isNotBlank(getListCache().getSchemeId()))
       {
           SchemeQuery schemeQuery = new SchemeQuery();
           FilterScheme scheme = schemeQuery.getScheme(getListCache().getSchemeId());
           if (scheme == null) {
               getView().showErrorNotification(ResManager
                      .loadKDString("\u8be5\u8fc7\u6ee4\u65b9\u6848\u88ab\u521b\u5efa\u4eba\u5458\u5220\u9664\uff0c\u8bf7\u5237\u65b0\u8be5\u9875\u9762\u540e\u4f7f\u7528\u3002", "BillList_14", "bos-form-core"));
               return;
           }
        }
        // A null parameter from an override suppresses the form.
        FormShowParameter parameter = createListFieldControlParameter(listColumns);
        if (parameter != null)
        {
            getView().showForm(parameter);
        }
    }

    /**
     * Listeners are fired before getBackListColumns, so any change they make to listColumns is
     * part of the columns sent to the form. The close callback carries this control's key and the
     * action "listFieldsControl", so the form's result comes back to this control through
     * ICloseCallBack.
     */
    protected FormShowParameter createListFieldControlParameter(List<Map<String, Object>> listColumns) {
        fireListFieldsControlEvent(listColumns);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_listfieldscontrol");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(this.getKey());
        closeCallBack.setActionId("listFieldsControl");
        parameter.setCloseCallBack(closeCallBack);
        parameter.setCustomParam("entityId", this.getBillFormOrEntityId());
        List<Map<String, Object>> backListColumns = this.getBackListColumns(listColumns);



        parameter.setCustomParam("listColumns", backListColumns);
        ListFieldControlParser listFieldControlParser = new ListFieldControlParser(this.createBillListColumnParser(), this.createFlexListColumnDecorater());
        parameter.setCustomParam("factorySetColumns", listFieldControlParser.createFactorySetColumnSetting());
        parameter.setCustomParam("isLookup", this.isLookUp());
        parameter.setCustomParam("ListFieldsControlKey", this.getListFieldsControlColumnsKey());
        parameter.setCustomParam("schemeId", this.getListCache().getSchemeId());
        parameter.setCustomParam("UserSummaryFieldsKey", this.getUserSummaryFieldsKey());
        parameter.setCustomParam("SummaryFieldId", this.getSummaryFieldId());
        parameter.setCustomParam("SummaryFieldIds", this.getSummaryFieldIds());
        parameter.setCustomParam("isList", this.getView().getFormShowParameter() instanceof ListShowParameter);
        parameter.setCustomParam("isEnableCustomSum", this.isEnableCustomSum());
        parameter.setCustomParam("schemetips", listCache.getSchemeTips(listCache.getSchemeId()));
        return parameter;
    }

    /**
     * Prefers the cached bill form id when it differs from the entity id ignoring case, then this
     * control's billFormId, then entityId. Example: cache "a_bill" with entity id "A_BILL" counts
     * as equal, so billFormId is used if set, else entityId.
     */
    String getBillFormOrEntityId() {
    	if(listCache!=null && StringUtils.isNotBlank(listCache.getBillFormId()) && !listCache.getBillFormId().equalsIgnoreCase(this.getEntityId())) {
	        return this.listCache.getBillFormId();
    	}
    	if(StringUtils.isNotBlank(billFormId)) return this.billFormId;
        return this.entityId;
    }


    /**
     * False whenever no control context has been set.
     */
    boolean isLookUp() {
        return this.context != null && this.context.isLookup();
    }

    /**
     * seq counts only columns that have a list field key and belong to this grid view, meaning no
     * parent view key or one equal to this view's key ignoring case.
     */
    private void setListFieldControlColWidth(List<Map<String, Object>> listColumns) {
        String parentViewKey = this.getListGridViewKey();
        int seq = 0;
        Iterator iterator = this.beforeCreateListColumnsArgs.getListColumns().iterator();

        while(iterator.hasNext()) {
            IListColumn showListColumn = (IListColumn)iterator.next();
            if (showListColumn.getListFieldKey() != null && (StringUtils.isEmpty(showListColumn.getParentViewKey()) || parentViewKey.equalsIgnoreCase(showListColumn.getParentViewKey()))) {
                // Keys are compared after dots become underscores, e.g. column "org.name" matches
                // posted key "org_name". The first match wins.
                Iterator ks = listColumns.iterator();

                while(ks.hasNext()) {
                    Map<String, Object> map = (Map)ks.next();
                    if (map.get("k").toString().equalsIgnoreCase(showListColumn.getListFieldKey().replace('.', '_'))) {
                        showListColumn.setWidth(new LocaleString(map.get("w").toString()));
                        showListColumn.setSeq(seq);
                        // The matched column's config map, carrying the new width, is appended to
                        // the user's list-field control columns.
                        Map<String, Object> listColumnConfigMap = showListColumn.getListColumnConfigMap((MainEntityType)this.getEntityType());
                        listColumnConfigMap.put("width", map.get("w").toString());
                        this.getListFieldsControlColumns().add(listColumnConfigMap);
                        break;
                    }
                }

                // Advances even when no posted width matched, so seq is the column's position
                // among this view's columns.
                ++seq;
            }
        }

    }

    /**
     * Wraps one column width in the same k/w shape the settings form uses and lets listeners see
     * it. It then updates the width on existing user settings, falls back to the displayed columns
     * when none match, and stores the whole settings list as JSON per user and entity name.
     */
    @SdkInternal
    public void postColWidth(String columnKey, String width) {
        List<Map<String, Object>> listColumns = new ArrayList<>();
        Map<String, Object> listColumn = new HashMap<>();
        listColumn.put("k", columnKey);
        listColumn.put("w", width);
        listColumns.add(listColumn);
        fireListFieldsControlEvent(listColumns);
        boolean isExist = false;
        // Settings entries without a listFieldKey are never updated.
        if (!this.getListFieldsControlColumns().isEmpty()) {
            for (Map<String, Object> userConfigListColumn : getListFieldsControlColumns()) {
                for (Map<String, Object> map : listColumns) {
                    if (userConfigListColumn.get("listFieldKey") != null) {
                        if (map.get("k").toString().equalsIgnoreCase(userConfigListColumn.get("listFieldKey").toString().replace('.', '_'))) {
                            userConfigListColumn.put("width", map.get("w").toString());
                            isExist = true;
                            // Leaves only the inner loop, so every settings entry with the same
                            // key gets the new width.
                            break;
                        }
                    }
                }
            }
        }

        if (!isExist) {
            this.setListFieldControlColWidth(listColumns);
        }

        IUserService userService = (IUserService) getView().getService(IUserService.class);
        // Long.parseLong throws if the request's user id is not numeric.
        userService.setSetting(Long.parseLong(RequestContext.get().getUserId()), getEntityType().getName(), SerializationUtils.toJsonString(getListFieldsControlColumns()));
    }

    @SdkInternal
    public void setListViewDefaultView()
    {
    	    // A blank default view leaves the client's current view unchanged.
    	    if (StringUtils.isNotBlank(this.defaultView)) {
        this.clientViewProxy.invokeControlMethod(this.getKey(), "setListView", new Object[]{this.defaultView});
    	    }
    }

    private void savePageCache() {
        this.listCache.savePageCache();
    }

    /**
     * An empty data map leaves the client's grid data untouched, but formats and selections are
     * still refreshed afterwards.
     */
    private void bindData() {
    		final Map<String, Object> data = getListData();
		if (!data.isEmpty()) {
			IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
			clientViewProxy.setEntryProperty(getKey(), "data", data);
		}
		IListView listView = getListView();
		// "drs" is set only when a list view exists and it has no tree list view.
		if(listView != null && listView.getTreeListView() == null) {
    			this.clientViewProxy.setEntryProperty(getKey(), "drs", true);
		}
		afterGetListData();
    }

    /**
     * The scheme id here is JSON text: {"copyId":"123"} gives "123". Blank or unparsable text
     * gives an empty string, and a missing key gives null.
     */
    private String getCopySchemeId(String schemeId) {
        if (StringUtils.isNotBlank(schemeId)) {
            try {
                Map<String, String> jsonObject = (Map<String, String>) SerializationUtils.fromJsonString(schemeId, Map.class);
                
                return (String)jsonObject.get("copyId");
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }
    
    /**
     * A scheme id containing "copyId" is treated as a copy: the embedded id replaces it and isCopy
     * is sent to the form.
     */
    private void showListColumnSettingInner(IFormView view, String schemeId, String formId, ShowType showType, String targetKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(showType);
        parameter.setFormId(formId);
        parameter.getOpenStyle().setTargetKey(targetKey);
        boolean isCopy = false;
        if (schemeId.contains("copyId")) {
            schemeId = this.getCopySchemeId(schemeId);
            isCopy = true;
        }

        // An empty column list means no pending column edits are merged, only the chosen scheme's
        // columns.
        List<Map<String, Object>> backListColumns = this.getBackListColumns(new ArrayList(0), schemeId);
        parameter.setCustomParam("listColumns", backListColumns);
        parameter.setCustomParam("schemetips", this.listCache.getSchemeTips(schemeId));
        ListFieldControlParser listFieldControlParser = new ListFieldControlParser(this.createBillListColumnParser(), this.createFlexListColumnDecorater());
        parameter.setCustomParam("factorySetColumns", listFieldControlParser.createFactorySetColumnSetting());
        parameter.setCustomParam("entityId", this.getBillFormOrEntityId());
        parameter.setCustomParam("isLookup", this.isLookUp());
        parameter.setCustomParam("ListFieldsControlKey", this.getListFieldsControlColumnsKey());
        parameter.setCustomParam("schemeId", schemeId);
        parameter.setCustomParam("isList", this.getView().getFormShowParameter() instanceof ListShowParameter);
        parameter.setCustomParam("isCopy", isCopy);
        // The settings page id is recorded in ListCache before the form is shown.
        this.getListCache().setListColumnSettingPageId(parameter.getPageId());
        view.showForm(parameter);
    }

    /**
     * Formats go to the client first, then selections are rebuilt from the new result and pushed.
     */
    private void afterGetListData() {
        this.setNumFmtInfoToClient();
        this.restoreSelectedRows();
        this.invokeSelectedRows();
    }

    /**
     * Selected rows are rebuilt from the current query result.
     */
    private void restoreSelectedRows() {
		BillListSelectedRowsParser bllSelectedRowsPraser = createBillListSelectedRowsParser();
		ListSelectedRowCollection aListSelectedRows = bllSelectedRowsPraser
				.getAllListSelectedRow(
						getListModel()
								.getQueryResult().getCollection());
		GridState entryState = this.getEntryState();
		// In scroll-load mode with 10000 page rows past the first segment, the cached rows of
		// earlier loads are appended to this load's rows.
		if (isPC1WPageRows(entryState)
				&& entryState.getScrollStart() != 0)
			aListSelectedRows.addAll(listCache.getCurrentListAllRowCollection());
		currentListAllRowCollection = null;
		// The merged collection replaces the cached one, so the next scroll segment builds on it.
		this.listCache.putCurrentListAllRowCollection(aListSelectedRows);
		// Only on non-mobile views with the system option on: a row-data fetch, a pager change, a
		// sort, a changed list-view filter or a grid not keeping page data clears both
		// filter-changed flags.
		if (!((getView() instanceof IMobileView))) {
			Object enablelistbasedatafilter = ListSysPublicParameter
					.option("enablelistbasedatafilter");
			boolean isEnablelistbasedatafilter = enablelistbasedatafilter != null
					&& Boolean.TRUE.equals(enablelistbasedatafilter);
			if (isEnablelistbasedatafilter
					&& (isGetRowData
							|| isPagerChanged()
							|| isRowSort
							|| listCache.isListViewFilterParameterChanged() || !entryState
								.isKeepPageData())) {
				listCache.setClientQueryFilterParameterChanged(false);
				listCache.setQueryFilterParameterChanged(false);
			}
		}
		this.restoreSelection(aListSelectedRows);
	}

	private boolean isEmptyCondition(GridState gridState)
	{
		if (StringUtils.isBlank(gridState.getOldCondition())) {
			return true;
		} else {
			return false;
		}
	}
    /**
     * All three must hold: scroll load is true (null counts as false), page rows equal exactly
     * 10000, and the view is not mobile.
     */
    boolean isPC1WPageRows(GridState entryState){
    	return entryState.isScrollLoad() != null && entryState.isScrollLoad() && entryState.getPageRows()
	    .intValue() == 10000 && !isMobile();
    }
    /**
     * Mobile is decided only by the type of the view's show parameter.
     */
    private boolean isMobile(){
    	return this.getView().getFormShowParameter() instanceof MobileListShowParameter ||
    			this.getView().getFormShowParameter() instanceof MobileBillShowParameter ||
    			this.getView().getFormShowParameter() instanceof MobileFormShowParameter;
    }

    /**
     * When the query result has no number format provider, an empty map is still sent, so the
     * client gets no formats.
     */
    private void setNumFmtInfoToClient() {
        IClientViewProxy clientViewProxy = (IClientViewProxy)this.view.getService(IClientViewProxy.class);
        Map<String, Object> numFmtInfo = new HashMap<>();
        NumberFormatProvider numberFormatProvider = this.getListModel().getProvider().getQueryResult().getNumberFormatProvider();
        if (numberFormatProvider != null) {
            numFmtInfo.put("colfmt", numberFormatProvider.getColfmt());
            numFmtInfo.put("currencyfmt", numberFormatProvider.getCurrencyfmt());
            numFmtInfo.put("unitfmt", numberFormatProvider.getUnitfmt());
        }

        clientViewProxy.setEntryProperty(this.getKey(), "fmtinfo", numFmtInfo);
    }

    @Override
    public void bindData(BindingContext bctx) {
    	// A null binding context skips applying the default view.
    	if(bctx!=null)setListViewDefaultView();
    	// Enum caches are cleared so column filters are rebuilt for this bind.
    	getColumnFilterEnumManager().invalidateAllCache();
        this.bindData(bctx, true);
         this.updateControlMeta();
    }

    /**
     * A single event instance is reused for every bind.
     */
    private final ListBeforeBindDataEvent beforeBindDataEvent = new ListBeforeBindDataEvent(this);

    private boolean clearPageRowCache;
    
    private String clickFieldKey;

    private boolean isChangeToBigPageRows;

    ListSelectedRowCollection currentListAllRowCollection;

    private ListSelectedRowCollection selectedRowCollection;
    
    /**
     * A full bind (clearPageRowCache true) also closes the sum, hands compare-type listeners to
     * grid views and, when isLoadData holds, sets the unreadable fields before the base class
     * binds. A partial bind only refreshes data and selections. After-bind listeners and the cache
     * save run in both cases.
     */
    public void bindData(BindingContext bctx, boolean clearPageRowCache) {
    	for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}
        this.isIncludeParent = true;
        setPageCache(clearPageRowCache);
        this.clearPageRowCache = clearPageRowCache;
        bindData();
        if (clearPageRowCache) {
        	 getListCache().setSumOpen(false);
            for (Control c : getItems()) {
                if (isListGridView(c)) {
                    ListGridView lgv = (ListGridView) c;
                    lgv.setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
                }
            }
         
         if(isLoadData()){
	         getContext().setCanNotReadFields(getListCanNotReadFields());
	         super.bindData(bctx);
         }
        }
        triggerAfterBindData();
        savePageCache();
    }
    
	private void triggerAfterBindData() {
		AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
		for (AfterBindDataListener afterBindDataListener : afterBindDataListeners) {
			afterBindDataListener.afterBindData(afterBindDataEvent);
		}
	}
	
	/**
	 * After the base class loads the next page, after-bind listeners fire as they do after a full
	 * bind.
	 */
	@Override
	public void setNextpageData(int rows) {
		super.setNextpageData(rows);
		triggerAfterBindData();
	}   
	/**
	 * Listeners receive the current selection first. The selection is then pushed to the client
	 * and the cache saved.
	 */
	@SdkInternal     
	public void entryRowDoubleClick(Integer rowIndex) {
    	final ListRowClickEvent evt = createListRowClickEvent(rowIndex);
    	for (ListRowClickListener l : listRowDoubleClickListeners) {
    		l.listRowDoubleClick(evt);
		}
    	invokeSelectedRows();
    	savePageCache();
    }

	private void triggerRowClick(final ListRowClickEvent evt) {
		for (ListRowClickListener l : listRowClickListeners) {
			l.listRowClick(evt);
		}
	}

	/**
	 * Matches by row key equal to the clicked index and returns null when no selected row has that
	 * key.
	 */
	private ListSelectedRow getCurrentSelectedRow(
			ListSelectedRowCollection listSelectedRowCollection,Integer row) {
		ListSelectedRow currentListSelectedRow = null;
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			if(listSelectedRow.getRowKey() == row.intValue()) {
				currentListSelectedRow = listSelectedRow;
				break;
			}
		}
		return currentListSelectedRow;
	}

	/**
	 * The selection is rebuilt from an empty collection by the parser. The page index comes from
	 * the grid state.
	 */
	private ListRowClickEvent createListRowClickEvent(Integer row) {
		GridState gridState = getEntryState();
		ListSelectedRowCollection listSelectedRowCollection = createBillListSelectedRowsParser()
				.initSelectedRows(new ListSelectedRowCollection(),null,null);
		ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(listSelectedRowCollection,row);
		return new ListRowClickEvent(this, row, gridState.getCurrentPageIndex(), listSelectedRowCollection,currentListSelectedRow);
	}
	
	/**
	 * Both string keys are converted to the entity's real key type before listeners see them.
	 */
	@SdkInternal
	public void entryHyperLinkClick(final String pkStr,final String entryPkStr,final String fieldName) {
		final Object realPk = TypeChange.getRealPk(getEntityType(), pkStr );
		final Object entryPkObject = TypeChange.getRealPk(getEntityType(), entryPkStr );
		final EntryHyperLinkClickEvent entryHyperLinkClickEvent = new EntryHyperLinkClickEvent(realPk, entryPkObject, fieldName,this);
		for (EntryHyperLinkClickListener entryHyperLinkClickListener : entryHyperLinkClickListeners) {
			entryHyperLinkClickListener.hyperLinkClick(entryHyperLinkClickEvent);
		}
	}


	/**
	 * The field key is stored, so later calls to the one-argument overload still classify by the
	 * last stored key.
	 */
	public void entryRowClick(Integer row, String fieldKey) {
		this.clickFieldKey = fieldKey;
		this.entryRowClick(row);
	}
	
	public void entryRowClick(Integer row) {
		ListRowClickEvent evt = createListRowClickEvent(row);
		// Only the key "__selectByCheckBox__" gives CHECKBOX; any other key, or none, gives CELL.
		evt.setListRowClickType("__selectByCheckBox__".equals(clickFieldKey) ? ListRowClickType.CHECKBOX : ListRowClickType.CELL);
		triggerRowClick(evt);
		// The chat step runs only for non-query entity types and only when
		// ParameterHelper.isNeedOpenYzjClient() is true.
		if (!(this.getEntityType() instanceof QueryEntityType) && ParameterHelper.isNeedOpenYzjClient()) {
			new ListYzjChat(this).chat(evt.getCurrentListSelectedRow());
		}
		invokeSelectedRows();
		savePageCache();
	 }

	/**
	 * Returns the first ListGridView child, or null when there is none.
	 */
	private ListGridView getListGridView() {
		ListGridView listGridView = null;
		for (Control control : getItems()) {
			if(isListGridView(control)) {
				listGridView = (ListGridView)control;
				break;
			} 
		}
		return listGridView;
	}

	/**
	 * Returns an empty list when no field sums by row. For a detail-entry grid it records the
	 * entity name in innerSelectEntryEntity.
	 */
	private List<ListField> getSummaryListFields(String entityName) {
		ListGridView listGridView = getListGridView();
		boolean isDetailEntry = false;
		if(listGridView!=null && listGridView.isDetailEntry()) {
			isDetailEntry = listGridView.isDetailEntry();
		}
		if(isDetailEntry) {
		    this.innerSelectEntryEntity = this.getEntityType().getName();
		}
		BillListColumnParser billListColumnParser = createBillListColumnParser();
		List<String> sumByRowFields = sumByRowFields(billListColumnParser);
		if(sumByRowFields.isEmpty()) return new ArrayList<>(0);
		List<IListColumn> finalValidListColumns = (List<IListColumn>) billListColumnParser.getListGridViewColumns(new ArrayList<>(0));
		// Only columns whose list field key is a sum field add to the set. The LinkedHashMap keeps
		// column order and keeps one entry per key.
		Map<String,ListField> fieldSet  = new LinkedHashMap<String,ListField>(16);
		for (IListColumn iListColumn : finalValidListColumns) {
			if(sumByRowFields.contains(iListColumn.getListFieldKey())) {
				iListColumn.addFieldSet(fieldSet,getEntityType(),isDetailEntry() && isIncludeParent,getView().getFormShowParameter() instanceof ListShowParameter,isLookUp());
			}
		}
		return getSumListFields(entityName,fieldSet.values(),isDetailEntry,sumByRowFields);
	}
}
