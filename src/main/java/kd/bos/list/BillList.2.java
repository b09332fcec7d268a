/*
 * Backs a list control that shows records of one entity, keeping its filters, bill form id, scheme
 * id and entry entity in a shared ListCache. getEntityType works out the entity id from the cached
 * or local bill form id, loads the metadata and lets registered listeners swap in a different
 * type. collectPluginColumns either fires the column listeners once for the current form or loads
 * another form's list metadata through changeMetaData and copies its settings and child controls
 * onto this control. refresh and closedCallBack both end in bindData, after an optional scheme
 * check, a selection reset or user column settings returned from a dialog.
 */
package kd.bos.list;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.EntryHyperLinkClickListener;
import kd.bos.form.events.ScrollListListener;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.BillListGetEntityTypeListener;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListColumnSetListener;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowDetailShowEvent;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.list.events.QueryBillDataCountListener;
import kd.bos.list.events.QueryExceedMaxCountListener;
import kd.bos.list.events.QueryRealCountListener;
import kd.bos.list.events.QuerySumDataListener;
import kd.bos.list.events.SelectPageAllRowsListener;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.list.events.SetCellsDataListener;
import kd.bos.list.query.SchemeQuery;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {
    /**
     * Backing store for the filter parameters, bill form id, scheme id and entry entity; it must
     * be set before any filter getter, getEntityType or refresh is called, since all of them read
     * it without a null check.
     */
    private ListCache listCache;
    /**
     * Resolved lazily by getEntityType and set back to null by setBillFormId, so the next access
     * resolves it again and fires the entity type listeners again.
     */
    private EntityType entityType;
    private IListModel listModel;
    ListUserOption listUserOption;
    /**
     * Copy of the id last passed to setEntityId; unlike entityId it is never rewritten by
     * getEntityType, and collectPluginColumns compares the cached bill form id against it.
     */
    private String bindEntityId;
    /**
     * Filled only from the data returned by the listFieldsControl dialog in closedCallBack.
     */
    private List<Map<String, Object>> listFieldsControlColumns;
    private List<String> userSummaryFields;

    /**
     * Stays null until fireCreateListColumnsListenerListeners runs; collectPluginColumns checks
     * for null so the column listeners fire once for the current columns.
     */
    private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;
    /**
     * Set to true when the listFieldsControl dialog closes; on mobile, refresh clears entry state
     * only when this flag is set.
     */
    private boolean isClearSelection;
    /**
     * Cleared by setBillFormId; initEntryEntities fills it only while it is blank, so an entry
     * that was already chosen is kept.
     */
    private String entryEntity;

    /**
     * Like the other listener lists, this keeps registration order and accepts the same listener
     * more than once.
     */
    private final List<Consumer<ListRowDetailShowEvent>> listRowDetailShowListeners = new ArrayList<>();

    public void addListRowDetailShowListeners(Consumer<ListRowDetailShowEvent> listRowDetailShowListener) {
        this.listRowDetailShowListeners.add(listRowDetailShowListener);
    }

    private final List<Consumer<ListRowSelectAllEvent>> listRowSelectAllListeners = new ArrayList<>();

    public void addListRowSelectAllListeners(Consumer<ListRowSelectAllEvent> listRowSelectAllListener) {
        this.listRowSelectAllListeners.add(listRowSelectAllListener);
    }

    private final List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

    public void addBeforeBindDataListener(BeforeBindDataListener listener) {
        this.beforeBindDataListeners.add(listener);
    }

    private final List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

    public void addAfterBindDataListener(AfterBindDataListener listener) {
        this.afterBindDataListeners.add(listener);
    }

    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();

    public void addSetFilterListener(SetFilterListener listener) {
        this.setFilterListeners.add(listener);
    }

    private final List<ListColumnSetListener> listColumnSetFilterListeners = new ArrayList<>(10);

    public void addListColumnSetFilterListener(ListColumnSetListener listener) {
        this.listColumnSetFilterListeners.add(listener);
    }

    private final List<SelectPageAllRowsListener> selectPageAllRowsListeners = new ArrayList<>(10);

    @KSMethod
    public void addSelectPageAllRowsListener(SelectPageAllRowsListener listener) {
        this.selectPageAllRowsListeners.add(listener);
    }

    private final List<ListRowClickListener> listRowClickListeners = new ArrayList<>();

    @KSMethod
    public void addListRowClickListener(ListRowClickListener listener) {
        this.listRowClickListeners.add(listener);
    }

    private final List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

    public void addListRowDoubleClickListener(ListRowClickListener listener) {
        this.listRowDoubleClickListeners.add(listener);
    }

    private final List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
    private final List<AfterMobileListPushDownRefreshListener> mobileListPushDownRefreshListeners = new ArrayList<>();

    @KSMethod
    public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
        this.createListDataProviderListeners.add(listener);
    }

    /**
     * Not final, unlike its neighbours: setCreateListColumnsListenerListeners replaces it, and
     * firing always walks whichever list is current.
     */
    private List<CreateListColumnsListener> createListColumnsListenerListeners = new ArrayList<>();

    @KSMethod
    public void addCreateListColumnsListener(CreateListColumnsListener listener) {
        this.createListColumnsListenerListeners.add(listener);
    }

    private final List<ActiveViewListener> activeViewListeners = new ArrayList<>();

    public void addActiveViewListener(ActiveViewListener listener) {
        this.activeViewListeners.add(listener);
    }

    @KSMethod
    public void addMobileListPushDownRefreshistener(AfterMobileListPushDownRefreshListener listener) {
        this.mobileListPushDownRefreshListeners.add(listener);
    }

    /**
     * Returns the live list, so adding to or removing from it changes which listeners fire later.
     */
    public List<CreateListColumnsListener> getCreateListColumnsListenerListeners() {
        return this.createListColumnsListenerListeners;
    }

    public void setCreateListColumnsListenerListeners(List<CreateListColumnsListener> createListColumnsListenerListeners) {
        this.createListColumnsListenerListeners = createListColumnsListenerListeners;
    }

    private final List<SetCellFieldValueListener> setCellFieldValueListeners = new ArrayList<>();

    public void addSetCellFieldValueListener(SetCellFieldValueListener setCellFieldValueListener) {
        this.setCellFieldValueListeners.add(setCellFieldValueListener);
    }

    List<SetCellsDataListener> setCellsDataListeners = new ArrayList<>();

    public void addSetCellsDataListener(SetCellsDataListener setCellsDataListener) {
        this.setCellsDataListeners.add(setCellsDataListener);
    }

    private final List<QueryExceedMaxCountListener> queryExceedMaxCountListeners = new ArrayList<>();

    @KSMethod
    public void addQueryExceedMaxCountListener(QueryExceedMaxCountListener listener) {
        this.queryExceedMaxCountListeners.add(listener);
    }

    private final List<QueryRealCountListener> queryRealCountListeners = new ArrayList<>();

    @KSMethod
    public void addQueryRealCountListener(QueryRealCountListener listener) {
        this.queryRealCountListeners.add(listener);
    }

    private final List<QueryBillDataCountListener> queryBillDataCountListeners = new ArrayList<>();

    @KSMethod
    public void addQueryBillDataCountListener(QueryBillDataCountListener listener) {
        this.queryBillDataCountListeners.add(listener);
    }

    private final List<QuerySumDataListener> querySumDataListeners = new ArrayList<>();

    @KSMethod
    public void addQuerySumDataListener(QuerySumDataListener listener) {
        this.querySumDataListeners.add(listener);
    }

    private final List<ScrollListListener> scrollListListeners = new ArrayList<>();

    public void addScrollListListener(ScrollListListener listener) {
        this.scrollListListeners.add(listener);
    }

    private final List<EntryHyperLinkClickListener> entryHyperLinkClickListeners = new ArrayList<>(10);

    public void addEntryHyperLinkClickListener(EntryHyperLinkClickListener entryHyperLinkClickListener) {
        this.entryHyperLinkClickListeners.add(entryHyperLinkClickListener);
    }

    private final List<BillListGetEntityTypeListener> billListGetEntityTypeListeners = new ArrayList<>(10);

    public void addBillListGetEntityTypeListener(BillListGetEntityTypeListener billListGetEntityTypeListener) {
        this.billListGetEntityTypeListeners.add(billListGetEntityTypeListener);
    }

    /**
     * Local copy of the filter held in listCache; null means it has not been read yet.
     */
    FilterParameter filterParameter = null;

    /**
     * Reads listCache only while the field is null; if the cache also returns null the field stays
     * null and every call reads the cache again.
     */
    public FilterParameter getFilterParameter() {
        if (this.filterParameter == null) {
            this.filterParameter = this.listCache.getFilterParameter();
            return this.filterParameter;
        }
        return this.filterParameter;
    }

    @KSMethod
    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
        this.listCache.setFilterParameter(filterParameter);
    }

    FilterParameter clientQueryFilterParameter = null;

    /**
     * Same lazy read as getFilterParameter, but for the client query filter.
     */
    public FilterParameter getClientQueryFilterParameter() {
        if (this.clientQueryFilterParameter == null) {
            this.clientQueryFilterParameter = this.listCache.getClientQueryFilterParameter();
            return this.clientQueryFilterParameter;
        }
        return this.clientQueryFilterParameter;
    }

    @KSMethod
    public void setClientQueryFilterParameter(FilterParameter queryFilterParameter) {
        this.clientQueryFilterParameter = queryFilterParameter;
        this.listCache.setClientQueryFilterParameter(queryFilterParameter);
    }

    FilterParameter queryFilterParameter = null;
    private String entityId;
    private String billFormId;
    /**
     * Becomes true after collectPluginColumns loads another form's metadata, so later calls take
     * its middle branch and fire the column listeners instead of loading again.
     */
    private boolean isMetaDataChanged;
    private List<IListColumn> showListColumns;
    String pageId;

    /**
     * Same lazy read as the other filter getters, for the query filter.
     */
    public FilterParameter getQueryFilterParameter() {
        if (this.queryFilterParameter == null) {
            this.queryFilterParameter = this.listCache.getQueryFilterParameter();
            return this.queryFilterParameter;
        }
        return this.queryFilterParameter;
    }

    @KSMethod
    public void setQueryFilterParameter(FilterParameter queryFilterParameter) {
        this.queryFilterParameter = queryFilterParameter;
        this.listCache.setQueryFilterParameter(queryFilterParameter);
    }

    @SimplePropertyAttribute
    public String getEntityId() {
        return this.entityId;
    }

    public void setEntityId(String entityId) {
        // bindEntityId is updated too, so calling this, including from changeMetaData, changes
        // which cached bill form id collectPluginColumns treats as already bound.
        this.bindEntityId = entityId;
        this.entityId = entityId;
    }

    /**
     * A blank id is ignored. Any other id clears the entity type, entry entity and list model so
     * they are worked out again for the new form.
     */
    public void setBillFormId(String billFormId) {
        if (!StringUtils.isBlank(billFormId)) {
            this.billFormId = billFormId;
            this.entityType = null;
            this.entryEntity = null;
            this.listModel = null;
        }
    }

    public String getBillFormId() {
        return this.billFormId;
    }

    /**
     * Returns the cached type if there is one. Otherwise a cached bill form id that differs from
     * entityId (for example cache "a", entityId "b") wins, and entityId becomes form a's entity
     * type id. A local billFormId is used only when entityId is blank. A blank id or missing
     * metadata throws KDException. The loaded type is cast to MainEntityType for the event, each
     * listener may set a replacement, and the result is cached.
     */
    public EntityType getEntityType() {
        if (this.entityType != null) {
            return this.entityType;
        } else {
            if (StringUtils.isNotBlank(this.listCache.getBillFormId())
                && !this.listCache.getBillFormId().equalsIgnoreCase(this.getEntityId())) {
                this.entityId = FormMetadataCache.getFormConfig(this.listCache.getBillFormId()).getEntityTypeId();
            } else if (StringUtils.isNotBlank(this.billFormId) && StringUtils.isBlank(this.entityId)) {
                this.entityId = FormMetadataCache.getFormConfig(this.billFormId).getEntityTypeId();
            }

            if (StringUtils.isBlank(this.getEntityId())) {
                throw new KDException(BosErrorCode.metaNotFound, new Object[] {String.format(ResManager.loadKDString(
                    "%s实体标识不能为空。", "BillList_0", "bos-form-core", new Object[0]), this.getKey())});
            } else {
                this.entityType = EntityMetadataCache.getDataEntityType(this.entityId);
                if (this.entityType == null) {
                    throw new KDException(BosErrorCode.metaNotFound,
                        new Object[] {String.format(
                            ResManager.loadKDString("%s实体元数据不存在。", "BillList_1", "bos-form-core", new Object[0]),
                            this.entityId)});
                } else {
                    // Listeners run in registration order on one shared event, so when several set
                    // a new type the last one wins.
                    GetEntityTypeEventArgs e = new GetEntityTypeEventArgs((MainEntityType)this.entityType);
                    for (BillListGetEntityTypeListener billListGetEntityTypeListener : this.billListGetEntityTypeListeners) {
                        billListGetEntityTypeListener.getEntityType(e);
                    }

                    if (e.getNewEntityType() != null) {
                        this.entityType = e.getNewEntityType();
                    }

                    return this.entityType;
                }
            }
        }
    }

    /**
     * Rejects a blank id before touching any state. Otherwise it clears the local derived state,
     * stores the id in the cache, empties the cached entry entity and the context's entry list so
     * the old form's entries don't carry over, then refreshes.
     */
    public void changeBillFormId(String billFormId) {
        if (StringUtils.isBlank(billFormId)) {
            throw new KDException(BosErrorCode.metaNotFound, new Object[] {String.format(ResManager.loadKDString(
                "%s切换表单实体标识不能为空。", "BillList_2", "bos-form-core", new Object[0]), this.getKey())});
        } else {
            this.setBillFormId(billFormId);
            this.listCache.setBillFormId(billFormId);
            this.listCache.setEntryEntity("");
            this.getContext().getEntryEntityDtos().clear();
            this.refresh();
        }
    }

    /**
     * Action ids are matched ignoring case, and ids other than these two are ignored.
     */
    public void closedCallBack(ClosedCallBackEvent e) {
        if (e.getActionId().equalsIgnoreCase("listFieldsControl")) {
            // 记录是否清空前端缓存的selection
            this.setClearSelection(true);
            if (e.getReturnData() != null) {
                Map<String, Object> listConfig = (Map)e.getReturnData();
                this.listFieldsControlColumns = (List)listConfig.get("listFieldControl");
                this.userSummaryFields = (List)listConfig.get("userSummaryFields");
                Map<String, Object> listOption = (Map)listConfig.get("listOption");
                ListUserOption newListUserOption;
                // A returned listOption becomes the stored listUserOption; without one a default
                // option is built but neither stored nor written to the show parameter.
                if (listOption != null) {
                    newListUserOption = this.createListUserOption(listOption);
                    this.listUserOption = newListUserOption;
                } else {
                    newListUserOption = this.createListUserOption();
                }

                // Writing the option into a ListShowParameter and caching that parameter keeps the
                // user's choice for the rest of the view's life.
                if (listOption != null && this.getView().getFormShowParameter() instanceof ListShowParameter) {
                    ListShowParameter listShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
                    listShowParameter.setListUserOption(newListUserOption);
                    this.getView().cacheFormShowParameter();
                }

                this.bindData(null);
            }
        } else if (e.getActionId().equalsIgnoreCase("stoprefreshlist")) {
            this.bindData(null);
        }

    }

    @KSMethod
    public void refresh() {
        // The span times the whole refresh, including the early return when the scheme is missing.
        EntityTraceSpan span = EntityTracer.create("billlist", "BillList.refresh", EntityTraceHint.getHintLinkAPM());
        Throwable error = null;

        try {
            // A scheme id is checked only when one is cached. If the scheme can no longer be
            // found, the user is notified and nothing is rebound.
            if (StringUtils.isNotBlank(this.getListCache().getSchemeId())) {
                SchemeQuery schemeQuery = new SchemeQuery();
                FilterScheme scheme = schemeQuery.getScheme(this.getListCache().getSchemeId());
                if (scheme == null) {
                    this.getView().showErrorNotification(
                        ResManager.loadKDString("该过滤方案被创建人员删除，请刷新该页面后使用。",
                            "BillList_14", "bos-form-core", new Object[0]));
                    return;
                }
            }
            // Because && binds tighter than ||, a desktop list always clears entry state. A mobile
            // list clears it only when it is not in lookup mode and the clear selection flag is
            // set.
            if (!this.isMobile() || !this.getContext().isLookup() && this.isClearSelection()) {
                this.clearEntryState();
            }
            this.bindData(null);
            // For lists with row detail, the detail state is updated with empty row arrays after
            // the data is rebound.
            if (this.isDetailEntry()) {
                this.autoExpandOrCloseRowDetail(new int[0], new int[0], true);
            }
        } catch (Throwable thrown) {
            error = thrown;
            throw thrown;
        } finally {
            if (span != null) {
                if (error != null) {
                    try {
                        span.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                } else {
                    span.close();
                }
            }

        }
    }

    /**
     * Only ListGridView children that are not QingView get their items replaced, each with the
     * same permListColumns controls, in the given order.
     */
    void rearrangeListColumns(List<Control> permListColumns) {
        for (Control item : this.getItems()) {
            if (!(item instanceof QingView) && item instanceof ListGridView) {
                Container container = (Container)item;
                container.getItems().clear();
                container.getItems().addAll(permListColumns);
            }
        }

    }

    /**
     * Three cases. When no columns have been built, a fresh argument set has no plain or group
     * columns and a bill form id is set, that form's metadata is loaded. When metadata was already
     * changed, the cache has no bill form id, or it matches bindEntityId, children are attached
     * and the listeners fire if not done yet. Otherwise the cached form's metadata is loaded and
     * marked as changed.
     */
    private void collectPluginColumns() {
        BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs =
            ViewCommonUtil.createBeforeCreateListColumnArgs(this);
        if (this.beforeCreateListColumnsArgs == null && createBeforeCreateListColumnArgs.getListColumns().isEmpty()
            && createBeforeCreateListColumnArgs.getListGroupColumns().isEmpty()
            && StringUtils.isNotBlank(this.getBillFormId())) {
            this.changeMetaData(this.getBillFormId());
        } else if (this.isMetaDataChanged || !StringUtils.isNotBlank(this.listCache.getBillFormId())
            || this.listCache.getBillFormId().equalsIgnoreCase(this.bindEntityId)) {
            this.setViewParent();
            if (this.beforeCreateListColumnsArgs == null) {
                this.fireCreateListColumnsListenerListeners(this);
                this.initEntryEntities();
            }

        } else {
            this.changeMetaData(this.listCache.getBillFormId());
            this.isMetaDataChanged = true;
        }
    }

    /**
     * Needs beforeCreateListColumnsArgs to be set first; the entry list comes from the columns the
     * listeners left in it and is stored on the context.
     */
    private void initEntryEntities() {
        List<EntryEntityDto> entryEntityDtos =
            ViewCommonUtil.getValidEntryListByListColumn(this.getEntityType(), this.beforeCreateListColumnsArgs.getListColumns());
        this.getContext().setEntryEntityDtos(entryEntityDtos);
        if (StringUtils.isBlank(this.getEntryEntity())) {
            this.setEntryEntity(ViewCommonUtil.getFirstEntryEntity(this.getEntityType(), entryEntityDtos));
        }

    }

    /**
     * The arguments are built from the given list, which changeMetaData passes as a control parsed
     * from metadata. Listeners run first, so any columns they add also receive the one
     * ListColumnContext that all plain, merge and dynamic text columns share.
     */
    private void fireCreateListColumnsListenerListeners(BillList billList) {
        this.beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(billList);
        for (CreateListColumnsListener createListColumnsListener : this.createListColumnsListenerListeners) {
            createListColumnsListener.createListColumns(this.beforeCreateListColumnsArgs);
        }

        ListColumnContext listColumnContext = new ListColumnContext(this.getListCanNotReadFields(),
            this.getContext().getBlackFields(), this.getContext().isSingleOrgMode());
        for (IListColumn listColumn : this.beforeCreateListColumnsArgs.getListColumns()) {
            listColumn.setContext(listColumnContext);
        }

        for (IListColumn listColumn : this.beforeCreateListColumnsArgs.getMergeListColumns()) {
            listColumn.setContext(listColumnContext);
        }

        for (IListColumn listColumn : this.beforeCreateListColumnsArgs.getDynamicTextListColumns()) {
            listColumn.setContext(listColumnContext);
        }

    }

    private Map<String, Object> getListMetadata(String billFormId) {
        // Mobile views read the mobile list metadata for the form, and all other views read the
        // desktop list metadata.
        return this.getView() instanceof IMobileView ? FormMetadataCache.getMobListMeta(billFormId)
            : FormMetadataCache.getListMeta(billFormId);
    }

    /**
     * Items are cleared first, so when the metadata has no BillList entry the control ends up with
     * no children. Otherwise a list parsed from JSON is given this view and context, fires the
     * column listeners, has its settings copied here, and hands its items over to this control,
     * which then attaches them to its view.
     */
    private void changeMetaData(String billFormId) {
        Map<String, Object> meta = this.getListMetadata(billFormId);
        this.getItems().clear();
        if (meta != null && meta.containsKey(BillList.class.getSimpleName())) {
            String strBillList = (String)meta.get(BillList.class.getSimpleName());
            BillList list = (BillList)ControlTypes.fromJsonString(strBillList);
            list.setView(this.getView());
            list.setContext(this.getContext());
            this.fireCreateListColumnsListenerListeners(list);
            this.initEntryEntities();
            this.setPageRow(list.getPageRow());
            this.setDefaultView(list.getDefaultView());
            this.setEntityId(list.getEntityId());
            this.setCtlTips(list.getCtlTips());
            this.setHasFilter(list.isHasFilter());
            this.setSummaryFieldId(list.getSummaryFieldId());
            this.setFilter(list.getFilter());
            this.setMulti(list.isMulti());
            this.setQueryType(list.getQueryType());
            this.setSelectedAll(list.isSelectedAll());
            this.setDefaultOrder(list.isDefaultOrder());
            this.setSortSetting(list.getSortSetting());
            this.getItems().addAll(list.getItems());
            this.setViewParent();
        }

    }

    /**
     * Only children that implement IListChild get this view and this list as parent; other
     * controls are left as they are.
     */
    private void setViewParent() {
        for (Control control : this.getItems()) {
            if (control instanceof IListChild) {
                control.setView(this.getView());
                ((IListChild)control).setParent(this);
            }
        }

    }

}
