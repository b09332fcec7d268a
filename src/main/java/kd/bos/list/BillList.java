/*
 * Holds the designer settings and the per-page runtime state of a bill list grid. Designer
 * properties carry serialization attributes: query type, sort settings, summary fields, filter
 * condition and tips. Runtime state covers filters, selections and listeners. setView must run
 * before most other members, because it creates the ListCache bound to the page cache and control
 * key, and it seeds the BillListSelection with the cached list fields. Several getters read
 * ListCache lazily while their field is null, and the matching setters write both the field and
 * ListCache. Column settings and user summary fields are looked up under a key built from the bill
 * form id, or from entity type id, entity name and control key.
 */
package kd.bos.list;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import kd.bos.algo.DataSet;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.BillListConfig;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.MulCurrencyField;
import kd.bos.entity.datamodel.QueryType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterBuilderParameter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.ModelTypeFilterValueSetter;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.exception.XDBErrorCode;
import kd.bos.filter.ListSysPublicParameter;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ActiveViewEvent;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.EntryHyperLinkClickEvent;
import kd.bos.form.events.EntryHyperLinkClickListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.ScrollListEvent;
import kd.bos.form.events.ScrollListListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.field.events.ListExpandListener;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.column.SortType;
import kd.bos.list.events.BillListGetEntityTypeListener;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.list.events.ListColumnSetListener;
import kd.bos.list.events.ListFieldsControlEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListHyperLinkClickListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowClickType;
import kd.bos.list.events.ListRowDetailShowEvent;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.list.events.ListRowSortEvent;
import kd.bos.list.events.QueryBillDataCountEvent;
import kd.bos.list.events.QueryBillDataCountListener;
import kd.bos.list.events.QueryExceedMaxCountEvent;
import kd.bos.list.events.QueryExceedMaxCountListener;
import kd.bos.list.events.QueryRealCountEvent;
import kd.bos.list.events.QueryRealCountListener;
import kd.bos.list.events.QuerySumDataEvent;
import kd.bos.list.events.QuerySumDataListener;
import kd.bos.list.events.SelectPageAllRowsEvent;
import kd.bos.list.events.SelectPageAllRowsListener;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellFieldValueEvent;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.list.events.SetCellsDataListener;
import kd.bos.list.query.ListBillParameter;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.SchemeQuery;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.ORMException;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IUserService;
import kd.bos.utils.DbTypeConverter;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;
import org.apache.commons.beanutils.BeanUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as its own close-callback and confirm-callback target and as a template control. Members
 * with property attributes are serialized metadata; the other fields are filled while the page
 * runs.
 *
 * List control that acts as close and confirm callback and template control; most methods read the
 * shared context, listCache and entry-entity state held below.
 *
 * Renders list data in a form.
 *
 * Grid control for a bill list; it is also a close and confirm callback and a template control.
 *
 * <p>
 * BillList represents a bill list in the page. Developers can handle the list's events to control its behavior.
 * </p>
 *
 * Besides being a grid, the control is registered as a close, confirm and template callback
 * target, so dialogs it opens can call back into it.
 *
 * BillList代表了一个单据列表。
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

    /**
     * Entry entities picked for the detail grid. setInnerSelectEntryEntity appends at most one
     * entry per call and does no duplicate check, so calling it twice with the same key adds the
     * same entry twice.
     *
     * Passed to every column parser, and used as the entry set by getEntryEntitySet when
     * isIncludeParent is false.
     *
     * getDetailGridData appends the matched entry DTO on every call and nothing here clears this
     * list.
     */
    List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<>();
    /**
     * Map key read from each column setting in getUserListColumnsVisibleMap; its value must parse
     * as an int.
     */
    public static final String VISIBLE = "visible";
    private static final int SCROLLPAGEROWS = 10000;
    private static final int SCROLLLIMIT = 1000;
    public static final int LIMIT = 100;
    /**
     * Shared by every instance; getCheckRightAppId uses it to log, at info level, a failed app
     * lookup.
     *
     * Static logger, used in this class only to record a failure of the reflective lookup in the
     * static initializer.
     */
    static Log logger = LogFactory.getLog(BillList.class);
    /**
     * Map key holding the list field identifier in a column setting entry; entries without it are
     * skipped.
     */
    private static final String LIST_FIELD_KEY = "listFieldKey";
    private static final String BOS_FORM_CORE = "bos-form-core";
    private static final String DATACOUNT = "datacount";
    private static final String IS_GETREALCOUNT  = "isgetrealcount";
    private static final String DE_SELECT_ROWS = "deselectRows";
    static Method getUserFormatMethod;
    /**
     * Created in setView and null before that, so any lazy getter or cache-writing setter called
     * earlier throws NullPointerException.
     *
     * Backing store for the filter parameters, bill form id, scheme id and entry entity; it must
     * be set before any filter getter, getEntityType or refresh is called, since all of them read
     * it without a null check.
     *
     * Supplies the scheme id for column parsing; getCachedListFields reads this field directly
     * rather than through getListCache().
     *
     * Holds data counts, float-bottom sum data, header select fields and unreadable-field sets;
     * getData writes fresh counts here when clearPageRowCache is set and reads them back
     * otherwise.
     *
	 * Receives the counts computed here (setExceedMaxCount, createSetListRealPageCountParams,
	 * getBillDataCount), so it must be non-null before any of those run.
     *
	 * Holds the cached selected rows and the page cache. The selection and paging methods below
	 * read it, change it and then call savePageCache.
     *
	 * Holds the selected, not-selected and current-page rows for this list between requests; most
	 * handlers end with savePageCache so their changes persist.
     *
     * 控件的缓存
     *
     * Per-list cache holding float-bottom data, the sum-open flag, page cache and timeout footer
     * data. getSumData, removeSelectRow and checkFilterPermission read it directly without a null
     * check, so it must be assigned before they run.
     */
    private ListCache listCache;
    // 列表选择器
    /**
     * Created in setView with this control, then given the list fields and key fields already held
     * in ListCache.
     *
	 * Passed to every parser built by createBillListSelectedRowsParser.
     *
	 * Turns raw row keys and row data from the client into a ListSelectedRowCollection for the
	 * add, clear and double-click handlers.
     */
    BillListSelection billListSelection;
    private ColumnFilterEnumManager columnFilterEnumManager;
    /**
     * Resolved lazily by getEntityType and set back to null by setBillFormId, so the next access
     * resolves it again and fires the entity type listeners again.
     */
    private EntityType entityType;
    /**
     * Created on the first getListModel call and kept for the life of this control.
     *
	 * Points to the model built by the last queryAllData call, and is replaced on every call.
     */
    private IListModel listModel;
    /**
     * Stays null until getListUserOption resolves it or setListUserOption injects one; once
     * non-null, getListUserOption returns it unchanged.
     */
    ListUserOption listUserOption;
    /**
     * Copy of the id last passed to setEntityId; unlike entityId it is never rewritten by
     * getEntityType, and collectPluginColumns compares the cached bill form id against it.
     */
    private String bindEntityId;
    private QFilter mainOrgQFilter;
    private static final String HAS_FILTER = "hasFilter";
    /**
     * Built once, on the first getDetailGridData call that finds it null; it cancels packaging of
     * PK cells whose value is "0".
     */
    private Consumer<PackageDataEvent> innerPackageDataListener;
    /**
     * When non-null, each filter build adds it both to the query filters and to notUsersQFilters.
     *
     * Primary-key equality filter for the bill whose entries getDetailGridData loaded.
     */
    private QFilter innerQFilter;
    private boolean isIndexMode = false;

    public boolean isIndexMode() {
        return isIndexMode;
    }

    /**
     * 设置是否全量传输数据，默认按分页传输
     */
    public void setIndexMode(boolean isIndexMode) {
        this.isIndexMode = isIndexMode;
    }

    /**
     * Kept as a string and not validated by the setter; the default of "0" matches the
     * DefaultValueAttribute on the getter.
     */
    private String queryType = "0";

    /**
     * 获取分组后查询类型。
     * 0：推荐，首先按照f7字段查询，然后根据分组重组记录，适用分组的数据量较小
     * 1：首先按照过滤条件查询所有键，然后分组分页，适用于分组后的数据量较大，按照group by 分组。
     * 2：首先查询分页返回的单据数据，然后按照查询到的单据再次分组查询，适用于分组的数据较大，且不需要分组合计的情况
     *
     * @return queryType
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
    public String getQueryType() {
        return queryType;
    }

    /**
     * 设置分组后查询类型。
     * 0：推荐，首先按照f7字段查询，然后根据分组重组记录，适用分组的数据量较小
     * 1：首先按照过滤条件查询所有键，然后分组分页，适用于分组后的数据量较大，按照group by 分组。
     * 2：首先查询分页返回的单据数据，然后按照查询到的单据再次分组查询，适用于分组的数据较大，且不需要分组合计的情况
     *
     * @param queryType
     */
    @SdkInternal
    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    /**
     * The initializer and the DefaultValueAttribute on the getter both say true; keep them in
     * agreement when changing the default.
     */
    private boolean selectedAll = true;

    /**
     * 判断是否显示全选框
     *
     * @return selectedAll isSelectedAll()
     */
    @SimplePropertyAttribute(name = "SelectedAll")
    @DefaultValueAttribute("true")
    public boolean isSelectedAll() {
        return selectedAll;
    }

    /**
     * 设置是否显示全选框
     *
     * @param selectedAll true设置显示全选框，false不显示
     */
    @SdkInternal
    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }

    private boolean defaultOrder = true;
    @SimplePropertyAttribute(name = "DefaultOrder")
    @DefaultValueAttribute("true")
    public boolean isDefaultOrder() {
        return defaultOrder;
    }

    /**
     * 设置切换视图是否生效默认排序规则
     *
     * @param defaultOrder true设置生效
     */
    @SdkInternal
    public void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    /**
     * Starts as an empty list, but setSortSetting can replace it with null, so callers of the
     * getter cannot rely on a non-null result.
     */
    private List<FieldSort> sortSetting = new ArrayList<>();
    private boolean keepEntrySeqOrder;
    private boolean multiOrder;

    @CollectionPropertyAttribute(name = "SortSetting", collectionItemPropertyType = FieldSort.class)
    public List<FieldSort> getSortSetting() {
        return sortSetting;
    }

    @SdkInternal
    public void setSortSetting(List<FieldSort> sortSetting) {
        this.sortSetting = sortSetting;
    }

    @SimplePropertyAttribute(name = "KeepEntrySeqOrder")
    @DefaultValueAttribute("false")
    public boolean isKeepEntrySeqOrder() {
        return keepEntrySeqOrder;
    }

    public void setKeepEntrySeqOrder(boolean keepEntrySeqOrder) {
        this.keepEntrySeqOrder = keepEntrySeqOrder;
    }

    @SimplePropertyAttribute(name = "MultiOrder")
    @DefaultValueAttribute("false")
    public boolean isMultiOrder() {
        return multiOrder;
    }

    public void setMultiOrder(boolean multiOrder) {
        this.multiOrder = multiOrder;
    }

    private MulCurrencyFields mulCurrencyFields;

    @ComplexPropertyAttribute
    public MulCurrencyFields getMulCurrencyFields() {
        return mulCurrencyFields;
    }

    public void setMulCurrencyFields(MulCurrencyFields mulCurrencyFields) {
        this.mulCurrencyFields = mulCurrencyFields;
    }

   /**
    * Handed to every ListGridView child during a full bind, so they are attached again each time
    * the page rows are cleared.
    */
    private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

    /**
     * Created on first use and kept for the life of this control, so every caller shares one
     * manager built around this grid.
     */
    private ColumnFilterEnumManager getColumnFilterEnumManager() {
        if (columnFilterEnumManager == null) {
            columnFilterEnumManager = new ColumnFilterEnumManager(this);
        }
        return columnFilterEnumManager;
    }

    public void addListColumnCompareTypesSetListener(ListColumnCompareTypesSetListener listColumnCompareTypesSetListener) {
        listColumnCompareTypesSetListeners.add(listColumnCompareTypesSetListener);
    }

    public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
        return listColumnCompareTypesSetListeners;
    }

    public void setListColumnCompareTypesSetListeners(List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners) {
        this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
    }

    /**
     * super.setView runs first so the view is attached before getService is called on it. Each
     * call builds a fresh ListCache and BillListSelection, dropping any state held in the previous
     * selection object.
     */
    @Override
    @SdkInternal
    public void setView(IFormView view) {
        super.setView(view);
        listCache = new ListCache(view.getService(IPageCache.class), getKey());
        billListSelection = new BillListSelection(this);
        billListSelection.setCachedListFields(listCache.getCachedListFields());
        billListSelection.setCachedListKeyFields(listCache.getCachedListKeyFields());
    }

    @SdkInternal
    protected ListCache getListCache() {
        return listCache;
    }

    /**
     * 控件的查询条件
     */
    private FilterCondition filter;

    /**
     * 获取过滤条件
     *
     * @return filter 过滤条件
     */

    @SdkInternal
    @ComplexPropertyAttribute
    public FilterCondition getFilter() {
        return filter;
    }

    /**
     * 设置过滤条件
     *
     * @param filter
     */
    @SdkInternal
    public void setFilter(FilterCondition filter) {
        this.filter = filter;
    }

    /**
     * Set to the root entity name whenever a parser is created in detail-entry mode, and from then
     * on it overrides getEntryEntity().
     */
    private String innerSelectEntryEntity;

    /**
     * Matches the key case-insensitively against the selected entry entity DTOs and appends only
     * the first match before stopping; for example "EntryEntity" matches a DTO keyed
     * "entryentity". With no match the detail list is left unchanged. A null key throws
     * NullPointerException as soon as there is at least one DTO to compare.
     */
    protected void setInnerSelectEntryEntity(String innerSelectEntryEntity) {
        this.innerSelectEntryEntity = innerSelectEntryEntity;
        for (EntryEntityDto entryEntityDto : getSelectedEntryEntityDtos()) {
            if (this.innerSelectEntryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
                detailGridEntityEntryEntities.add(entryEntityDto);
                break;
            }
        }
    }

    /**
     * Defaults to true, so parent levels are included unless setIncludeParent(false) is called.
     *
     * Defaults to true; it changes the parser setup, the ListColumnToListField flag and how
     * getEntryEntitySet picks entries.
     *
     * When true, getData caps the requested limit at getMaxReturnData(); when false the limit is
     * left as requested and pushed to the model as its max return data instead.
     *
	 * Starts true; getDetailGridData sets it false and nothing here sets it back.
     *
     * Reset to true at the start of every bind and combined with isDetailEntry() when summary
     * field sets are built.
     */
    private boolean isIncludeParent = true;
    private String summaryFieldId;
    private SummaryFieldIds summaryFieldIds;
    /**
     * Boxed so that null can mean "not yet resolved"; isEnableCustomSum fills it from ListCache or
     * from the default.
     */
    private Boolean enableCustomSum;

    /**
     * 设置是否包含父级
     *
     * @param isIncludeParent
     */
    @SdkInternal
    protected void setIncludeParent(boolean isIncludeParent) {
        this.isIncludeParent = isIncludeParent;
    }

    /**
     * 判断是否包含父级
     *
     * @return
     */
    @SdkInternal
    boolean isIncludeParent() {
        return isIncludeParent;
    }

    /**
     * 获取合计字段
     *
     * @return summaryFieldId 单据字段标识
     */
    @SdkInternal
    @SimplePropertyAttribute
    public String getSummaryFieldId() {
        return summaryFieldId;
    }

    /**
     * 设置合计字段
     *
     * @param summaryFieldId 单据字段标识
     */
    @SdkInternal
    public void setSummaryFieldId(String summaryFieldId) {
        this.summaryFieldId = summaryFieldId;
    }

    /**
     * 获取合计字段
     *
     * @return summaryFieldIds 合计字段值list
     */
    @ComplexPropertyAttribute
    public SummaryFieldIds getSummaryFieldIds() {
        return summaryFieldIds;
    }

    /**
     * 设置合计字段
     *
     * @param summaryFieldIds 单据字段list标识
     */
    public void setSummaryFieldIds(SummaryFieldIds summaryFieldIds) {
        this.summaryFieldIds = summaryFieldIds;
    }

    /**
     * 判断是否启用自定义合计字段
     *
     * @return boolean 是否启用
     */
    public boolean isEnableCustomSum() {
        // Resolution order is the field, then ListCache, then a default of true. The default goes
        // through setEnableCustomSum, so the cache also holds true afterwards. Once the field is
        // non-null, later calls return it without touching the cache.
        if (enableCustomSum == null) {
            enableCustomSum = listCache.isEnableCustomSum();
        }
        if (enableCustomSum == null) { //在未设置过的情况下，默认启用自定义合计。
            setEnableCustomSum(true);
        }
        return enableCustomSum;
    }

    /**
     * 设置是否启用自定义合计字段
     *
     * @param enableCustomSum 是否启用。true是，false否
     */
    public void setEnableCustomSum(boolean enableCustomSum) {
        // Writes through to ListCache, so the value can be read back from the cache when the field
        // starts out null.
        this.enableCustomSum = enableCustomSum;
        listCache.setEnableCustomSum(enableCustomSum);
    }

    /**
     * Header上有无过滤器标识
     */
    private boolean hasFilter = false;

    /**
     * 获取是否有过滤模板
     *
     * @return hasFilter 是否有过滤模板
     */
    @SimplePropertyAttribute(name = "HasFilter")
    @DefaultValueAttribute("false")
    @SdkInternal
    public boolean isHasFilter() {
        return hasFilter;
    }

    /**
     * 设置是否有过滤模板
     *
     * @param hasFilter true:有，false:没有
     */
    @SdkInternal
    public void setHasFilter(boolean hasFilter) {
        this.hasFilter = hasFilter;
    }

    private Tips ctlTips;

    /**
     * @return the ctlTips
     */
    @ComplexPropertyAttribute
    @SdkInternal
    public Tips getCtlTips() {
        return ctlTips;
    }

    /**
     * @param ctlTips the ctlTips to set
     */
    @SdkInternal
    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }


    /**
     * 获取主业务组织的过滤条件
     * @return
     */
    @SdkInternal
    public QFilter getMainOrgQFilter() {
        // If ListCache also holds null, this returns null and looks in the cache again on the next
        // call.
        if (mainOrgQFilter == null) {
            mainOrgQFilter = listCache.getMainOrgQFilter();
        }
        return mainOrgQFilter;
    }

    /**
     * 设置主业务组织过滤条件
     * @param mainOrgQFilter
     */
    @SdkInternal
    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        // Updates both the field and ListCache; passing null clears both.
        this.mainOrgQFilter = mainOrgQFilter;
        listCache.setMainOrgQFilter(mainOrgQFilter);
    }

    private QFilter specialDataPermQFilter;

    /**
     * 获取单例数据权限的过滤条件
     * @return
     */
    @SdkInternal
    public QFilter getSpecialDataPermQFilter() {
        // Same lazy pattern as the main organization filter: the field is filled only when the
        // cache holds a non-null value.
        if (specialDataPermQFilter == null) {
            specialDataPermQFilter = listCache.getSpecialDataPermQFilter();
        }
        return specialDataPermQFilter;
    }

    /**
     * 设置单例数据权限的过滤条件
     *
     * @param specialDataPermQFilter 数据权限QFilter
     */
    @SdkInternal
    public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
        this.specialDataPermQFilter = specialDataPermQFilter;
        listCache.setSpecialDataPermQFilter(specialDataPermQFilter);
    }

    private List<QFilter> dataPermQFilters;

    /**
     * 获取数据权限的过滤条件
     * @return
     */
    @SdkInternal
    public List<QFilter> getDataPermQFilters() {
        // A null list from ListCache stays null, and each later call repeats the lookup.
        if (dataPermQFilters == null) {
            dataPermQFilters = listCache.getDataPermQFilters();
        }
        return dataPermQFilters;
    }

    /**
     * 设置数据权限的过滤条件
     *
     * @param dataPermQFilters 数据权限QFilter
     */
    @SdkInternal
    public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
        // Writes the same list reference to the field and to ListCache.
        this.dataPermQFilters = dataPermQFilters;
        listCache.setDataPermQFilters(dataPermQFilters);
    }

    /**
     * View name sent to the client by setListViewDefaultView; while it is blank no view is sent.
     */
    private String defaultView;

    /**
     * 获取当前数据的默认视图
     *
     * @return defaultView 默认视图
     */
    @SdkInternal
    @SimplePropertyAttribute
    public String getDefaultView() {
        return defaultView;
    }

    /**
     * 设置单据默认视图
     *
     * @param defaultView 默认视图
     */
    @SdkInternal
    public void setDefaultView(String defaultView) {
        this.defaultView = defaultView;
    }

    /**
     * Filled only from the data returned by the listFieldsControl dialog in closedCallBack.
     */
    private List<Map<String, Object>> listFieldsControlColumns;

    @SdkInternal
    public void setListFieldsControlColumns(List<Map<String, Object>> listFieldsControlColumns) {
        this.listFieldsControlColumns = listFieldsControlColumns;
    }

    private String getListFieldsControlColumnsKey() {
        // A non-blank bill form id is used as is. Otherwise the key joins entity type id, entity
        // name and control key; for example "bd_a", "bd_a" and "billlistap" give
        // "bd_a.bd_a.billlistap".
        return StringUtils.isNotBlank(getBillFormId()) ? getBillFormId()
                : getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "." + getEntityType().getName()
                + "." + getKey();
    }

    /**
     * Extends the base key with the scheme id only for a normal list. For a base key "K" and
     * scheme "S", a normal list gets "K.S", while a lookup list or a blank scheme id keeps "K".
     */
    private String getListColumnSettingKey(String schemeId) {
        String listFieldsControlKey = getListFieldsControlColumnsKey();
        // 非查找列表时按方案区分列设置
        if (StringUtils.isNotBlank(schemeId) && !isLookUp()) {
            listFieldsControlKey = listFieldsControlKey + "." + schemeId;
        }
        return listFieldsControlKey;
    }

    @SdkInternal
    public List<Map<String, Object>> getListFieldsControlColumns() {
        // The scheme id comes from ListCache, so setView must already have run.
        return getListFieldsControlColumns(getListCache().getSchemeId());
    }

    /**
     * Loads once and then keeps the result, so a later call with another scheme id returns the
     * columns loaded first. A reload happens only after setListFieldsControlColumns(null). The
     * fetcher receives the base key and the scheme id as separate arguments. A null result becomes
     * an empty list so callers can always iterate.
     */
    private List<Map<String, Object>> getListFieldsControlColumns(String schemeId) {
        if (listFieldsControlColumns == null) {
            listFieldsControlColumns = ListSettingFetcher.getListFieldsControlColumns(getListFieldsControlColumnsKey(),
                    schemeId, isLookUp(), getListCache().getUserListColumnSettingCache());
        }
        if (listFieldsControlColumns == null) {
            listFieldsControlColumns = new ArrayList<>();
        }
        return listFieldsControlColumns;
    }


    private List<String> userSummaryFields;
    @SdkInternal
    public void setUserSummaryFields(List<String> userSummaryFields) {
        this.userSummaryFields = userSummaryFields;
    }

    /**
     * Unlike the column key, this uses getBillFormOrEntityId. The fallback also ends in
     * ".userSummaryFields"; for example "bd_a" gives "bd_a.userSummaryFields".
     */
    private String getUserSummaryFieldsKey() {
        return StringUtils.isNotBlank(getBillFormOrEntityId()) ? getBillFormOrEntityId() + ".userSummaryFields"
                : getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "." + getEntityType().getName()
                + "." + getKey() + ".userSummaryFields";
    }

    /**
     * 用户设置的合计字段，未启用自定义合计时返回空列表。
     *
     * @param setting 合计字段设置的json串
     * @return
     */
    private List<String> getUserSummaryFields(String setting) {
        // When custom sums are off, a new empty list is returned each time and the cached field is
        // left as it was. When they are on, the JSON array is parsed only on the first call; for
        // example ["amount","qty"] becomes [amount, qty]. Later calls ignore the setting argument
        // and return the cached list.
        if (!isEnableCustomSum()) {
            return new ArrayList<>(0);
        }
        if (userSummaryFields == null) {
            if (StringUtils.isNotBlank(setting)) {
                userSummaryFields = SerializationUtils.fromJsonStringToList(setting, String.class);
            } else {
                userSummaryFields = new ArrayList<>(0);
            }
        }
        return userSummaryFields;
    }

    /**
     * 获取设计器里设置的合计字段。
     *
     * @return
     */
    private List<String> designerSummaryFields() {
        // A non-blank single summaryFieldId takes precedence, and the SummaryFieldIds list is read
        // only when it is blank. For example, summaryFieldId "amount" gives [amount] even if the
        // list holds other names. With neither set, the result is empty.
        List<String> designerSummaryFields = new ArrayList<>();
        // 单据头合计
        if (StringUtils.isNotBlank(this.summaryFieldId)) {
            designerSummaryFields.add(this.summaryFieldId);
        }
        else if (summaryFieldIds != null){
            for (SummaryFieldId summaryFieldId : summaryFieldIds.getSummaryFieldIds()) {
                designerSummaryFields.add(summaryFieldId.getFieldName());
            }
        }
        return designerSummaryFields;
    }

    /**
     * 获取用户设置的列表列是否可见
     *
     * @return 列表字段标识与是否可见的映射
     */
    @SdkInternal
    protected Map<String, Boolean> getUserListColumnsVisibleMap() {
        // Entries missing the visible value or the field key are skipped. A visible value that is
        // not an integer string throws NumberFormatException. The visible number is turned into a
        // boolean through ViewCommonUtil, according to whether the form was opened with a
        // ListShowParameter and whether it is a lookup. When two entries share a field key, the
        // later entry wins.
        Map<String, Boolean> userListColumnsVisibleMap = new HashMap<>(16);
        for (Map<String, Object> listFieldsControlColumn : getListFieldsControlColumns()) {
            Object visibleObject = listFieldsControlColumn.get(VISIBLE);
            Object listFieldKeyObject = listFieldsControlColumn.get(LIST_FIELD_KEY);
            if (visibleObject == null || listFieldKeyObject == null) {
                continue;
            }
            int visibleValue = Integer.parseInt(visibleObject.toString());
            userListColumnsVisibleMap.put(listFieldKeyObject.toString(), ViewCommonUtil.getListColumnVisible(getView().getFormShowParameter() instanceof ListShowParameter, isLookUp(), visibleValue));
        }
        return userListColumnsVisibleMap;
    }

    private List<Long> selectedMainOrgIds;

    /**
     * Lazily taken from ListCache; returns null while neither the field nor the cache holds a
     * list.
     */
    public List<Long> getSelectedMainOrgIds() {
        if (selectedMainOrgIds == null) {
            selectedMainOrgIds = listCache.getSelectedMainOrgIds();
        }
        return selectedMainOrgIds;
    }

    @SdkInternal
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
        listCache.setSelectedMainOrgIds(selectedMainOrgIds);
    }

    /**
     * Holds the arguments of the column-building step for later reads; it is null until
     * setBeforeCreateListColumnsArgs is called.
     *
     * Stays null until fireCreateListColumnsListenerListeners runs; collectPluginColumns checks
     * for null so the column listeners fire once for the current columns.
     *
     * Starts null; createBillListColumnParser calls collectPluginColumns() just before
     * dereferencing it, so that call has to stay ahead of the parser construction.
     *
     * Supplies the displayed columns that setListFieldControlColWidth walks when a width has no
     * matching user setting.
     *
	 * 创建列表列前的参数
     *
     * Stays null until assigned elsewhere; while null, getListColumnGroupMap returns an empty map,
     * so no summary column is hidden by a group.
     */
    private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

    @SdkInternal
    public BeforeCreateListColumnsArgs getBeforeCreateListColumnsArgs() {
        return beforeCreateListColumnsArgs;
    }

    @SdkInternal
    public void setBeforeCreateListColumnsArgs(BeforeCreateListColumnsArgs beforeCreateListColumnsArgs) {
        this.beforeCreateListColumnsArgs = beforeCreateListColumnsArgs;
    }

    /**
     * Package-visible and replaceable through setChatListeners; addChatListener throws
     * NullPointerException if the list was replaced by null.
     */
    List<Consumer<ChatEvent>> chatListeners = new ArrayList<>();

    /**
     * 获取ChatEvent事件的监听器
     *
     * @return chatListeners
     */
    public List<Consumer<ChatEvent>> getChatListeners() {
        return chatListeners;
    }

    /**
     * 设置ChatEvent事件的监听器
     *
     * @param chatListeners
     */
    public void setChatListeners(List<Consumer<ChatEvent>> chatListeners) {
        this.chatListeners = chatListeners;
    }

    /**
     * 增加ChatEvent事件的监听器。
     *
     * @param chatListener
     */
    public void addChatListener(Consumer<ChatEvent> chatListener) {
        chatListeners.add(chatListener);
    }

    /**
     * Callbacks registered for clearing the selection, kept in the order they were added.
     *
	 * Each listener gets a fresh EventObject from clearSelection after the cache and grid state
	 * are cleared.
     */
    private List<Consumer<EventObject>> clearSelectionListeners = new ArrayList<>();

    /**
     * 获取清空选择事件的监听器
     *
     * @return clearSelectionListeners
     */
    public List<Consumer<EventObject>> getClearSelectionListeners() {
        return clearSelectionListeners;
    }

    /**
     * 设置ClearSelection事件的监听器
     *
     * @param clearSelectionListeners
     */
    public void setClearSelectionListeners(List<Consumer<EventObject>> clearSelectionListeners) {
        this.clearSelectionListeners = clearSelectionListeners;
    }

    /**
     * 增加ClearSelection事件的监听器。
     *
     * @param clearSelectionListener
     */
    public void addClearSelectionListener(Consumer<EventObject> clearSelectionListener) {
        clearSelectionListeners.add(clearSelectionListener);
    }

    /**
     * Built on demand by getContext; setContext(null) makes the next getContext build a fresh
     * context.
     *
     * 上下文信息
     *
     * Dereferenced directly by createClientConfig, so it must be assigned before the client config
     * is built, otherwise a NullPointerException follows.
     */
    private ControlContext context = null;
    FieldControlRules fieldControlRules;

    /**
     * 设置控件的上下文环境。
     *
     * @param context 上下文环境
     */
    @SdkInternal
    public void setContext(ControlContext context) {
        this.context = context;
    }

    /**
     * 获得控件当前的上下文环境。
     *
     * @return 当前的上下文环境
     */
    @SdkInternal
    public ControlContext getContext() {
        // The first call creates the context and stamps it with the bill form or entity id current
        // at that moment, so later changes to that id do not reach an existing context.
        if (context == null) {
            context = new ControlContext();
            context.setBillFormId(getBillFormOrEntityId());
        }
        return context;
    }

    /**
     * Stores the rules in the field and in ListCache; getFieldControlRules falls back to the cache
     * while the field is null.
     */
    public void setFieldControlRules(FieldControlRules fieldControlRules) {
        this.fieldControlRules = fieldControlRules;
        listCache.setFieldControlRules(fieldControlRules);
    }

    public FieldControlRules getFieldControlRules() {
        if (fieldControlRules == null) {
            fieldControlRules = listCache.getFieldControlRules();
        }
        return fieldControlRules;
    }


    /**
     * A plain in-memory flag that is not mirrored to ListCache.
     *
     * Set to true when the listFieldsControl dialog closes; on mobile, refresh clears entry state
     * only when this flag is set.
     *
     * 是否清空选中
     */
    private boolean isClearSelection;

    public boolean isClearSelection() {
        return isClearSelection;
    }

    /**
     * 设置清空选择
     *
     * @param isClearSelection true 清空，false不清空
     */
    public void setClearSelection(boolean isClearSelection) {
        this.isClearSelection = isClearSelection;
    }

    /**
     * Marked deprecated; only stores a flag read back by isMultiKeySearch.
     */
    private boolean isMultiKeySearch = false;

    /**
     * 判断是否是多种条件的检索
     *
     * @return 默认false
     */
    @Deprecated
    @SimplePropertyAttribute(name = "MultiKeySearch")
    public boolean isMultiKeySearch() {
        return isMultiKeySearch;
    }

    /**
     * 设置是否是多种条件检索
     *
     * @param isMultiKeySearch 多种条件检索
     */
    @Deprecated
    public void setMultiKeySearch(boolean isMultiKeySearch) {
        this.isMultiKeySearch = isMultiKeySearch;
    }

    /**
     * Held only in this field and never written to ListCache.
     *
     * 排序字段
     */
    private String orderBy;

    /**
     * 获取排序字段
     *
     * @return 排序字段
     */
    public String getOrderBy() {
        return orderBy;
    }

    /**
     * 设置排序字段
     *
     * @param orderBy 排序字段
     */
    @KSMethod
    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Cleared by setBillFormId; initEntryEntities fills it only while it is blank, so an entry
     * that was already chosen is kept.
     */
    private String entryEntity;

    /**
     * 获取分录实体标识
     *
     * @return String 分录实体标识
     */
    public String getEntryEntity() {
        // Lazily read from ListCache while the field is null.
        if (entryEntity == null) {
            entryEntity = listCache.getEntryEntity();
        }
        return entryEntity;
    }

    /**
     * 设置分录实体标识
     *
     * @param entryEntity 分录实体标识
     */
    public void setEntryEntity(String entryEntity) {
        // A null argument clears only the field and leaves the cache as it was, so the next
        // getEntryEntity reads the earlier cached value back.
        this.entryEntity = entryEntity;
        if (entryEntity != null) {
            listCache.setEntryEntity(this.entryEntity);
        }
    }

    /**
     * Serialized QFilter text. It is separate from the FilterCondition property set by
     * setFilter(FilterCondition).
     *
     * Serialized QFilter text; it is deserialized again with QFilter.fromSerializedString on every
     * filter build, and a blank value is ignored.
     */
    private String listFilter;

    /**
     * 设置filter
     *
     * @param listFilter filter字符串
     */
    @Deprecated
    public void setListFilter(String listFilter) {
        this.listFilter = listFilter;
    }

    /**
     * 设置filter
     *
     * @param filter QFilter字符串
     * @param params 可选表达式的动态参数
     */
    @Deprecated
    public void setFilter(String filter, Object... params) {
        // A blank string leaves listFilter unchanged. Otherwise the expression is built with its
        // parameters and stored in serialized form.
        if (StringUtils.isNotBlank(filter)) {
            listFilter = QFilter.of(filter, params).toSerializedString();
        }
    }

    /**
     * 设置filter
     *
     * @param qFilter qfilter
     */
    public void setFilter(QFilter qFilter) {
        // Writes to listFilter, not to the filter property, even though it shares a name with
        // setFilter(FilterCondition). A null argument keeps the previous value.
        if (qFilter != null) {
            listFilter = qFilter.toSerializedString();
        }
    }

    /**
     * Final and filled only through addPackageDataListener, in registration order.
     *
     * Handed to every model built by createListModel, so listeners added here take part in that
     * model's data packaging.
     *
	 * 绑定数据包前的监听
     */
    private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();


    /**
     * 添加packageData监听器
     * @param packageDataListener
     */
    public void addPackageDataListener(Consumer<PackageDataEvent> packageDataListener) {
        packageDataListeners.add(packageDataListener);
    }

    /**
     * Final list of listeners for the step before data packaging, filled through
     * addBeforePackageDataListener.
     */
    private final List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();

    /**
     * 添加beforePackageData监听器
     * @param beforePackageDataListener 事件
     */
    public void addBeforePackageDataListener(BeforePackageDataListener beforePackageDataListener) {
        beforePackageDataListeners.add(beforePackageDataListener);
    }

    /**
     * Final list of listeners for list field control events, appended in registration order.
     */
    private final List<Consumer<ListFieldsControlEvent>> listFieldsControlListeners = new ArrayList<>();

    /**
     * 添加列表字段控制的监听器
     *
     */
    public void addListFieldsControlListeners(Consumer<ListFieldsControlEvent> listFieldsControlListener) {
        listFieldsControlListeners.add(listFieldsControlListener);
    }

    /**
     * Final list for row-detail display listeners, created empty.
     *
     * Like the other listener lists, this keeps registration order and accepts the same listener
     * more than once.
     */
    private final List<Consumer<ListRowDetailShowEvent>> listRowDetailShowListeners = new ArrayList<>();

/*
 * Backs a list control that shows records of one entity, keeping its filters, bill form id, scheme
 * id and entry entity in a shared ListCache. getEntityType works out the entity id from the cached
 * or local bill form id, loads the metadata and lets registered listeners swap in a different
 * type. collectPluginColumns either fires the column listeners once for the current form or loads
 * another form's list metadata through changeMetaData and copies its settings and child controls
 * onto this control. refresh and closedCallBack both end in bindData, after an optional scheme
 * check, a selection reset or user column settings returned from a dialog.
 */

    public void addListRowDetailShowListeners(Consumer<ListRowDetailShowEvent> listRowDetailShowListener) {
        this.listRowDetailShowListeners.add(listRowDetailShowListener);
    }

	/**
	 * <p>
	 * listener collection
	 * </p>
	 */
    private final List<Consumer<ListRowSelectAllEvent>> listRowSelectAllListeners = new ArrayList<>();

    public void addListRowSelectAllListeners(Consumer<ListRowSelectAllEvent> listRowSelectAllListener) {
        this.listRowSelectAllListeners.add(listRowSelectAllListener);
    }

	// 绑定数据前的监听
	/**
	 * <p>
	 * listener collection
	 * </p>
	 *
     * Run in registration order at the start of every initSelectFields call, all receiving the
     * same beforeBindDataEvent instance.
	 */
    private final List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

    public void addBeforeBindDataListener(BeforeBindDataListener listener) {
        this.beforeBindDataListeners.add(listener);
    }

    private final List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

    public void addAfterBindDataListener(AfterBindDataListener listener) {
        this.afterBindDataListeners.add(listener);
    }

    /**
     * All listeners get the same SetFilterEvent in registration order, so a later listener sees
     * changes made by an earlier one.
     */
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();

    public void addSetFilterListener(SetFilterListener listener) {
        this.setFilterListeners.add(listener);
    }

    private final List<ListColumnSetListener> listColumnSetFilterListeners = new ArrayList<>(10);

    public void addListColumnSetFilterListener(ListColumnSetListener listener) {
        this.listColumnSetFilterListeners.add(listener);
    }

	/**
	 * Told, in the order they were added, when a 10000-row page is fully selected, before the rows
	 * are queried.
	 *
	 * <p>
	 * listener collection
	 * </p>
	 */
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

	/**
	 * 双击列表行事件监听
	 */
    private final List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

    public void addListRowDoubleClickListener(ListRowClickListener listener) {
        this.listRowDoubleClickListeners.add(listener);
    }

    /**
     * Each listener may set a data provider; fireCreateListDataProviderListeners applies it to the
     * model.
     */
    private final List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
    /**
     * Each listener list below is an ArrayList iterated in registration order when its event
     * fires.
     */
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
    public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
        this.clientQueryFilterParameter = clientQueryFilterParameter;
        this.listCache.setClientQueryFilterParameter(clientQueryFilterParameter);
    }

    FilterParameter queryFilterParameter = null;
    /**
     * entityId and billFormId are the fallbacks getCachedBillFormId uses when the list cache holds
     * no distinct bill form id.
     */
    private String entityId;
    private String billFormId;
    /**
     * Becomes true after collectPluginColumns loads another form's metadata, so later calls take
     * its middle branch and fire the column listeners instead of loading again.
     */
    private boolean isMetaDataChanged;
    /**
     * 处理后的列表列，控制了显示的列
     *
     * Passed to the header-filter and sort builders as the columns currently shown.
     */
    private List<IListColumn> showListColumns;
    /**
     * Cached by getPageId on first use; null means not yet read from the view.
     */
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
            String billListJson = (String)meta.get(BillList.class.getSimpleName());
            BillList list = (BillList)ControlTypes.fromJsonString(billListJson);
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

/*
 * Backs a list grid that shows rows of an entity and its entry entities, and builds the query
 * conditions for it. Column display goes through a BillListColumnParser set up from plugin
 * columns, the selected entry entity and the control context. Column controls are gathered
 * depth-first from the container tree, linked to the model's column listeners, and turned into
 * ListFields. createFilterparameter merges several filter sources into a SetFilterEvent, lets
 * designer settings and SetFilterListeners change it, and then fixes the order-by. Filters that
 * are not sent through SQL accumulate in notUsersQFilters across those calls.
 */

    /**
     * Only its non-empty filter values matter: they gate copying listener-adjusted filters into
     * notUsersQFilters.
     *
	 * The selected row conditions passed in from upstream.
     */
    private SelectedRowCondition selectedRowCondition;

    /**
     * Resolves which entity new rows belong to, with an empty string meaning the root. Example:
     * root "bill", selected tab "sub" whose parent key is "entry" returns "entry"; selected
     * "entry" whose parent is "bill" returns "entry"; an unknown tab or one with a blank parent
     * returns "".
     */
    @SdkInternal
    protected String buildCreateEntityName() {
        String rootEntityName = getEntityType().getName();
        List<EntryEntityDto> entryEntityDtos = getContext().getEntryEntityDtos();
        String selectedEntryEntity = getEntryEntity();
        // 如果当前没有选中tab页，默认显示列表的分录
        if (StringUtils.isBlank(selectedEntryEntity)) {
            // With no tab selected, the first entry entity is used, and if that is the root itself
            // the answer is again "".
            String entryName = ViewCommonUtil.getFirstEntryEntity(getEntityType(), entryEntityDtos);

            if (rootEntityName.equalsIgnoreCase(entryName)) {
                return "";
            } else {
                return entryName;
            }
        } else {
            EntryEntityDto foundEntryEntityDto = null;
            // Keys match case-insensitively and the first match wins.
            for (EntryEntityDto entryEntityDto : entryEntityDtos) {
                if (selectedEntryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
                    foundEntryEntityDto = entryEntityDto;
                    break;
                }
            }
            // 父节点为根节点时返回当前分录，否则返回父分录；未找到或无父节点时返回空
            if (foundEntryEntityDto != null && !StringUtils.isBlank(foundEntryEntityDto.getParentKey())) {
                if (rootEntityName.equalsIgnoreCase(foundEntryEntityDto.getParentKey())) {
                    return foundEntryEntityDto.getKey();
                } else {
                    return foundEntryEntityDto.getParentKey();
                }
            } else {
                return "";
            }
        }
    }

    private String getSelectedEntryEntity() {
        return StringUtils.isNotBlank(innerSelectEntryEntity) ? innerSelectEntryEntity : getEntryEntity();
    }

    /**
     * The result follows getSelectedEntryEntity, so once a detail-entry parser has been built it is
     * computed from the root entity name.
     */
    @SdkInternal
    protected List<EntryEntityDto> getSelectedEntryEntityDtos() {
        return ViewCommonUtil.getEntityEntryList(getEntityType(), getSelectedEntryEntity(),
            getContext().getEntryEntityDtos(), true);

    }

    /**
     * 返回当前列表展示列
     * 
     * @return 列表展示列
     */
    public List<IListColumn> getShowListColumns() {
        return createBillListColumnParser().parseShowListColumns();
    }

    private BillListColumnParser createBillListColumnParser() {
        return createBillListColumnParser(getListCache().getSchemeId());
    }

    @NotNull
    private BillListColumnParser createBillListColumnParser(String schemeId) {
        if (isDetailEntry()) {
            innerSelectEntryEntity = this.getEntityType().getName();
        }
        collectPluginColumns();
        BillListColumnParser billListColumnParser = new BillListColumnParser(this.getListGridViewKey(),
            beforeCreateListColumnsArgs.getListColumns(), beforeCreateListColumnsArgs.getListGroupColumns());
        decorateBillListColumnParser(billListColumnParser, schemeId);
        return billListColumnParser;
    }

    /**
     * Copies the scheme's field control columns, the grid view, entry lists, include-parent flag,
     * black fields and compare types into the parser; all of it is read when the parser is built,
     * so later context changes need a new parser.
     */
    private void decorateBillListColumnParser(BillListColumnParser billListColumnParser, String schemeId) {

        billListColumnParser.setListFieldsControlColumns(getListFieldsControlColumns(schemeId));
        billListColumnParser.setListGridView(getListGridView());
        billListColumnParser.setDetailGridEntityEntryEntities(detailGridEntityEntryEntities);
        billListColumnParser.setEntityType(this.getEntityType());
        billListColumnParser.setIncludeParent(isIncludeParent);
        billListColumnParser.setSelectedEntryEntityDtos(getSelectedEntryEntityDtos());
        billListColumnParser.setBlackFields(getContext().getBlackFields());
        billListColumnParser.setFieldCompareTypeMap(getContext().getFieldCompareTypeMap());
        billListColumnParser.setDetailEntry(isDetailEntry());
    }

    /**
     * Returns the permission-checked columns and, from the same parser, stores the display columns
     * in showListColumns.
     */
    protected List<Control> getPermListColumns() {
        BillListColumnParser billListColumnParser = createBillListColumnParser();
        List<Control> permListColumns = billListColumnParser.getPermListColumns();
        this.showListColumns = billListColumnParser.getShowListColumns();
        return permListColumns;
    }

    /**
     * 返回列表缓存中的字段
     *
     * @return 返回缓存字段 List
     */
    public List<String> getCachedListFields() {
        return listCache.getCachedListFields();
    }

    /**
     * 递归为模板文本列注册列描述监听
     */
    private void registerTemplateTextColumnListeners(Container parentControl, IListModel listModel) {
        for (Control control : parentControl.getItems()) {
            if (control instanceof TemplateTextListColumn) {
                ListTemplateTextColumnDesc templateTextDesc = new ListTemplateTextColumnDesc(control.getKey(), null,
                    null, ((TemplateTextListColumn)control).getTemplateTextItem());
                listModel.addTemplateTextColumnListeners(t -> t.setColumnDesc(templateTextDesc));
            } else if (control instanceof Container) {
                registerTemplateTextColumnListeners((Container)control, listModel);
            }
        }
    }

    /**
     * 返回列表字段实体
     *
     * @return 列表字段
     */
    public List<ListField> getListFields() {
        List<Control> childItems = collectChildItems(this);
        for (Control control : childItems) {
            if (control instanceof IListColumn) {
                registerListColumnListeners(control);
            }
        }
        return createListColumnToListField().getListFields(childItems);
    }

    @NotNull
    private ListColumnToListField createListColumnToListField() {
        // The detail flag is true only when the list is a detail entry and parents are included;
        // the second flag is whether the form was opened with a ListShowParameter.
        return new ListColumnToListField(this.getEntityType(), isDetailEntry() && isIncludeParent,
            this.getView().getFormShowParameter() instanceof ListShowParameter, isLookUp(), this.getEntryEntitySet());
    }

    /**
     * 收集列表列控件
     * 
     * @return 返回控件集合
     */
    private List<Control> collectChildItems(Container parentControl) {
        List<Control> childItems = new ArrayList<>();
        for (Control control : parentControl.getItems()) {
            if (control instanceof IListColumn) {
                control.setView(getView());
                IListColumn listColumn = (IListColumn)control;
                setListColumnContext(parentControl, listColumn);
                childItems.add(control);
            } else if (control instanceof Container) {
                control.setView(getView());
                // Only containers sitting directly under this BillList get it as parent; deeper
                // containers are left unchanged.
                if (control instanceof IListChild && parentControl instanceof BillList) {
                    ((IListChild)control).setParent((BillList)parentControl);
                }
                childItems.addAll(collectChildItems((Container)control));
            }
        }
        return childItems;
    }

    /**
     * QingView is excluded, so its columns never get it assigned as parent.
     */
    private boolean isListGridView(Control control) {
        return control instanceof ListGridView && !(control instanceof QingView);
    }

    private void setListColumnContext(Container parentControl, IListColumn listColumn) {
        // An existing parent is kept; a parent is only filled in when the direct container is a
        // grid view.
        if (listColumn.getParent() == null && isListGridView(parentControl)) {
            listColumn.setParent(parentControl);
        }
        // Every column gets a new context carrying unreadable fields, black fields and the
        // single-org flag.
        listColumn.setContext(
            new ListColumnContext(getListCanNotReadFields(), getContext().getBlackFields(), this.getContext().isSingleOrgMode()));
    }

    /**
     * Gives the keys of the entries the list covers. Without parents it is the detail entries plus
     * the entry whose key equals the root name, if present; with parents it is the selected entry
     * dtos.
     */
    private Set<String> getEntryEntitySet() {
        // region 获取所有分录
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
        if (!isIncludeParent) {
            entryEntityDtos.addAll(detailGridEntityEntryEntities);
            for (EntryEntityDto entryEntityDto : getContext().getEntryEntityDtos()) {
                if (getEntityType().getName().equalsIgnoreCase(entryEntityDto.getKey())) {
                    entryEntityDtos.add(entryEntityDto);
                    break;
                }
            }
        } else {
            entryEntityDtos.addAll(getSelectedEntryEntityDtos());
        }
        // endregion

        Set<String> entryEntitySet = new HashSet<>(16);
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            entryEntitySet.add(entryEntityDto.getKey());
        }
        return entryEntitySet;
    }

    /**
     * The two checks are independent, so a control that is of both types registers both listeners.
     */
    private void registerListColumnListeners(Control control) {
        if (control instanceof ListOperationColumn) {
            ListOperationColumnDesc operationDesc =
                new ListOperationColumnDesc(control.getKey(), null, null, ((ListOperationColumn)control).getOperationColItems());
            getListModel().addOperationColumnListeners(t -> t.setColumnDesc(operationDesc));
        }
        if (control instanceof TemplateTextListColumn) {
            ListTemplateTextColumnDesc templateTextDesc = new ListTemplateTextColumnDesc(control.getKey(), null, null,
                ((TemplateTextListColumn)control).getTemplateTextItem());
            getListModel().addTemplateTextColumnListeners(t -> t.setColumnDesc(templateTextDesc));
        }
    }

    private String getPageId() {
        if (pageId == null) {
            pageId = getView().getPageId();
        }
        return pageId;
    }

    /**
     * With clearPageRowCache, the page row cache is dropped and bill parameters supply the max
     * page size and scroll loading only where the grid has none set. Then either selection is
     * reset to page 1, or the entry state is cleared.
     */
    private void setPageCache(boolean clearPageRowCache) {
        if (clearPageRowCache) {
            // 清空分页缓存
            PageRowCacheUtils.clearPageRowcache(getPageId(), getKey());
            AbstractGrid.GridState entryState = getEntryState();

            Map<String, Object> billParam = loadBillParameterObjectFromCache();
            Integer loadMaxPageSize = loadMaxPageSize(billParam);
            // Example: the cached parameter has maxpagesize "500" and the grid has no max page
            // size, so 500 is stored in the entry state.
            if (getMaxPageSize() == null && loadMaxPageSize != null) {
                entryState.setMaxPageSize(loadMaxPageSize);
            }
            if (isScrollLoad() == null) {
                entryState.setScrollLoad(isScrollLoad(billParam));
            }
            resetScrollState(entryState);
        }

        // Either the context flag or this control's flag triggers a selection reset.
        if (getContext().isClearSelection() || isClearSelection()) {
            AbstractGrid.GridState entryState = getEntryState();
            entryState.setCurrentPageIndex(1);
            // In lookup mode the page index is reset but the selected rows are kept.
            if (!context.isLookup()) {
                clearSelection();
            }
        } else {
            clearEntryState();
        }
    }

    /**
     * Delegates the parameter lookup, keyed by the entity name, to ParameterReader.
     */
    private Map<String, Object> loadBillParameterObjectFromCache() {
        return ParameterReader.loadBillParameterObjectFromCache(getEntityType().getName());
    }

    /**
     * The value is cast to String and parsed: "200" gives 200, a missing key or map gives null, a
     * non-numeric string throws NumberFormatException, and a non-String value throws
     * ClassCastException.
     */
    private Integer loadMaxPageSize(Map<String, Object> billParam) {
        if (billParam != null) {
            Object mPageSize = billParam.get("maxpagesize");
            if (mPageSize != null) {
                return Integer.parseInt((String)mPageSize);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Uses toString and Boolean.parseBoolean, so only "true" in any case gives true; missing
     * values give false.
     */
    private boolean isScrollLoad(Map<String, Object> billParam) {
        if (billParam != null) {
            Object isScrollLoad = billParam.get("isscrollload");
            if (isScrollLoad != null) {
                return Boolean.parseBoolean(isScrollLoad.toString());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Asks the client to run the control's "clear" method with no arguments.
     */
    public void clearData() {
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(getKey(), "clear", new Object[0]);
    }

    @KSMethod
    public void setCardScrollBarToTop() {
        clientViewProxy.invokeControlMethod(key, "setCardScrollBartoTop", new Object[] {true});
    }

    /**
     * 收集不通过sql过滤的条件
     *
	 * 忽略的用户配置的过滤条件，标记了notUsers为用户配置的列表默认过滤条件
     */
    private final List<QFilter> notUsersQFilters = new ArrayList<>();

    /**
     * 查询输入过滤条件:返回FilterParameter
     *
     * @return 查询输入过滤条件
     */
    public FilterParameter generalFilterParameter() {
        return createFilterparameter(true);
    }

    @NotNull
    FilterParameter createFilterparameter(boolean isIncludeColumnFilter) {
        try (EntityTraceSpan span = EntityTracer.create("list", "BillList.generalFilterParameter")) {
            // 处理快速过滤条件
            List<QFilter> myQFilters = new ArrayList<>();

            myQFilters.addAll(getFilterParameter().getQFilters());

            // Filters passed in by the list show parameter are recorded only in notUsersQFilters
            // here, not in the query list.
            if (getView().getFormShowParameter() instanceof ListShowParameter) {
                ListShowParameter listShowParameter = (ListShowParameter)getView().getFormShowParameter();
                if (!listShowParameter.getListFilterParameter().getQFilters().isEmpty()) {
                    notUsersQFilters.addAll(listShowParameter.getListFilterParameter().getQFilters());
                }
            }

            // 查找时 isQueryUserFavorite 为true且非快速过滤的情况下不加queryFilterParameter里的过滤条件
            String isQueryUserFavorite = getView().getPageCache().get("isQueryUserFavorite");
            // Example: in lookup with page cache isQueryUserFavorite "true" and a query filter
            // type other than "fast", the query filter parameter's conditions are skipped.
            boolean notAddQueryFiter = isLookUp() && isQueryUserFavorite != null && "true".equals(isQueryUserFavorite)
                && !"fast".equals(getView().getPageCache().get("queryFilterParameterType"));
            if (!notAddQueryFiter) {
                myQFilters.addAll(getQueryFilterParameter().getQFilters());
            }
            myQFilters.addAll(getClientQueryFilterParameter().getQFilters());

            if (innerQFilter != null) {
                myQFilters.add(innerQFilter);
                notUsersQFilters.add(innerQFilter);
            }

            if (StringUtils.isNotBlank(listFilter)) {
                QFilter pluginQFilter = QFilter.fromSerializedString(listFilter);
                myQFilters.add(pluginQFilter);
                notUsersQFilters.add(pluginQFilter);
            }

            // A configured filter is built against the model's current values; the combined
            // QFilter goes to the query and the individual parts go to notUsersQFilters.
            if (getFilter() != null) {
                IDataModel model = getView().getModel();
                FilterBuilderParameter filterBuilderParameter =
                    new FilterBuilderParameter((MainEntityType)getEntityType(), getFilter())
                        .setFilterValueSetter(new ModelTypeFilterValueSetter(model)).setNeedParseBaseDataIds(true);
                FilterBuilder filterBuilder = new FilterBuilder(filterBuilderParameter);
                filterBuilder.buildFilter();
                if (filterBuilder.getQFilter() != null) {
                    myQFilters.add(filterBuilder.getQFilter());
                }
                notUsersQFilters.addAll(filterBuilder.getQFilters());
            }

            // 列过滤条件
            AbstractGrid.GridState state = getEntryState();
            // Column filters are stored as a base64 serialized collection in the grid state and
            // are skipped when isIncludeColumnFilter is false.
            if (isIncludeColumnFilter && state.getColumnQFilter() != null) {
                myQFilters
                    .addAll((Collection<? extends QFilter>)SerializationUtils.deSerializeFromBase64(state.getColumnQFilter()));
            }

            // 设置排序字段：优先使用orderBy，为空时取FilterParameter.orderBy
            String myOrderBy = orderBy;
            if (StringUtils.isBlank(myOrderBy)) {
                myOrderBy = getFilterParameter().getOrderBy();
            }

            SetFilterEvent setFilterEvent = new SetFilterEvent(this, myQFilters, myOrderBy);
            // 设置组织过滤条件
            setFilterEvent.setMainOrgQFilter(getMainOrgQFilter());
            notUsersQFilters.add(getMainOrgQFilter());
            // 设置特殊数据权限过滤条件
            if (getSpecialDataPermQFilter() != null) {
                setFilterEvent.setSpecialDataPermQFilter(getSpecialDataPermQFilter());
                notUsersQFilters.add(getSpecialDataPermQFilter());
            }
            // 设置数据权限过滤条件
            setFilterEvent.setDataPermQFilters(getDataPermQFilters());
            notUsersQFilters.addAll(getDataPermQFilters());

            // 基础资料通用基础过滤条件
            EntityType et = getEntityType();
            IListView listView = getListView();
            if (et instanceof BasedataEntityType && null != listView) {
                BasedataEntityType dt = (BasedataEntityType)et;
                ListShowParameter param = null;
                FormShowParameter parameter = getView().getFormShowParameter();
                if (parameter instanceof ListShowParameter) {
                    param = (ListShowParameter)parameter;
                } else {
                    // A blank ListShowParameter stands in when the form was not opened as a list,
                    // so controllers always get one.
                    param = new ListShowParameter();
                }
                BaseDataCustomControllerEvent event =
                    new BaseDataCustomControllerEvent(this, param, BasedataControllerSourceEnum.LIST);
                if (isLookUp()) {
                    event = new BaseDataCustomControllerEvent(this, param, BasedataControllerSourceEnum.F7);
                }
                List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());
                for (IBasedataController controller : controllers) {
                    controller.buildBaseDataCoreFilter(event);
                }

                // Core filters are set on the event only when some controller produced any.
                if (!event.getQfilters().isEmpty()) {
                    setFilterEvent.setBasedataCoreQFilters(event.getQfilters());
                    notUsersQFilters.addAll(event.getQfilters());
                }

            }

            // 处理设计器配置的过滤条件
            setDesignerFilter(setFilterEvent);

            // Tracing tags are collected only for realtime spans, before and after listeners, to
            // show what the plugins changed.
            if (span.isRealtime()) {
                span.addLocaleTag("FilterParameter.filters", getFilterParameter().getQFilters());
                span.addLocaleTag("ClientQueryFilterParameter.filters", getClientQueryFilterParameter().getQFilters());
                span.addLocaleTag("MainOrgQFilter", getMainOrgQFilter());
                span.addLocaleTag("SpecialDataPermQFilter", getSpecialDataPermQFilter());
                span.addLocaleTag("DataPermQFilters", getDataPermQFilters());
                span.addLocaleTag("myQFilters", myQFilters);
                span.addLocaleTag("BillList.orderBy", orderBy);
                span.addLocaleTag("FilterParameter.orderBy", getFilterParameter().getOrderBy());
                span.addLocaleTag("before_setFilterEvent.orderBy", setFilterEvent.getOrderBy());
            }

            for (SetFilterListener setFilterListener : setFilterListeners) {
                setFilterListener.setFilter(setFilterEvent);
            }

            // When opened from a scheme filter column with selected-row values and no tree view,
            // the filters left after listeners are also recorded in notUsersQFilters.
            if (getView().getFormShowParameter() instanceof ListShowParameter) {
                if (selectedRowCondition != null && !selectedRowCondition.getFilterValues().isEmpty()) {
                    ListShowParameter listShowParameter = (ListShowParameter)getView().getFormShowParameter();
                    Object isFromSchemeFilterColumnObject =
                        listShowParameter.getCustomParams().get("isFromSchemeFilterColumn");
                    if (isFromSchemeFilterColumnObject != null
                        && Boolean.parseBoolean(isFromSchemeFilterColumnObject.toString()) && null != listView
                        && null == listView.getTreeListView()) {
                        notUsersQFilters.addAll(setFilterEvent.getQFilters());
                        notUsersQFilters.addAll(setFilterEvent.getCustomQFilters());
                    }
                }
            }

            if (span.isRealtime()) {
                span.addLocaleTag("MainOrgQFilter.after", setFilterEvent.getMainOrgQFilter());
                span.addLocaleTag("SpecialDataPermQFilter.after", setFilterEvent.getSpecialDataPermQFilter());
                span.addLocaleTag("DataPermQFilters.after", setFilterEvent.getDataPermQFilters());
                span.addLocaleTag("PlugCustom.filter.1", setFilterEvent.getQFilters());
                span.addLocaleTag("PlugCustom.filter.2", setFilterEvent.getCustomQFilters());
                span.addLocaleTag("BasedataCoreQFilters", setFilterEvent.getBasedataCoreQFilters());
                span.addLocaleTag("PlugCustom.orderBy", setFilterEvent.getOrderBy());
            }

            if (StringUtils.isNotBlank(getClientQueryFilterParameter().getOrderBy())) {
                // 如果客户端过滤parameter中设置orderby,以这个为准
                setFilterEvent.setOrderBy(getClientQueryFilterParameter().getOrderBy());
            }

            // Applied after the client order-by, so grid sort info always wins when present.
            if (StringUtils.isNotBlank(state.getSortInfo())) {
                // 客户端表单设置了排序信息
                setFilterEvent.setOrderBy(state.getSortInfo());
            }

            // The result combines the event's merged filters with the order-by finally chosen.
            return new FilterParameter(setFilterEvent.getMergeQFilters(), setFilterEvent.getOrderBy());
        }
    }

/*
 * Drives the list control of a form: it builds the sort order for list queries, creates and
 * configures one list model per control, and runs queries for pages, exports or chosen rows.
 * setDesignerFilter builds the sort text from designer sorts, list cache sorts or a stored user
 * sort and writes it onto the filter event. getListModel creates the model once, lets provider
 * listeners replace its data provider, then reapplies context, select fields and routing on every
 * call. The query methods for chosen rows fire the before-bind listeners first, because the cancel
 * flag on the shared before-bind event later decides whether getQueryResult loads any data.
 */

    /**
     * One event object reused by every before-bind call, so a cancel set by a listener is still
     * visible when getQueryResult checks isCancel.
     *
     * Its cancel flag is checked by both query paths: getData then returns an empty map, and
     * getQueryResult skips the query but still returns the model's query result.
     *
     * One shared instance; after initQueryCountContext, the count queries read its cancel flag to
     * decide whether the model is asked for a count at all.
     *
     * A single event instance is reused for every bind.
     *
	 * 列表绑定数据前的事件
     *
	 * One event instance is passed to every before-bind listener on every query, and queryAllData
	 * reads its cancel flag afterwards to decide whether to query at all.
     *
     * A single event object reused across binds; getGridDataByFilter tags it with a list event for
     * the duration of its bind, and queryRealCount reads its cancel flag.
     *
     * One event object reused by every call. Nothing in this class resets its cancel flag, so a
     * cancel set by a listener is still visible when getSummaryResults checks isCancel afterwards.
     */
    private final ListBeforeBindDataEvent beforeBindDataEvent = new ListBeforeBindDataEvent(this);
    // 是否表头排序
    /**
     * Copied into the ListModelContext each time initListModel runs.
     *
	 * 数据行是否可排序
     */
    private boolean isRowSort;

    /**
     * 查询列表数据的查询参数
     *
     * Carrier for getQueryResult: listModelData is an out parameter that receives the fetched row
     * map, and plainTextCols are appended to the model context's plain text columns.
     *
     * 查询时用到的一些参数
     *
     */
    static class QueryParam {
        /**
         * 保存构造查询参数过程中的额外数据
         *
         * Holds the list model data by reference so callees can replace the map; plainTextCols
         * starts as an empty list.
         */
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
     *
     * Together with isRowSort, decides whether the model context uses form header order.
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
                BillListConfig deseBillListConfig = SerializationUtils.fromJsonString(billlistConfigStr,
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
        Set<String> canNotReadFields = new HashSet<>(16);
        // The field permission lookup is skipped when nothing is left to show.
        if(!mulCurrencyFields.isEmpty()){
            canNotReadFields = getListCanNotReadFields();
        }
        for (MulCurrencyField mulCurrencyField : mulCurrencyFields) {
            FilterField filterField = FilterField.create((MainEntityType)this.getEntityType(), mulCurrencyField.getFieldName());
            if (filterField != null) {
                // 子单据体多币别合计，只在子单据体
                if (entryEntitySet.contains(filterField.getSrcFieldProp().getParent().getName())
                    && !canNotReadFields.contains(mulCurrencyField.getFieldName())) {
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
        FilterParameter generalFilter = generalFilterParameter();
        FilterParameter rowFilterParameter = new FilterParameter();
        if (StringUtils.isNotBlank(generalFilter.getOrderBy())) {
            rowFilterParameter.setOrderBy(generalFilter.getOrderBy());
        }

        // An empty field list and forExport false are passed, and no before-bind listeners are
        // fired here.
        return getQueryResult(new ArrayList(), selectedRows, false, rowFilterParameter, true, false);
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
        List<Object> nonEmptyEntryPrimaryKeyValues = new ArrayList<>();
        for (Object entryPrimaryKeyValue : entryPrimaryKeyValues) {
            if (entryPrimaryKeyValue == null || Objects.equals(entryPrimaryKeyValue, 0L)) {
                entryHaveNull = true;
            } else {
                nonEmptyEntryPrimaryKeyValues.add(entryPrimaryKeyValue);
            }
        }
        // The result is null when the array is empty or holds only null or 0 keys; callers must
        // handle a null filter.
        QFilter qFilter = null;
        if (!nonEmptyEntryPrimaryKeyValues.isEmpty()) {
            qFilter = new QFilter(fieldName, "IN", nonEmptyEntryPrimaryKeyValues);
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
        rearrangeAndExtendFlex();//列表查询前扩展维度需要拷贝到ListField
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

/*
 * Loads and shapes list data for a bill entity's grid through an IListModel and returns it as a
 * map the client renders. getData handles normal paging: it refreshes column layout, applies
 * header filters and sorting, sets up the model, checks filter permissions, runs a page query,
 * steps back when a page comes back empty, and fills in count, paging and sum-row entries.
 * getQueryResult reuses the same model to query only the selected rows, for export or for callers
 * that want the row map back. Both paths share the listCache counts and sums, the
 * clearPageRowCache flag and the cancel flag of beforeBindDataEvent.
 */

    /**
     * True means counts and sums come from the current query and are stored in listCache; false
     * means counts are read back from listCache and isgetrealcount is false.
     *
	 * 本地记录本次查询之前，清空了页面上的所有pk
     */
    private boolean clearPageRowCache;
    /**
     * With clearPageRowCache, chooses how getData picks a fallback page when the requested page is
     * empty.
     *
	 * 区分是否切换到了更大的分页行数
     */
    private boolean isChangeToBigPageRows;
    /**
     * When set, builds the header filter parameter whose select fields and permission results
     * getData uses; when null, getData falls back to the parser's own builder.
     *
     * Built by the header filter parser after a filter request, like builderSort after a sort
     * request.
     */
    private BiFunction<List<IListColumn>, Map<String, FilterField>, HeaderFilterParameter> builderHeaderQFilters;
    /**
     * Applied after header filters so sorting sees the same shown columns and flex filter fields.
     */
    private BiConsumer<List<IListColumn>, Map<String, FilterField>> builderSort;
    private BillListHeaderFilterParser billListHeaderFilterParser;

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
        this.rearrangeAndExtendFlex();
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
            rearrangeAndExtendFlex();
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
                    billListHeaderFilterParser.getBuilderHeaderQFilters().apply(showListColumns, getFlexFilterFields());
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
    private static void putLoading(List<String> sumFieldKeys, Map<String, Object> sumMap) {
        for (String sumFieldKey : sumFieldKeys) {
            sumMap.put(sumFieldKey, "<loading/>");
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

    List<Control> rearrangeAndExtendFlex() {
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
        map.put("visible", visible);
        map.put("lock", lock);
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
        map.put("visible", visible);
        props.add(map);
        Map<String, Object> data = new HashMap<>();
        data.put("longPressInvokeAction", props);
        this.clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", new Object[]{index, data});
    }

/*
 * Drives a bill list grid and sends its results to the client through clientViewProxy
 * control-method calls. It works out page offsets from the grid state and loads a page of list
 * rows, or all entry rows of one bill for a detail grid. It answers count queries (real count,
 * max-count check, bill count), caching each count in listCache before sending it. It also saves
 * the user's column and width settings. Plugins register listeners in the lists held here, which
 * fire in registration order. getDetailGridData leaves state behind on the control: it clears
 * those listeners and sets isIncludeParent and innerQFilter.
 */

    /**
     * Mutable holder handed to the listener-firing lambdas, so the cancel flag and count the
     * listeners set can be read back by the caller.
     *
     * 用于查询实例总数量的监听器返回结果
     *
     *
     * @Description 返回查询count的状态结果 <br/>
     */
    static class QueryCountListenerResult {

        /**
         * Filled by query-count listeners: setting cancel makes queryRealCount use dataCount
         * instead of querying the model.
         */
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
    	map.put("lock", lock);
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
		GridState entryState = getEntryState();
		if (entryState.getCurrentPageIndex() < 1) {
			entryState.setCurrentPageIndex(1);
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
    	Object convertedPkId = DbTypeConverter.safeConvert(getEntityType().getPrimaryKey().getDbType(),pkId);
        // try-with-resources closes the DataSet even if iteration throws.
        try(DataSet ds = ORM.create().queryDataSet(this.getClass().getName() + "_getEntryData",getEntityType().getName(),
                selectField,
                new QFilter[] { new QFilter(getEntityType().getPrimaryKey().getName(), "=", convertedPkId)})) {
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
        }
        packageDataListeners.add(innerPackageDataListener);
        // Stored on the control after the call, scoping it to this bill.
        innerQFilter = new QFilter(getEntityType().getPrimaryKey().getName(), "=", convertedPkId);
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
        int realLimit = entryState.getPageRows();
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
        QueryCountListenerResult countListenerResult = new QueryCountListenerResult();
        IListModel model = initQueryCountContext(countListenerResult, (t, f) -> fireQueryExceedMaxCountListener(t, f, timestamp));
        if (countListenerResult.isCancel()) {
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
		Map<String, Object> params = createGetRealCountParams(realcount, null);
		listCache.putDataCountImdediately(realcount);
		return params;
	}

	/**
	 * pagecount uses the count capped at the max return value while datacount keeps the raw count:
	 * max 10000, count 12500 and 20 page rows give pagecount 500 and datacount 12500.
	 */
	private Map<String, Object> createGetRealCountParams(int realcount, String timestamp) {
		GridState entryState = getEntryState();
		Map<String, Object> params = new HashMap<>();
		int maxReturnData = getMaxReturnData();
		params.put("pagecount", getPageCount(entryState, realcount > maxReturnData ? maxReturnData : realcount));
		params.put("datacount", realcount);
		if (timestamp != null) {
			params.put("timestamp", timestamp);
		}
		return params;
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
        QueryCountListenerResult countListenerResult = new QueryCountListenerResult();
        IListModel model = initQueryCountContext(countListenerResult, (t, q) -> fireQueryBillDataCountListener(t, q));
        if (countListenerResult.isCancel()) {
            return countListenerResult.getDataCount();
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
	private void fireQueryBillDataCountListener(IListModel model, QueryCountListenerResult countListenerResult) {
		QueryBillDataCountEvent queryBillDataCountEvent = new QueryBillDataCountEvent(model);
		for (QueryBillDataCountListener queryBillDataCountListener : queryBillDataCountListeners) {
		    queryBillDataCountListener.queryBillDataCount(queryBillDataCountEvent);
        }
        countListenerResult.setDataCount(queryBillDataCountEvent.getBillDataCount());
        countListenerResult.setCancel(queryBillDataCountEvent.isCancel());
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
        removeSeqColumns(listColumns);
		fireListFieldsControlEvent(listColumns);
		getView().getService(IUserService.class).setSetting(RequestContext.get().getCurrUserId(), settingKey, SerializationUtils.toJsonString(getBackListColumns(listColumns)));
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

    /**
     * One of the conditions that makes restoreSelectedRows clear the query-filter-changed flags.
     *
     * 是否滚动加载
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
        this.collectPluginColumns();
        Iterator iterator = this.beforeCreateListColumnsArgs.getListColumns().iterator();

        while(iterator.hasNext()) {
            IListColumn showListColumn = (IListColumn)iterator.next();
            if (showListColumn.getListFieldKey() != null && (StringUtils.isEmpty(showListColumn.getParentViewKey()) || parentViewKey.equalsIgnoreCase(showListColumn.getParentViewKey()))) {
                // Keys are compared after dots become underscores, e.g. column "org.name" matches
                // posted key "org_name". The first match wins.
                Iterator columnIterator = listColumns.iterator();

                while(columnIterator.hasNext()) {
                    Map<String, Object> map = (Map)columnIterator.next();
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
     * when none match, and stores the settings list as JSON per user under the column-setting key.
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

        IUserService userService = getView().getService(IUserService.class);
        // Long.parseLong throws if the request's user id is not numeric.
        userService.setSetting(Long.parseLong(RequestContext.get().getUserId()), getListColumnSettingKey(getListCache().getSchemeId()), SerializationUtils.toJsonString(getListFieldsControlColumns()));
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
			IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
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
                
                return jsonObject.get("copyId");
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
		BillListSelectedRowsParser selectedRowsParser = createBillListSelectedRowsParser();
		ListSelectedRowCollection allListSelectedRows = selectedRowsParser
				.getAllListSelectedRow(
						getListModel()
								.getQueryResult().getCollection());
		GridState entryState = this.getEntryState();
		// In scroll-load mode with 10000 page rows past the first segment, the cached rows of
		// earlier loads are appended to this load's rows.
		if (isPC1WPageRows(entryState)
				&& entryState.getScrollStart() != 0)
			allListSelectedRows.addAll(listCache.getCurrentListAllRowCollection());
		currentListAllRowCollection = null;
		// The merged collection replaces the cached one, so the next scroll segment builds on it.
		this.listCache.putCurrentListAllRowCollection(allListSelectedRows);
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
		this.restoreSelection(allListSelectedRows);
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
	    .intValue() == SCROLLPAGEROWS && !isMobile();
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
        IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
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
	 * 记录当前点击列的key
	 *
	 * 当前点击的字段标识
	 */
    private String clickFieldKey;

	/**
	 * All rows of the current page.
	 */
    ListSelectedRowCollection currentListAllRowCollection;

	/**
	 * 缓存本地选中的行.
	 *
	 * Set by getSelectedRows and setSelectedRowCollection, reset to null by clearSelection, and
	 * used as the row set of the click event in clearPageSelection.
	 */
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
		List<IListColumn> finalValidListColumns = billListColumnParser.getListGridViewColumns(new ArrayList<>(0));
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

	/**
	 * 缓存所有选中的行的字段.
	 *
	 * SelectedRows obtained from the passed in rows and the upstream specified conditions.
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
			List<String> userSummaryFields = getUserSummaryFields(setting);
			// 设计期 行汇总字段
			List<String> designerSummaryFields = designerSummaryFields();

			// 实际需要进行行汇总的字段
			List<String> sumByRowFields = new ArrayList<>(10);
			if (!userSummaryFields.isEmpty()) {
				for (String userSummaryField : userSummaryFields) {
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
				span.addLocaleTag("userSummaryFields", userSummaryFields);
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

		createBillListSelectedRowsParser().loadNotExistsSelectedRows();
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
			Set<String> canNotReadFields, int seq, SummaryResult summaryResult) {
		Map<String, Object> summaryResultMap = new HashMap<>(16);
		IDataEntityProperty findProperty = this.getEntityType().findProperty(summaryResult.getFieldName());
		summaryResultMap.put("key", summaryResult.getFieldName());
		if (canNotReadFields.contains(summaryResult.getFieldName())) {
			summaryResultMap.put("value", "******");
		} else {
			if (findProperty instanceof QtyProp) {
				summaryResult.getNumberPrecision().setStripTrailingZeros(true);
			}
			summaryResultMap.put("value", summaryResult.toString());
		}
		LocaleString fieldName = fieldMap.get(summaryResult.getFieldName());

		summaryResultMap.put("name", fieldName != null ? fieldName.getLocaleValue() : findProperty.getDisplayName().toString());
		summaryResultMap.put("seq", seq);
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
		if (rows > SCROLLPAGEROWS) {
			this.getView().showErrorNotification(ResManager.loadKDString("最大显示数据为10000，请确认。","BillList_9", "bos-form-core", new Object[0]));
			return;
		}
		AbstractGrid.GridState entryState = getEntryState();
		if (rows < SCROLLPAGEROWS) {
			resetScrollState(entryState);
		}
		// Compared before setPageRows overwrites the old size. For example, going from 20 to 50
		// rows gives true. The pager event gets the new size while the state still holds the old
		// one.
		isChangeToBigPageRows = rows > entryState.getPageRows();
		entryState.setCurrentPageIndex(1);
		this.firePagerClick(entryState.getCurrentPageIndex(), rows);
		entryState.setPageRows(rows);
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
		if (selectedRows.length > 0) {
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
	public void restoreSelection(ListSelectedRowCollection listSelectedRows) {
		// Clears the cached field rows. On a mobile list view, rows are restored in scroll-loading
		// mode, and the result becomes the current selection.
		selectedRows = null;
		boolean isRollLoading = this.getView() instanceof IMobileListView;
		selectedRowCollection = createBillListSelectedRowsParser().restoreSelection(listSelectedRows, isRollLoading);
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
		if (entryState.getPageRows() < SCROLLPAGEROWS) {
			return;
		}
		
		entryState.setScrollStart(0);
		entryState.setSelectPageAllRows(true);

		SelectPageAllRowsEvent selectPageAllRowsEvent = new SelectPageAllRowsEvent(this);
		for (SelectPageAllRowsListener selectPageAllRowsListener : selectPageAllRowsListeners) {
			selectPageAllRowsListener.selectPageAllRows(selectPageAllRowsEvent);
		}

		ListSelectedRowCollection listSelectedRowCollection = queryFullScrollPageRows(entryState);

		createBillListSelectedRowsParser().initSelectedRows(listSelectedRowCollection, getCurrentListAllRowCollection(), null);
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

		return querySelectedAllRowsBatchData(startLine, SCROLLPAGEROWS, entryState.isSelectAllRows());
	}

/*
 * Turns grid interactions on a bill list into cached row selections, click events and data
 * queries. Row keys from the client go through billListSelection into ListSelectedRowCollection
 * objects, and listCache records them. Each handler then fires listeners, refreshes the selection
 * with invokeSelectedRows and saves the page cache. Query methods share one path in the private
 * seven-argument queryAllData, which sets up the IListModel and keeps the last model in listModel.
 * Select-all mode is lazy: selectAllRows only sets grid flags, and the first later getSelectedRows
 * loads the matching rows and marks them as loaded.
 */

	/**
	 * <p>
	 * Cancels the selection of all rows of the current page.
	 * </p>
	 */
	public void clearPageSelection() {
		// Returns at once when the grid's page row count is below 10000, so nothing is cleared or
		// fired in that case.
		GridState entryState = getEntryState();
		if (entryState.getPageRows() < SCROLLPAGEROWS) {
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
		Set<String> keyStrings = new HashSet<String>(16);
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			keyStrings.add(isMergeRow ? listSelectedRow.getPrimaryKeyValue().toString() : listSelectedRow.keyString());
		}
		// Mobile list views load rows by scrolling, and the parser is told so through this flag.
		boolean isRollLoading = getView() instanceof IMobileListView;

		// The predicate keeps only cached rows whose key is not in keyStrings, so the rows
		// passed in are filtered out of the scrolled selection.
		createBillListSelectedRowsParser().cacheScrolledSelection(
				t -> !keyStrings.contains(isMergeRow ? t.getPrimaryKeyValue().toString() : t.keyString()), rowKeys,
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
		entryState.setScrollLimit(SCROLLLIMIT);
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
		rearrangeAndExtendFlex();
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
		listSelectedRowCollection.addAll(createBillListSelectedRowsParser()
				.getAllListSelectedRow(queryResult.getCollection()));
		return listSelectedRowCollection;
	}

	/**
	 * The selected row collection passed in through {@link #putSelectedRows(ListSelectedRowCollection)}.
	 */
	private ListSelectedRowCollection listShowParameterSelectedRowCollection = new ListSelectedRowCollection();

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
	 *
     * Defaults to multi-row mode until setMulti changes it.
	 */
	private boolean multi = true;
	
    private boolean isSumDataLoadOnFirst;
	/**
	 * Use cachedbillformid to store the billformid.
	 *
     * Memoised result of getCachedBillFormId; null means not yet resolved.
	 */
	String cachedBillFormId;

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

/*
 * BillList is a list grid for bill entities. It keeps its state in a ListCache and drives client
 * behaviour by firing its listener lists and pushing data or metadata through the client view
 * proxy. Client calls such as sorting, header filtering, switching views and refreshing change the
 * grid state or the cached filters, then call bindData(null, true) to query again. User list
 * options are resolved lazily from a bill form id that is computed once and memoised. postBack
 * merges page selections into the cache and saves the page cache on every round trip.
 */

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

                    IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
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
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.setEntryFieldValue(this, key, rowIndex, v);
    }
    
    @SdkInternal
    public void getRowData(int start, int limit) {
        // Scroll requests starting at row 10000 or later are dropped without a reply. Example:
        // start 9990 proceeds, start 10000 returns immediately.
        if (start >= SCROLLPAGEROWS) {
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

    private IListModel initQueryCountContext(QueryCountListenerResult countListenerResult,
        BiConsumer<IListModel, QueryCountListenerResult> triggerFunction) {
        // Reuses the current model (isCreateNewModel is false). The init callback rearranges
        // columns and then runs triggerFunction with the result holder, so listener outcomes land
        // in the object the caller reads. The list fields come from getListFields.
        return initSelectFields(t -> {
            rearrangeAndExtendFlex();
            triggerFunction.accept(t, countListenerResult);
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
        QueryCountListenerResult countListenerResult, String timestamp) {
        // 触发 queryExceedMaxCount 监听器
        QueryExceedMaxCountEvent queryExceedMaxCountEvent = new QueryExceedMaxCountEvent(this, model);
        for (QueryExceedMaxCountListener queryExceedMaxCountListener : queryExceedMaxCountListeners) {
            queryExceedMaxCountListener.queryExceedMaxCount(queryExceedMaxCountEvent);
        }
        // The cancel flag is always copied, but the exceed-max state is pushed only when a
        // listener cancelled. In that case the listener-provided count and the caller's timestamp
        // are passed to setExceedMaxCount; otherwise nothing else changes.
        countListenerResult.setCancel(queryExceedMaxCountEvent.isCancel());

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
        IListModel model = createListModel();
        // Create-provider listeners fire on the fresh model before the init callback, so the
        // callback sees any provider they install.
        fireCreateListDataProviderListeners(model);
        initListModel(initListModel, model);

        return model;
    }

    static {
        try {
            // Resolved once at class load. If the class or method cannot be found, the error is
            // logged and the field stays null.
            getUserFormatMethod = Class.forName("kd.bos.servicehelper.inte.InteServiceHelper")
                .getMethod("getUserFormat", Long.class);
        } catch (Exception e) {
            logger.error(e);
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
            rearrangeAndExtendFlex();
            childItems.addAll(collectChildItems(this));
            List<String> summaryFieldList = new ArrayList<>(Arrays.asList(summaryFields));
            // 从子控件中找出汇总字段，指定的汇总字段设为汇总
            for (Control control : childItems) {
                if (control instanceof DecimalListColumn) {
                    DecimalListColumn column = (DecimalListColumn)control;
                    if (summaryFieldList.contains(((IListColumn)control).getListFieldKey())) {
                        // The summary flag is set on the column control itself, so the column
                        // stays a summary column on later calls even when it is not named again.
                        column.setSummary(SummaryType.SUM.getValue());
                    }
                    // A summary column inside a hidden parent column group is left out of the
                    // totals.
                    if (column.getSummary() == SummaryType.SUM.getValue()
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
                List<Long> mainOrgIds = getSelectedMainOrgIds();
                // A main org id is set only when exactly one org is selected. With zero or two or
                // more selected it is null.
                model.getListModelContext()
                    .setMainOrgId(mainOrgIds.size() == 1 ? mainOrgIds.get(0) : null);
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
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        List<Object> list = new ArrayList<>();
        list.add(expandArray);
        list.add(foldArray);
        list.add(isOtherFold);
        clientViewProxy.invokeControlMethod(getKey(), "expandOrCloseRowDetail", new Object[] {list});
    }

    /**
     * 排序事件监听，可用于设置自定义排序
     *
     * @param listRowSortListener
     */
    public void addListRowSortListeners(Consumer<ListRowSortEvent> listRowSortListener) {
        // Registered consumers are kept in order and never removed.
        listRowSortListeners.add(listRowSortListener);
    }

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
        // The client is asked to deselect only when a selected row matched and the remaining
        // cached keys do not still hold its row key.
        if (rowKey != null && (pkRowKeys == null || !pkRowKeys.contains(rowKey))) {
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
    public void getPlainText(Integer row, String fieldKey, List<Object> pks, boolean isPlaintext) {
        ListPrivacyController listPrivacyController = new ListPrivacyController(this);
        listPrivacyController.getPlainText(row, fieldKey, pks, isPlaintext);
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

    private void removeSeqColumns(List<Map<String, Object>> listColumns) {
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
