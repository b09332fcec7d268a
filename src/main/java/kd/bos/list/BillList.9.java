/*
 * Turns grid interactions on a bill list into cached row selections, click events and data
 * queries. Row keys from the client go through billListSelection into ListSelectedRowCollection
 * objects, and listCache records them. Each handler then fires listeners, refreshes the selection
 * with invokeSelectedRows and saves the page cache. Query methods share one path in the private
 * seven-argument queryAllData, which sets up the IListModel and keeps the last model in listModel.
 * Select-all mode is lazy: selectAllRows only sets grid flags, and the first later getSelectedRows
 * loads the matching rows and marks them as loaded.
 */
package kd.bos.list;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.QueryType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowClickType;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.list.events.SelectPageAllRowsEvent;
import kd.bos.list.events.SelectPageAllRowsListener;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * <p>
 * BillList represents a bill list in the page. Developers can handle the list's events to control its behavior.
 * </p>
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

	/**
	 * Holds the selected, not-selected and current-page rows for this list between requests; most
	 * handlers end with savePageCache so their changes persist.
	 */
	private ListCache listCache;
	/**
	 * Turns raw row keys and row data from the client into a ListSelectedRowCollection for the
	 * add, clear and double-click handlers.
	 */
	BillListSelection billListSelection;
	/**
	 * Points to the model built by the last queryAllData call, and is replaced on every call.
	 */
	private IListModel listModel;

	/**
	 * Each listener gets a fresh EventObject from clearSelection after the cache and grid state
	 * are cleared.
	 */
	private List<Consumer<EventObject>> clearSelectionListeners = new ArrayList<>();

	/**
	 * <p>
	 * listener collection
	 * </p>
	 */
	private final List<Consumer<ListRowSelectAllEvent>> listRowSelectAllListeners = new ArrayList<>();

	/**
	 * <p>
	 * listener collection
	 * </p>
	 */
	private final List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

	/**
	 * <p>
	 * listener collection
	 * </p>
	 */
	private final List<SelectPageAllRowsListener> selectPageAllRowsListeners = new ArrayList<>(10);

	/**
	 * 双击列表行事件监听
	 */
	private final List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

	private String entityId;
	/**
	 * 忽略的用户配置的过滤条件，标记了notUsers为用户配置的列表默认过滤条件
	 */
	private final List<QFilter> notUsersQFilters = new ArrayList<>();
	/**
	 * One event instance is passed to every before-bind listener on every query, and queryAllData
	 * reads its cancel flag afterwards to decide whether to query at all.
	 */
	private final ListBeforeBindDataEvent beforeBindDataEvent = new ListBeforeBindDataEvent(this);
	/**
	 * 当前点击的字段标识
	 */
	private String clickFieldKey;

	/**
	 * All rows of the current page.
	 */
	ListSelectedRowCollection currentListAllRowCollection;
	/**
	 * Set by getSelectedRows and setSelectedRowCollection, reset to null by clearSelection, and
	 * used as the row set of the click event in clearPageSelection.
	 */
	private ListSelectedRowCollection selectedRowCollection;

	/**
	 * <p>
	 * Cancels the selection of all rows of the current page.
	 * </p>
	 */
	public void clearPageSelection() {
		// Returns at once when the grid's page row count is below 10000, so nothing is cleared or
		// fired in that case.
		GridState entryState = getEntryState();
		if (entryState.getPageRows() < 10000) {
			return;
		}
		// Cancel full selection
		entryState.setSelectPageAllRows(false);

		// Triggering Cancel All Page Selection Events
		SelectPageAllRowsEvent selectPageAllRowsEvent = new SelectPageAllRowsEvent(this);
		// Listeners run before the cache is reset, so they see the selection as it was before the
		// clear.
		for (SelectPageAllRowsListener selectPageAllRowsListener : selectPageAllRowsListeners) {
			selectPageAllRowsListener.selectPageAllRows(selectPageAllRowsEvent);
		}

		// Clear all cache
		createBillListSelectedRowsParser().initSelectedRows(new ListSelectedRowCollection(), null,
				queryFullScrollPageRows(entryState));

		// Save cache at this point
		listCache.savePageCache();

		// Runs after the cache is saved, so the refreshed selection matches the stored state
		// before the checkbox click event fires.
		invokeSelectedRows();

		// Trigger row selection click events: Checkbox or Data row
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, 0, entryState.getCurrentPageIndex(),
				selectedRowCollection, null);
		// Marks the event as a checkbox click with row key 0, because no single row started the
		// change.
		listRowClickEvent.setListRowClickType(ListRowClickType.CHECKBOX);
		triggerRowClick(listRowClickEvent);
	}

	/**
	 * <p>
	 * Adds the given rows to the selection.
	 * </p>
	 * 
	 * @param rowKeys:List<Integer>，collection of row identifiers selected by the current operation
	 * @param rowDatas:List<List<Object>>, data of each selected row，
	 *               [[Row1 data 1, row1 data 2, row1 data 3]，[Row2 data 1, row2 data2]]
	 * @param fieldKey:String，The identifier selected by the current operation
	 */
	public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas, String fieldKey) {
		// Stores the field key before delegating, because the two-argument overload reads
		// clickFieldKey to choose between a CHECKBOX and a CELL click.
		clickFieldKey = fieldKey;
		addRowSelection(rowKeys, rowDatas);
	}

	/**
	 * <p>
	 * Adds the given rows to the selection.
	 * </p>
	 * 
	 * @param rowKeys:List<Integer>，collection of row identifiers selected by the current operation
	 * @param rowDatas:List<List<Object>>, data of each selected row，
	 *               [[Row1 data 1, row1 data 2, row1 data 3]，[Row2 data 1, row2 data2]]
	 */
	public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		// rowKeys must hold at least one element, because the click event below reads
		// rowKeys.get(0).
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		// The callback runs after the rows are cached, so the event carries the whole cached
		// selection, with its first row as the current row, or null when the cache is empty.
		addSelectedRow(listSelectedRowCollection, c -> {
			ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
			ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0),
					getEntryState().getCurrentPageIndex(), cachedSelectedRows,
					cachedSelectedRows.isEmpty() ? null : cachedSelectedRows.get(0));
			// A stored key equal to the checkbox marker gives a CHECKBOX click, and any other key,
			// including null, gives a CELL click.
			ListRowClickType rowClickType = "__selectByCheckBox__".equals(clickFieldKey) ? ListRowClickType.CHECKBOX
					: ListRowClickType.CELL;
			listRowClickEvent.setListRowClickType(rowClickType);
			triggerRowClick(listRowClickEvent);
		});
	}

	/**
	 * Shared by the single and double click paths: updates the cache, runs the caller's event
	 * code, then refreshes and saves, in that order.
	 */
	private void addSelectedRow(ListSelectedRowCollection listSelectedRowCollection, Consumer<Void> consumer) {
		// In multi-select mode the new rows are added to both the overall and the current-page
		// selection, and in single-select mode they replace the whole selection.
		if (isMultiSelect()) {
			listCache.putCachedSelectedRowsByPart(listSelectedRowCollection, ListCache.ModifyType.ADD);
			listCache.putCurrentCachedSelectedRowsByPart(listSelectedRowCollection, ListCache.ModifyType.ADD);
		} else {
			listCache.putCachedSelectedRows(listSelectedRowCollection);
		}
		// The consumer takes no data and is always given null; it exists only so the caller's
		// event code runs after caching and before the refresh and save.
		consumer.accept(null);
		// Refreshing before savePageCache means the saved state already reflects any changes made
		// by listeners inside the callback.
		invokeSelectedRows();
		listCache.savePageCache();
	}

	/**
	 * <p>
	 * Removes the given rows from the selection.
	 * </p>
	 * 
	 * @param rowKeys:List<Integer>，collection of row identifiers deselected by the current operation
	 * @param rowDatas:List<List<Object>>, data of each deselected row，
	 *               [[Row1 data 1, row1 data 2, row1 data 3]，[Row2 data 1, row2 data 2]]
	 * @param fieldKey:String，The identifier selected by the current operation
	 */
	public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas, String fieldKey) {
		clickFieldKey = fieldKey;
		clearRowSelection(rowKeys, rowDatas);
	}

	/**
	 * <p>
	 * Removes the given rows from the selection.
	 * </p>
	 * 
	 * @param rowKeys:List<Integer>，collection of row identifiers deselected by the current operation
	 * @param rowDatas:List<List<Object>>, data of each deselected row，
	 *               [[Row1 data 1, row1 data 2, row1 data 3]，[Row2 data 1, row2 data 2]]
	 */
	public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		// In merged-row display a row is matched by its primary key alone, otherwise by its
		// keyString, so deselecting one merged row removes every cached row sharing that primary
		// key.
		boolean isMergeRow = getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
		// A set gives constant-time lookups in the filter predicate below and also drops duplicate
		// keys.
		Set<String> keyStringList = new HashSet<String>(16);
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			keyStringList.add(isMergeRow ? listSelectedRow.getPrimaryKeyValue().toString() : listSelectedRow.keyString());
		}
		// Mobile list views load rows by scrolling, and the parser is told so through this flag.
		boolean isRollLoading = getView() instanceof IMobileListView;

		// The predicate keeps only cached rows whose key is not in keyStringList, so the rows
		// passed in are filtered out of the scrolled selection.
		createBillListSelectedRowsParser().cacheScrolledSelection(
				t -> !keyStringList.contains(isMergeRow ? t.getPrimaryKeyValue().toString() : t.keyString()), rowKeys,
				isRollLoading);
		// The cache is read after the removal, so the event reports the remaining selection;
		// rowKeys must not be empty, because of rowKeys.get(0).
		ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0),
				getEntryState().getCurrentPageIndex(), cachedSelectedRows,
				cachedSelectedRows.isEmpty() ? null : cachedSelectedRows.get(0));
		ListRowClickType rowClickType = "__selectByCheckBox__".equals(clickFieldKey) ? ListRowClickType.CHECKBOX
				: ListRowClickType.CELL;
		listRowClickEvent.setListRowClickType(rowClickType);
		triggerRowClick(listRowClickEvent);
		invokeSelectedRows();
		listCache.savePageCache();
	}

	/**
	 * <p>双击行时，选中该行并通知双击监听</p>
	 *
	 * @param rowKeys 双击行id
	 * @param rowDatas 双击行该行数据
	 */
	public void doubleClickRow(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		// Selects the double-clicked row through the same caching path as a single click, but only
		// the double-click listeners are told, and triggerRowClick is not called.
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		addSelectedRow(listSelectedRowCollection, c -> {
			ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
			ListRowClickEvent listRowClickEvent;
			// A new event is built for each listener, so a change one listener makes to its event
			// does not reach the next.
			for (ListRowClickListener l : listRowDoubleClickListeners) {
				listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0),
						getEntryState().getCurrentPageIndex(), cachedSelectedRows,
						cachedSelectedRows.isEmpty() ? null : cachedSelectedRows.get(0));
				l.listRowDoubleClick(listRowClickEvent);
			}
		});
	}

	/**
	 * <p>
	 * Used to handle the selection of the header
	 * </p>
	 */
	@SdkInternal
	public void selectAllRows() {
		// Sets select-all and clears hasAllRows, so the following getSelectedRows call queries the
		// full row set instead of using the cache.
		GridState entryState = getEntryState();
		entryState.setSelectAllRows(true);
		// Clearing this flag makes any rows loaded by an earlier select-all stale and forces a
		// reload.
		entryState.setHasAllRows(false);
		// Before selecting all, clear the unselected data cache
		listCache.putCachedNotSelectedRows(new ListSelectedRowCollection());

		// Listeners run before getSelectedRows triggers the full query, so they act before the
		// rows are loaded.
		ListRowSelectAllEvent listRowSelectAllEvent = new ListRowSelectAllEvent(this);
		for (Consumer<ListRowSelectAllEvent> listRowSelectAllListener : listRowSelectAllListeners) {
			listRowSelectAllListener.accept(listRowSelectAllEvent);
		}
		// This call does the actual select-all load, caches the result and sets hasAllRows to
		// true.
		ListSelectedRowCollection listSelectedRowCollection = getSelectedRows();

		// Additional processing for selection mode
		if (this.getContext().isLookup()) {
			// In lookup mode a row click event with row key -1 reports the whole selection, with
			// the current row taken from the current page's rows.
			ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(getCurrentListAllRowCollection(),
					entryState.getCurrentPageIndex());
			ListRowClickEvent evt = new ListRowClickEvent(this, -1, entryState.getCurrentPageIndex(),
					listSelectedRowCollection, currentListSelectedRow);
			this.triggerRowClick(evt);
		}

		// Refreshes the selection display and then saves the page cache, so the loaded full
		// selection persists.
		invokeSelectedRows();
		savePageCache();
	}

	/**
	 * <p>
	 * Displays the previous page
	 * </p>
	 */
	@SdkInternal
	public void previous() {
		GridState entryState = getEntryState();
		resetScrollState(entryState);
		// Moves back one page with no bound check here; the new index is stored before the pager
		// event fires, so listeners read the updated state.
		int currentPageIndex = entryState.getCurrentPageIndex() - 1;
		entryState.setCurrentPageIndex(currentPageIndex);
		firePagerClick(currentPageIndex, entryState.getPageRows());
		// Rebinds with the new page index, so previous only updates state and leaves the loading
		// to bindData.
		bindData(null, false);
	}

	/**
	 * Reset scrolling status
	 * 
	 * @param entryState to be reset
	 */
	private void resetScrollState(GridState entryState) {
		// Moves scrolling back to the start with a window of 1000, so the new page is not loaded
		// from an old scroll offset.
		entryState.setScrollStart(0);
		entryState.setScrollLimit(1000);
	}

	/**
	 * <p>
	 * Get all row data collection on the current page
	 * </p>
	 * 
	 * @return collection of all line data on the current page
	 */
	public ListSelectedRowCollection getCurrentListAllRowCollection() {
		// Loaded from the cache once and then kept on this instance; if the cache has nothing, an
		// empty collection is used, so callers never get null.
		if (currentListAllRowCollection == null) {
			currentListAllRowCollection = listCache.getCurrentListAllRowCollection();
			if (currentListAllRowCollection == null) {
				currentListAllRowCollection = new ListSelectedRowCollection();
			}
		}
		return currentListAllRowCollection;
	}

	/**
	 * Get Full Data
	 * 
	 * @return all data
	 */
	@SdkInternal
	@Deprecated
	public QueryResult queryAllData() {
		// Reads one export batch from position 0, sized by the cached data count.
		return queryBatchData(true, 0, listCache.getDataCount());
	}

	/**
	 * Queries a batch of list data for export
	 *
	 * @param start Get source data downward from the specified position of the list
	 * @param batchSize Maximum number of batches when getting source data
	 * @return Batch Data
	 */
	@SdkInternal
	public QueryResult queryBatchData(int start, int batchSize) {
		// Always treats the request as an export, with the SQL query type and no forced default
		// order.
		return queryBatchData(true, start, batchSize);
	}

	/**
	 * Queries a batch of list data
	 *
	 * @param forExport Export or Print
	 * @param start Get source data downward from the specified position of the list
	 * @param batchSize Maximum number of batches when getting source data
	 * @return Batch Data
	 */
	@SdkInternal
	public QueryResult queryBatchData(boolean forExport, int start, int batchSize) {
		// forExport chooses the export query or the normal model load; select-all stays off here.
		return queryAllData(forExport, false, start, batchSize, QueryType.SqlQuery, false);
	}

	/**
	 * Queries a batch of list data for export with the given query type
	 *
	 * @param start Query the position of the source data of the list downward.
	 * @param batchSize Maximum number of batches when getting source data.
	 * @param queryType Query Type
	 * @return Batch Data
	 */
	@SdkInternal
	public QueryResult queryBatchDataForExport(int start, int batchSize, QueryType queryType) {
		// Passes the caller's query type for export, without forcing the default order.
		return queryAllData(true, false, start, batchSize, queryType, false);
	}

	/**
	 * Queries a batch of list data for export with the given query type, forcing the default order
	 *
	 * @param start The position of the source data of the query list starting from.
	 * @param batchSize Maximum number of batches when getting source data.
	 * @param queryType Query Type.
	 * @return Batch Data
	 */
	@SdkInternal
	public QueryResult queryBatchDataForExportByDefaultOrder(int start, int batchSize, QueryType queryType) {
		// Same as queryBatchDataForExport but sets defaultOrderByForce, so the model context is
		// told to use the default ordering.
		return queryAllData(true, false, start, batchSize, queryType, true);
	}

	private QueryResult queryAllData(boolean forExport, boolean isSelectedAllRows, int start, int batchSize, QueryType queryType,
			boolean defaultOrderByForce) {
		// Keeps package data handling on; only querySelectedAllRowsBatchData passes true to skip
		// it.
		return queryAllData(forExport,isSelectedAllRows,start,batchSize,queryType,defaultOrderByForce, false);
	}

	private QueryResult queryAllData(boolean forExport,boolean isSelectedAllRows, int start, int batchSize, QueryType queryType,
			boolean defaultOrderByForce, boolean skipPackageData) {
		// Listeners can change or cancel the shared event before the model is set up; a cancel
		// only skips the query, and the model is still configured and its result returned.
		for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}
		// Records the page id and control key in PageRowCacheUtils before the query, so row
		// caching for the result is tied to this list control.
		PageRowCacheUtils.initTouch();
		PageRowCacheUtils.setPageId(getPageId());
		PageRowCacheUtils.setControlKey(getKey());
		// Runs before the field list is copied, so the query uses the rearranged layout.
		rearrangeAndExetendFlex();
		IListModel model = getListModel();
		// Skip-package and select-all flags are set only for this query and reset to false after
		// the result is read.
		model.setSkipPackageData(skipPackageData);
		model.setFieldCotnrolRules(getFieldControlRules());
		model.setFilterParameter(generalFilterParameter());
		model.setNeedKeyFields(true);

		// true only on the select-all path from querySelectedAllRowsBatchData.
		model.setSelectedAllRows(isSelectedAllRows);
		
		List<ListField> allListFields = new ArrayList<>();
		allListFields.addAll(getListFields());
		model.setListFields(allListFields);

		// Outside export, SQL querying is forced when isSqlQuery says so; for export the caller's
		// query type and ordering options are put on the model context, and the form header sort
		// is always used.
		if (!forExport && isSqlQuery()) {
			model.getProvider().setForceSqlQuery(true);
		} else if (forExport) {
			// 设置导出和打印的查询类型，及是否强制使用默认排序
			model.getListModelContext().setExportQueryType(queryType);
			model.getListModelContext().setDefaultOrderByForce(defaultOrderByForce);
			// 导出、打印时按表头设置排序
			model.getListModelContext().setFormHeaderOrder(true);
		}
		// Saved before the query runs, so listModel refers to this model even when the query is
		// cancelled.
		listModel = model;

		// A cancelled event skips both queries, and getQueryResult below is still returned.
		if (!beforeBindDataEvent.isCancel()) {
			if (forExport) {
				model.queryExportData(start, batchSize);
			} else {
				getModelData(start, batchSize, model);
			}
		}
		// Read before the flags are reset, so the reset cannot affect the result.
		QueryResult queryResult = model.getQueryResult();
		model.setSkipPackageData(false);
		model.setSelectedAllRows(false);
		return queryResult;
	}

	/**
	 * set selected row collection
	 * 
	 * @param selectedRowCollection to be set
	 */
	void setSelectedRowCollection(ListSelectedRowCollection selectedRowCollection) {
		this.selectedRowCollection = selectedRowCollection;
	}

	/**
	 * <p>
	 * Get the selected row collection in the list
	 * </p>
	 * 
	 * @return collection of all selected rows
	 */
	@KSMethod
	public ListSelectedRowCollection getSelectedRows() {
		GridState entryState = getEntryState();
		ListSelectedRowCollection listSelectedRowCollection;
		// Only the first read after select-all does the full query; later reads take the cached
		// selection until hasAllRows is cleared again.
		if (entryState.isSelectAllRows() && !entryState.isHasAllRows()) {
			int dataCount = listCache.getDataCount();
			int maxReturnData = getMaxReturnData();
			// An empty cache count falls back to the maximum; for example with maxReturnData 5000
			// a count of 0 queries 5000 rows and a count of 12000 is capped to 5000.
			if (dataCount == 0) {
				dataCount = maxReturnData;
			}
			if (dataCount > maxReturnData) {
				dataCount = maxReturnData;
			}
			// Loads from row 0, so the selection holds at most maxReturnData rows even when the
			// list has more.
			listSelectedRowCollection = querySelectedAllRowsBatchData(0, dataCount, entryState.isSelectAllRows());
			// The current page's rows are cached as the current-page selection next to the full
			// selection, keeping both in line after select-all.
			listCache.putCurrentCachedSelectedRows(getCurrentListAllRowCollection());
			listCache.putCachedSelectedRows(listSelectedRowCollection);
			// Set only after both caches are filled, then saved, so a later read goes down the
			// cached branch.
			entryState.setHasAllRows(true);
			listCache.savePageCache();
		} else {
			listSelectedRowCollection = listCache.getCachedSelectedRows();
		}
		// Both branches update the field, so the field always holds the last returned selection.
		selectedRowCollection = listSelectedRowCollection;
		return listSelectedRowCollection;
	}

	/**
	 * <p>
	 * Query all data
	 * </p>
	 *
	 * @param start Get a pointer to the start of source data
	 * @param maxBatchSize Maximum number of batches when getting source data
	 * @param isSelectedAllRows Select one key to all rows
	 * @return selected rows of the queried data
	 */
	private ListSelectedRowCollection querySelectedAllRowsBatchData(int start, int maxBatchSize, boolean isSelectedAllRows) {
		// Collects the select-all result in a new collection instead of the parser's own result.
		ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
		// Clears this control's page row cache before the select-all query, so old page rows are
		// not mixed into the result.
		PageRowCacheUtils.clearPageRowcache(getPageId(), getKey());
		// Runs as a non-export query with select-all on and package data skipped; the query type
		// is null because it is only read on the export path.
		QueryResult queryResult = queryAllData(false, isSelectedAllRows, start, maxBatchSize, null, false, true);
		ListSelectedRowCollection aListSelectedRows = createBillListSelectedRowsParser()
				.getAllListSelectedRow(queryResult.getCollection());
		listSelectedRowCollection.addAll(aListSelectedRows);
		return listSelectedRowCollection;
	}

	/**
	 * The selected row collection passed in through {@link #putSelectedRows(ListSelectedRowCollection)}.
	 */
	private ListSelectedRowCollection listShowParameterSelectedRowCollection = new ListSelectedRowCollection();

	/**
	 * The selected row conditions passed in from upstream.
	 */
	private SelectedRowCondition selectedRowCondition;

	/**
	 * SelectedRows obtained from the passed in rows and the upstream specified conditions.
	 */
	private ListSelectedRowCollection selectedRows;

	/**
	 * <p>
	 * Sets the selected rows passed in from the show parameter.
	 * </p>
	 * 
	 * @param listSelectedRowCollection List of selected rows
	 */
	public void putSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
		this.listShowParameterSelectedRowCollection = listSelectedRowCollection;
	}

	/**
	 * <p>
	 * Set the selected rows condition
	 * </p>
	 *
	 * @param selectedRowCondition The conditions for setting selected rows
	 */
	@SdkInternal
	public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
		this.selectedRowCondition = selectedRowCondition;
	}

	/**
	 * <p>
	 * Returns the passed in selected rows plus the rows matching the selected row condition.
	 * </p>
	 * 
	 * @return selected rows
	 */
	ListSelectedRowCollection getListShowParameterSelectedRows() {
		// Built on the first call and then reused, so rows or conditions set after that call do
		// not change the result.
		if (null == selectedRows) {
			selectedRows = new ListSelectedRowCollection();
			selectedRows.addAll(listShowParameterSelectedRowCollection);

			// Process upstream specified selected row conditions
			if (null != selectedRowCondition && !selectedRowCondition.getFilterValues().isEmpty()) {
				// Only the condition's field is loaded into a reduced entity type used to resolve
				// the filter field.
				List<String> selectProperties = new ArrayList<>();
				selectProperties.add(selectedRowCondition.getFieldName());
				String entityId = getEntityType().getName();
				// The sub entity type is cast to MainEntityType, which FilterField.create
				// receives.
				MainEntityType subDataEntityType = (MainEntityType) EntityMetadataCache.getSubDataEntityType(entityId,
						selectProperties);
				FilterField filterField = FilterField.create(subDataEntityType, selectedRowCondition.getFieldName());
				// If the field name cannot be resolved, only the rows passed in through
				// putSelectedRows are returned.
				if (filterField != null) {
					// Query the primary keys matching the condition
					List<Object> pkIds = BaseDataQuery.queryPkIdsByField(entityId, filterField.getFullFieldName(),
							(filterField.getLatestParent() != null) && filterField.getLatestParent() instanceof IBasedataField
									? TypeChange.getRealPkList(
											(DynamicObjectType) ((IBasedataField) filterField.getLatestParent()).getComplexType(),
											selectedRowCondition.getValues())
									: TypeChange.getRealPkList(filterField.getFieldProp(), selectedRowCondition.getValues()),
							notUsersQFilters.toArray(new QFilter[0]));
					// Each matching primary key becomes a row with only its key set, added after
					// the passed-in rows, so duplicates are not removed.
					for (Object pkId : pkIds) {
						ListSelectedRow listSelectedRow = new ListSelectedRow(pkId);
						selectedRows.add(listSelectedRow);
					}
				}
			}
		}
		return selectedRows;
	}

	/**
	 * Returns the current selected row information.
	 * 
	 * @return current ListSelectedRow information
	 */
	public ListSelectedRow getCurrentSelectedRowInfo() {
		return createBillListSelectedRowsParser().getCurrentSelectedRowInfo();
	}

	/**
	 * Get the primary key of the current selected row
	 * 
	 * @return primaryKeyValue, or null if no row is selected
	 */
	@KSMethod
	public Object getFocusRowPkId() {
		// Gives null when the parser reports no current row, instead of failing on
		// getPrimaryKeyValue.
		ListSelectedRow listSelectedRow = getCurrentSelectedRowInfo();
		if (listSelectedRow != null) {
			return listSelectedRow.getPrimaryKeyValue();
		}
		return null;
	}

	/**
	 * 清空list全部选中的数据
	 */
	public void clearSelection() {
		clearSelection(false);
	}

	/**
	 * 清空list全部选中的数据
	 * 
	 * @param noSelectedRows true:清空表格状态时保留选中行
	 */
	public void clearSelection(boolean noSelectedRows) {
		GridState entryState = getEntryState();
		// In select-all mode the flag is cleared and the client is told to reset its entry state,
		// so the grid's header checkbox and the server state agree.
		if (entryState.isSelectAllRows()) {
			entryState.setSelectAllRows(false);
			clientViewProxy.invokeControlMethod(getEntryKey(), "clearEntryState");
		}
		// Drops the local copy so the next read rebuilds it from the now empty cache.
		selectedRowCollection = null;
		listCache.clearSelectedRows();
		// true keeps the selected rows in the grid state while other state is cleared, false
		// clears it fully; the cached selection is cleared in both cases.
		if (noSelectedRows) {
			clearEntryStateWithoutSelectRows();
		} else {
			clearEntryState();
		}

		// Listeners run after the cache and grid state are cleared, so they see an empty
		// selection.
		for (Consumer<EventObject> clearSelectionListener : clearSelectionListeners) {
			clearSelectionListener.accept(new EventObject(this));
		}
		// When the list has summary fields, the client gets an empty selectedSumData map, so the
		// totals for the selection are cleared as well.
		List<ListField> summaryListFields = getSummaryListFields(getEntityType().getName());
		if (!summaryListFields.isEmpty()) {
			Map<String, Object> selectedDataInfo = new HashMap<>(1);
			Map<String, Object> selectedSumData = new HashMap<>(0);
			selectedDataInfo.put("selectedSumData", selectedSumData);
			clientViewProxy.invokeControlMethod(getKey(), "setSelectedDataInfo", selectedDataInfo);
		}
	}

	// 是否多选
	private boolean isMultiSelect() {
		// On a mobile list with card selection on, the cached multi setting alone decides; the
		// list parameter's own multi-select flag is not checked.
		if (getView().getFormShowParameter() instanceof MobileListShowParameter && listCache.getCardSelectStatus()) {
			return listCache.isMulti(isMulti());
		}
		// For a list show parameter, multi-select also needs the parameter's own flag, so either
		// one set to false turns it off.
		if (getView().getFormShowParameter() instanceof ListShowParameter) {
			ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
			return listShowParameter.isMultiSelect() && listCache.isMulti(isMulti());
		}
		// Passes this control's multi property to the cache, which decides the result.
		return listCache.isMulti(isMulti());
	}

	// 是否加载数据
	private boolean isLoadData() {
		// Only a list show parameter can turn off data loading; any other show parameter loads.
		if (getView().getFormShowParameter() instanceof ListShowParameter) {
			ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
			return listShowParameter.isLoadData();
		}
		return true;
	}

	// 是否使用sqlQuery 查询数据
	private boolean isSqlQuery() {
		// The cached query type is used before the show parameter and global settings, and any one
		// of the three is enough to use SQL queries.
		String thisQueryType = getCachedQueryType();
		if (getView().getFormShowParameter() instanceof ListShowParameter) {
			ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
			return listShowParameter.isSqlQuery() || "1".equals(thisQueryType) || QueryFactory.isSqlQuery();
		}
		return "1".equals(thisQueryType) || QueryFactory.isSqlQuery();
	}

	private String getCachedQueryType() {
		String thisQueryType = getQueryType();
		String cachedQueryType = listCache.getQueryType();
		// The first call caches this control's query type, and later calls return the cached
		// value, so the type stays the same for the page.
		if ("".equals(cachedQueryType)) {
			listCache.setQueryType(thisQueryType);
		} else {
			thisQueryType = cachedQueryType;
		}
		return thisQueryType;
	}

	/**
	 * 是否多选
	 */
	private boolean multi = true;
	
    private boolean isSumDataLoadOnFirst;
	/**
	 * Use cachedbillformid to store the billformid.
	 */
	String cachedBillFormId;
    /**
	 * 数据行是否可排序
	 */
	private boolean isRowSort;

	/**
	 * Whether multiple rows can be selected.
	 *
	 * @return true or false
	 */
	@SimplePropertyAttribute(name = "Multi")
	@DefaultValueAttribute("true")
	@SdkInternal
	public boolean isMulti() {
		// Defaults to true through the annotation and field initializer; isMultiSelect still
		// combines it with the cache and the show parameter.
		return multi;
	}


}
