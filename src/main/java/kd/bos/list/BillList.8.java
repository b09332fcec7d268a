/*
 * Drives a bill list grid: it decides which columns get sums, sends the totals and counts for the
 * selected rows to the client, and handles paging, row selection and restoring a selection.
 * Selection work is handed to a BillListSelectedRowsParser, built fresh for each call from the
 * list cache, the selection object, the merge-row and multi-select options, the clearPageRowCache
 * flag and the last clicked field key. Selected rows are kept in the listCache, and the cache is
 * saved after each change. selectedRowCollection holds the current selection, so the counts and
 * totals sent to the client always match it. Pages of 10000 rows are a special mode with scroll
 * loading and a select-the-whole-page action.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickType;
import kd.bos.list.events.SelectPageAllRowsEvent;
import kd.bos.list.events.SelectPageAllRowsListener;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;
import org.jetbrains.annotations.NotNull;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

	/**
	 * Holds the cached selected rows and the page cache. The selection and paging methods below
	 * read it, change it and then call savePageCache.
	 */
	private ListCache listCache;
	/**
	 * Passed to every parser built by createBillListSelectedRowsParser.
	 */
	BillListSelection billListSelection;
	/**
	 * 创建列表列前的参数
	 */
	private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;
	/**
	 * 绑定数据包前的监听
	 */
	private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
	// 绑定数据前的监听
	private final List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

	/**
	 * Told, in the order they were added, when a 10000-row page is fully selected, before the rows
	 * are queried.
	 */
	private final List<SelectPageAllRowsListener> selectPageAllRowsListeners = new ArrayList<>(10);
	/**
	 * 列表绑定数据前的事件
	 */
	private final ListBeforeBindDataEvent beforeBindDataEvent = new ListBeforeBindDataEvent(this);

	/**
	 * 本地记录本次查询之前，清空了页面上的所有pk
	 */
	private boolean clearPageRowCache;

	/**
	 * 记录当前点击列的key
	 */
	private String clickFieldKey;
	/**
	 * 区分是否切换到了更大的分页行数
	 */
	private boolean isChangeToBigPageRows;
	/**
	 * 缓存本地选中的行.
	 */
	private ListSelectedRowCollection selectedRowCollection;
	/**
	 * 缓存所有选中的行的字段.
	 */
	private ListSelectedRowCollection selectedRows;

	/**
	 * Walks up the chain of column groups through each group's parent view key. It returns false
	 * as soon as one group is hidden in the current context (list or not, lookup or not). A key
	 * that is not in the map ends the walk with true, so a column with no group counts as visible.
	 */
	private boolean isParentListColumnGroupVisible(String parentKey, HashMap<String, ListColumnGroup> listColumnGroupMap) {
		ListColumnGroup listColumnGroup = listColumnGroupMap.get(parentKey);
		if (listColumnGroup != null) {
			if (!getListColumnVisible(this.getView().getFormShowParameter() instanceof ListShowParameter, isLookUp(),
					listColumnGroup.getUserVisible())) {
				return false;
			}
			return isParentListColumnGroupVisible(listColumnGroup.getParentViewKey(), listColumnGroupMap);
		}
		return true;
	}

	/**
	 * Reads one visibility bit from visibleValue. A list view uses bit value 1, or 2 when in
	 * lookup; any other view uses 8. For example, with visibleValue 10 (binary 1010), a list gives
	 * 10&1=0 and the column is hidden; a lookup list gives 2>>1=1 and it is visible; a non-list
	 * gives 8>>3=1 and it is visible.
	 */
	private boolean getListColumnVisible(boolean isList, boolean isLookUp,int visibleValue) {
		// 列表取第1位（查找时取第2位），非列表取第4位
		int mask;
		int shift;
		if(!isList) {
			mask = 8;
			shift = 3;
		}else {
			mask = isLookUp?2:1;
			shift = 1;
		}

		int ret = visibleValue & mask;
		// The masked value is either 0 or the mask, so shifting turns a set bit into 1. For mask 1
		// with shift 1, ret stays 0 or 1 because 1 is not greater than 1.
		int bitVisibile = ret > shift ? ret >> shift : ret;
		return bitVisibile == 1;
	}

	/**
	 * 按行汇总时,行汇总的字段.
	 */
	@NotNull
	private List<String> sumByRowFields(BillListColumnParser billListColumnParser) {
		
		// Returns the keys to sum per row: user fields, or failing that designer defaults, kept
		// only if they are list columns and, unless hidden fields may be summed, visible. The
		// trace span is closed when the method returns.
		try (EntityTraceSpan span = EntityTracer.create("list", "BillList.sumByRowFields")) {

			// 列表的所有字段
			List<IListColumn> entryListColumns = billListColumnParser.getEntryListColumns();
			// Reads the group columns from beforeCreateListColumnsArgs, so that field must have
			// been set before this runs.
			List<String> listColumnKeys = new BillListColumnParser(getListGridViewKey(), entryListColumns,
					beforeCreateListColumnsArgs.getListGroupColumns()).getListColumnKeys();

			// When this option is true, hidden columns may be summed too, so showFieldKeys is left
			// empty and never checked.
			boolean hiddenFieldSummary = ListBillParameterLoader.option(this.getEntityType().getName(), "hiddenfieldsum", false);
			HashMap<String, ListColumnGroup> listColumnGroupMap = billListColumnParser.getListColumnGroupMap();
			
			// 列表可见的字段
			List<String> showFieldKeys = new ArrayList<>(entryListColumns.size());
			if(!hiddenFieldSummary){
				for (IListColumn entryListColumn : entryListColumns) {
					if(entryListColumn.getListColumnVisible(this.getView().getFormShowParameter() instanceof ListShowParameter, isLookUp(), entryListColumn.getUserVisible())&& isParentListColumnGroupVisible(entryListColumn.getParentViewKey(), listColumnGroupMap)){
						showFieldKeys.add(entryListColumn.getListFieldKey());
					}
				}
			}

			String setting = this.getModel().getCurrUserSetting(getUserSummaryFieldsKey());
			// 用户已配行汇总字段
			List<String> myUserSummaryFields = getUserSummaryFields(setting);
			// 设计期 行汇总字段
			List<String> designerSummaryFields = designerSummaryFields();

			// 实际需要进行行汇总的字段
			List<String> sumByRowFields = new ArrayList<>(10);
			if (!myUserSummaryFields.isEmpty()) {
				for (String userSummaryField : myUserSummaryFields) {
					// 不在列表,或不是可见列,不用求和
					if (!listColumnKeys.contains(userSummaryField)) {
						continue;
					}
					if (hiddenFieldSummary || showFieldKeys.contains(userSummaryField)) {
						sumByRowFields.add(userSummaryField);
					}
				}
			} else { // 个人行汇总字段为空
				// 未修改过个人行汇总 才加载设计期配置的默认行汇总字段
				if(StringUtils.isBlank(setting)){
					for (String designerSummaryField : designerSummaryFields) {
						// 不在列表,或不是可见列,不用求和
						if (!listColumnKeys.contains(designerSummaryField)) {
							continue;
						}
						if (hiddenFieldSummary || showFieldKeys.contains(designerSummaryField)) {
							sumByRowFields.add(designerSummaryField);
						}
					}
				}
			}
			// 仅在实时调用跟踪时记录上下文信息
			if (span.isRealtime()) {
				span.addLocaleTag("listColumnKeys", listColumnKeys);
				span.addLocaleTag("hiddenFieldSummary", hiddenFieldSummary);
				span.addLocaleTag("showFieldKeys", showFieldKeys);
				span.addLocaleTag("userSummaryFields", myUserSummaryFields);
				span.addLocaleTag("designerSummaryFields", designerSummaryFields);
				span.addLocaleTag("sumByRowFields", sumByRowFields);
			}
			return sumByRowFields;
		}
	}

	/**
	 * Marks every field as SUM or NOT and returns the summed ones. For a detail entry, a chosen
	 * field also needs its source property's parent entity to equal entityName, compared ignoring
	 * case. Exchange-rate properties are never summed. A summed field's control field is added
	 * right after it.
	 */
	private List<ListField> getSumListFields(String entityName, Collection<ListField> listFields, boolean isDetailEntry, List<String> finalUserSummaryFields) {
		List<ListField> sumListFields = new ArrayList<>();
		for (ListField listField : listFields) {
			if ((!isDetailEntry && finalUserSummaryFields.contains(listField.getListFieldKey())
					|| isDetailEntry && finalUserSummaryFields.contains(listField.getListFieldKey())
					&& entityName.equalsIgnoreCase(listField.getSrcFieldProp().getParent().getName()))
					&& !(listField.getSrcFieldProp() instanceof ExchangeRateProp)) {
				listField.setSummary(SummaryType.SUM.getValue());
				sumListFields.add(listField);
				if (listField.getControlField() != null) {
					sumListFields.add(listField.getControlField());
				}
			} else {
				listField.setSummary(SummaryType.NOT.getValue());
			}
		}
		return sumListFields;
	}

	/**
	 * 包括了数量合计以及选中SelectedRowCollection集合
	 */
	private void invokeSelectedRows() {
		// Order matters: the parser first loads selected rows that are not cached yet, then the
		// selection is re-read, and only then are the totals and counts built from it. Everything
		// goes to the client in one setSelectedDataInfo call.
		Map<String, Object> selectedDataInfo = new HashMap<>();

		BillListSelectedRowsParser billListSelectedRowsParser = createBillListSelectedRowsParser();
		billListSelectedRowsParser.loadNotExistsSelectedRows();
		selectedRowCollection = getSelectedRows();

		putSelectedSumData(selectedDataInfo);
		selectedDataInfo.put("billdatacount", selectedRowCollection.getPrimaryKeyValues().length);
		selectedDataInfo.put("selectedRowsCount", selectedRowCollection.size());

		IListView listView = getListView();
		// The current tree node is sent only in lookup mode with a tree list view present.
		if (listView != null && listView.getTreeListView() != null && this.getContext().isLookup()) {
			Object currentNodeId = listView.getTreeListView().getTreeModel().getCurrentNodeId();
			selectedDataInfo.put("currentNodeId", currentNodeId);
		}

		clientViewProxy.invokeControlMethod(getKey(), "setSelectedDataInfo", new Object[]{selectedDataInfo});
	}

	/**
	 * Adds selectedSumData only when there are summary fields and a non-empty selection. The
	 * totals come from a query limited to the selected rows.
	 */
	private void putSelectedSumData(Map<String, Object> selectedDataInfo) {
		List<ListField> summaryListFields = getSummaryListFields(this.getEntityType().getName());
		if (!summaryListFields.isEmpty() && !selectedRowCollection.isEmpty()) {
			// Removes every package-data listener registered before this point, so none of them
			// run for the totals query.
			packageDataListeners.clear();
			Map<String, LocaleString> fieldMap = new HashMap<>(summaryListFields.size());
			for (ListField summaryListField : summaryListFields) {
				fieldMap.put(summaryListField.getListFieldKey(), summaryListField.getHeader());
			}
			selectedDataInfo.put("selectedSumData",
					getSummaryResultMap(fieldMap, getQueryResult(summaryListFields, selectedRowCollection, false, generalFilterParameter(), false, true)));
		}
	}

	/**
	 * Keeps only SUM results and numbers them from 1 in the order they come. For example, results
	 * NOT, SUM, SUM give seq 1 and 2.
	 */
	private List<Map<String, Object>> getSummaryResultMap(Map<String, LocaleString> fieldMap, QueryResult queryResult) {
		List<Map<String, Object>> summaryResultMapList = new ArrayList<>(10);
		if (queryResult != null) {
			int i = 1;
			Set<String> listCanNotReadFields = getListCanNotReadFields();
			for (SummaryResult summaryResult : queryResult.getSummaryResults()) {
				if (summaryResult.getSummary() != SummaryType.SUM.getValue()) {
					continue;
				}
				summaryResultMapList.add(createSummaryResultMap(fieldMap, listCanNotReadFields, i, summaryResult));
				i++;
			}
		}
		return summaryResultMapList;
	}

	/**
	 * Fields the user may not read show a masked value instead of the total. For quantity
	 * properties, trailing zeros are stripped from the number precision before the value is turned
	 * into text. The name comes from the list column header, or from the property's display name
	 * when the field has no column.
	 */
	private Map<String, Object> createSummaryResultMap(Map<String, LocaleString> fieldMap,
			Set<String> lstCanNotReadFields, int i, SummaryResult summaryResult) {
		Map<String, Object> summaryResultMap = new HashMap<>(16);
		IDataEntityProperty findProperty = this.getEntityType().findProperty(summaryResult.getFieldName());
		summaryResultMap.put("key", summaryResult.getFieldName());
		if (lstCanNotReadFields.contains(summaryResult.getFieldName())) {
			summaryResultMap.put("value", "******");
		} else {
			if (findProperty instanceof QtyProp) {
				summaryResult.getNumberPrecision().setStripTrailingZeros(true);
			}
			summaryResultMap.put("value", summaryResult.toString());
		}
		LocaleString fieldName = fieldMap.get(summaryResult.getFieldName());

		summaryResultMap.put("name", fieldName != null ? fieldName.getLocaleValue() : findProperty.getDisplayName().toString());
		summaryResultMap.put("seq", i);
		return summaryResultMap;
	}

	/**
	 * itemKey is ignored; only the operation key is run on the view.
	 */
	@SdkInternal
	public void itemClick(String itemKey, String operationKey) {
		this.getView().invokeOperation(operationKey);
	}

	/**
	 * Resets scrolling, moves to the requested page, raises the pager event with the current rows
	 * per page, and rebinds. Column filter enum caches are cleared afterwards because the page
	 * data has changed.
	 */
	@SdkInternal
	public void setPageIndex(int pageIndex) {

		AbstractGrid.GridState entryState = getEntryState();
		resetScrollState(entryState);
		entryState.setCurrentPageIndex(pageIndex);
		this.firePagerClick(pageIndex, entryState.getPageRows());
		bindData(null, false);
		
		this.getColumnFilterEnumManager().invalidateAllCache();
	}

	/**
	 * More than 10000 rows is refused with a notification and no change of state. Exactly 10000
	 * keeps the scroll position, while fewer rows reset it.
	 */
	@SdkInternal
	public void setPageRows(int rows) {
		if (rows > 10000) {
			this.getView().showErrorNotification(ResManager.loadKDString("最大显示数据为10000，请确认。","BillList_9", "bos-form-core", new Object[0]));
			return;
		}
		AbstractGrid.GridState myEntryState = getEntryState();
		if (rows < 10000) {
			resetScrollState(myEntryState);
		}
		// Compared before setPageRows overwrites the old size. For example, going from 20 to 50
		// rows gives true. The pager event gets the new size while the state still holds the old
		// one.
		isChangeToBigPageRows = rows > myEntryState.getPageRows();
		myEntryState.setCurrentPageIndex(1);
		this.firePagerClick(myEntryState.getCurrentPageIndex(), rows);
		myEntryState.setPageRows(rows);
		this.getColumnFilterEnumManager().invalidateAllCache();
		
		bindData(null, false);
	}

	/**
	 * The argument is ignored. The count comes from selectedRowCollection, which is loaded on
	 * first use.
	 */
	protected int getSelectedRowsCount(int selectedRowsCount) {
		if (selectedRowCollection == null) {
			selectedRowCollection = getSelectedRows();
		}
		return selectedRowCollection.size();
	}


	/**
	 * <pre>
	 * 设置选中行
	 * @param selectedRows 新的选中行
	 * </pre>
	 */
	public void selectRows(int[] selectedRows) {
		// An empty array means everything was unselected, so the entry state is cleared. In
		// 10000-row mode after scrolling past the start, no row gets focus (-1); otherwise the
		// first index does.
		int length = selectedRows.length;
		if (length > 0) {
			AbstractGrid.GridState entryState = getEntryState();
			this.selectRows(selectedRows, isPC1WPageRows(entryState) && entryState.getScrollStart() > 0 ? -1 : selectedRows[0]);
		} else {
			// 点击全不选的时候
			clearEntryState();
		}
	}

	/**
	 * Mobile only: a call with no rows and focus -1 clears the selection state and the cached
	 * selection. Any other call keeps the non-negative indexes, focuses the first one, and caches
	 * the matching rows of the current page. On every other client it simply defers to the base
	 * class.
	 */
	@Override
	protected void selectRows(int[] rowIndex, int focusRowIndex, boolean forceRefocus) {
		if (isMobile()) {
			if (rowIndex.length == 0 && focusRowIndex == -1) {
				// 取消选择行
				GridState gridState = getEntryState();
				gridState.put("selDatas", null);
				gridState.put("fieldKey", null);
				gridState.setSelectPageAllRows(false);
				gridState.setFocusRow(-1);
				gridState.selectRow(new int[0]);
				this.getListCache().clearSelectedRows();
				super.selectRows(rowIndex, focusRowIndex, forceRefocus);
				return;
			}
			
			// Drops negative indexes and duplicates but keeps their order. For example, [3,-1,3,1]
			// becomes {3,1}, and the focus goes to 3. If nothing is left, the method returns
			// without calling the base class.
			Set<Integer> validIndexes = new LinkedHashSet<>(rowIndex.length);
			for (int index : rowIndex) {
				if (index >= 0) {
					validIndexes.add(index);
				}
			}
			Integer[] validIndex = validIndexes.toArray(new Integer[0]);
			if (validIndex.length == 0) {
				return;
			}
			GridState gridState = getEntryState();

			int validFocusRow = validIndex[0];
			gridState.setFocusRow(validFocusRow);
			gridState.selectRow(Arrays.stream(validIndex).mapToInt(Integer::intValue).toArray());
			
			int i = 0;
			ListSelectedRowCollection currentPageSelectedRows = new ListSelectedRowCollection();
			for (ListSelectedRow listSelectedRow : getCurrentListAllRowCollection()) {
				if (validIndexes.contains(i)) {
					// Sets the row key of each page row to its position, so the cached rows match
					// the grid indexes.
					listSelectedRow.setRowKey(i);
					currentPageSelectedRows.add(listSelectedRow);
				}
				i++;
			}
			
			AbstractGrid.GridState entryState = getEntryState();
			// In 10000-row mode the page rows are not merged into the cached selection; the page
			// cache is saved either way.
			if (!isPC1WPageRows(entryState)) {
				ListSelectedRowCollection cachedSelectedRows = this.listCache.getCachedSelectedRows();
				ListSelectedRowCollection appendSelectedRows = this.listCache.getAppendCachedSelectedRows();
				createBillListSelectedRowsParser().cacheCurrentSelectedRows(cachedSelectedRows,
						currentPageSelectedRows, appendSelectedRows);
			}
			
			this.listCache.savePageCache();
		}
		super.selectRows(rowIndex, focusRowIndex, forceRefocus);
	}

	/**
	 * Runs the before-bind listeners with the shared event, loads the list data, updates the page
	 * cache and the control settings, and returns the rows list. It returns an empty list when no
	 * data came back.
	 */
	protected List<Object> getAppendRows() {

		for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}

		Map<String, Object> data = getListData();
		// 处理subEntryValue,pks,以及此次加载数据后需要新选中的行数据
		afterGetListData();
		savePageCache();

		// 更新控制参数
		updateControlMeta();

		if (!data.isEmpty()) {
			return (List) data.get("rows");
		} else {
			return new ArrayList<>(0);
		}
	}

	/**
	 * Moves forward one page without checking for a last page.
	 */
	@SdkInternal
	public void next() {
		AbstractGrid.GridState entryState = getEntryState();
		resetScrollState(entryState);
		int currentPageIndex = entryState.getCurrentPageIndex() + 1;
		entryState.setCurrentPageIndex(currentPageIndex);
		this.firePagerClick(currentPageIndex, entryState.getPageRows());
		bindData(null, false);
	}

	/**
	 * Acts only while the select-all flag is set: it clears the flag and tells the client to clear
	 * its entry state.
	 */
	void clearSelectedAllState() {
		AbstractGrid.GridState entryState = getEntryState();
		if (entryState.isSelectAllRows()) {
			entryState.setSelectAllRows(false);
			clientViewProxy.invokeControlMethod(getEntryKey(), "clearEntryState", new Object[0]);
		}
	}
	/**
	 * 恢复之前选择的内容(用于筛选数据后恢复之前全选的数据)
	 */
	@SdkInternal
	public void restoreSelection(ListSelectedRowCollection alListSelectedRows) {
		// Clears the cached field rows. On a mobile list view, rows are restored in scroll-loading
		// mode, and the result becomes the current selection.
		selectedRows = null;
		boolean isRollLoading = this.getView() instanceof IMobileListView;
		selectedRowCollection = createBillListSelectedRowsParser().restoreSelection(alListSelectedRows, isRollLoading);
	}

	/**
	 * Builds a new parser on each call, so it sees the current clearPageRowCache and clickFieldKey
	 * values.
	 */
	@NotNull
	private BillListSelectedRowsParser createBillListSelectedRowsParser() {
		BillListSelectedRowsParser billListSelectedRowsParser = new BillListSelectedRowsParser(
				this.getListCache(), billListSelection,
				this.getListUserOption().isMergeRow(this.getView().getFormShowParameter().getCustomParams()),
				this.isMultiSelect(), this.clearPageRowCache, this);
		billListSelectedRowsParser.setClickFieldKey(clickFieldKey);
		return billListSelectedRowsParser;
	}

	/**
	 * 恢复之前选择的内容
	 */
	@SdkInternal
	public void restoreSelection(String excludeItem) {

		// Keeps every cached selected row whose key text differs from excludeItem, then selects
		// those row indexes. If none are left, the grid selection is cleared.
		List<Integer> pkRowKeys = createBillListSelectedRowsParser()
				.cacheSelection(t -> !excludeItem.equals(t.toString()));

		int[] selectedRowKeys = new int[pkRowKeys.size()];
		int i = 0;
		for (Integer rowKey : pkRowKeys) {
			selectedRowKeys[i++] = rowKey;
		}
		selectRows(selectedRowKeys);
	}

	@SdkInternal
	public void restoreUnRemovablePks(List<String> unRemovablePks) {
		// Keeps only the cached rows whose key text is in unRemovablePks, then selects them and
		// saves the page cache.
		List<Integer> pkRowKeys = createBillListSelectedRowsParser()
				.cacheSelection(t -> unRemovablePks.contains(t.toString()));

		int[] selectedRowKeys = new int[pkRowKeys.size()];
		int i = 0;
		for (Integer rowKey : pkRowKeys) {
			selectedRowKeys[i++] = rowKey;
		}
		selectRows(selectedRowKeys);

		listCache.savePageCache();
	}

	/**
	 * Reorders the cached selection by the given keys, comparing each key's text form, and writes
	 * the sorted collection back to the cache.
	 */
	@SdkInternal
	public ListSelectedRowCollection sortListSelectedRowsByKeys(List<String> sortKeys) {
		ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();

		ListSelectedRowCollection sortedNewListSelectRowCollection = SortUtil
				.getSortedNewListSelectRowCollection(cachedSelectedRows, sortKeys, (t) -> t.toString());

		listCache.putCachedSelectedRows(sortedNewListSelectRowCollection);

		return sortedNewListSelectRowCollection;
	}

	/**
	 * 页面行数不小于1W的时候才可用.
	 */
	public void selectPageAllRows() {

		// Reloads the whole 10000-row page as selected: it resets scrolling, sets the
		// page-selected flag, notifies listeners, queries the rows, caches them, sends the totals
		// and raises a checkbox row click for the first row.
		AbstractGrid.GridState entryState = getEntryState();

		// 页面行数小于10000时不可用
		if (entryState.getPageRows() < 10000) {
			return;
		}
		
		entryState.setScrollStart(0);
		entryState.setSelectPageAllRows(true);

		SelectPageAllRowsEvent selectPageAllRowsEvent = new SelectPageAllRowsEvent(this);
		for (SelectPageAllRowsListener selectPageAllRowsListener : selectPageAllRowsListeners) {
			selectPageAllRowsListener.selectPageAllRows(selectPageAllRowsEvent);
		}

		ListSelectedRowCollection listSelectedRowCollection = queryFullScrollPageRows(entryState);

		BillListSelectedRowsParser billListSelectedRowsParser = createBillListSelectedRowsParser();
		billListSelectedRowsParser.initSelectedRows(listSelectedRowCollection, getCurrentListAllRowCollection(), null);
		listCache.savePageCache();

		// The cached collection, not the query result, becomes the selection, so it reflects what
		// the parser merged in.
		listSelectedRowCollection = listCache.getCachedSelectedRows();
		selectedRowCollection = listSelectedRowCollection;

		invokeSelectedRows();

		if (!listSelectedRowCollection.isEmpty()) {
			ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(listSelectedRowCollection, 0);
			ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, 0,
					entryState.getCurrentPageIndex(), listSelectedRowCollection, currentListSelectedRow);
			listRowClickEvent.setListRowClickType(ListRowClickType.CHECKBOX);
			triggerRowClick(listRowClickEvent);
		}
	}

	/**
	 * The first row of the page is (page − 1) × rows per page. For example, page 3 with 10000 rows
	 * starts at 20000, and pages 0 or 1 start at 0. Rows are always fetched in one batch of 10000.
	 */
	private ListSelectedRowCollection queryFullScrollPageRows(AbstractGrid.GridState entryState) {
		int startLine;
		if (entryState.getCurrentPageIndex() <= 1) {
			startLine = 0;
		} else {
			startLine = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
		}

		return querySelectedAllRowsBatchData(startLine, 10000, entryState.isSelectAllRows());
	}


}
