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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.ListFieldsControlEvent;
import kd.bos.list.events.ListRowDetailShowEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Serves as its own close-callback and confirm-callback target and as a template control. Members
 * with property attributes are serialized metadata; the other fields are filled while the page
 * runs.
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

    /**
     * Entry entities picked for the detail grid. setInnerSelectEntryEntity appends at most one
     * entry per call and does no duplicate check, so calling it twice with the same key adds the
     * same entry twice.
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
    static Method InteServiceHelper_getUserFormat;
    /**
     * Created in setView and null before that, so any lazy getter or cache-writing setter called
     * earlier throws NullPointerException.
     */
    private ListCache listCache;
    /**
     * Created in setView with this control, then given the list fields and key fields already held
     * in ListCache.
     */
    BillListSelection billListSelection;
    private ColumnFilterEnumManager columnFilterEnumManager;
    private EntityType entityType;
    private IListModel listModel;
    ListUserOption listUserOption;
    private String bindEntityId;
    private QFilter mainOrgQFilter;
    private static final String HAS_FILTER = "hasFilter";
    private Consumer<PackageDataEvent> innerPackageDataListener;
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
        listCache = new ListCache((IPageCache) view.getService(IPageCache.class), getKey());
        billListSelection = new BillListSelection(this);
        billListSelection.setCachedListFields(listCache.getCachedListFields());
        billListSelection.setCachedListKeyFields(listCache.getCachedListKeyFields());
    }

    @SdkInternal
    protected ListCache getListCache() {
        return listCache;
    }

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
            Object visbileObject = listFieldsControlColumn.get(VISIBLE);
            Object listFieldKeyObject = listFieldsControlColumn.get(LIST_FIELD_KEY);
            if (visbileObject == null || listFieldKeyObject == null) {
                continue;
            }
            int visibleValue = Integer.parseInt(visbileObject.toString());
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
            QFilter qFilter = QFilter.of(filter, params);
            listFilter = qFilter.toSerializedString();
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
     */
    private final List<Consumer<ListRowDetailShowEvent>> listRowDetailShowListeners = new ArrayList<>();
}
