/*
 * Turns the filter values posted by a list's filter panel into query parameters on the shared
 * ControlContext, and handles the base-data picker that a filter column opens. The filter values
 * arrive as a map keyed by "fastfilter", "customfilter" or "schemefilter", each holding rows keyed
 * by "FieldName", "Value" and "Compare". parseFilterValues runs the full search: plugin
 * controllers adjust the rows, the context is built, search-click listeners react, default rows
 * are merged in, the context is built again, and after-search and switch-mode listeners are
 * notified. The container's items supply the filter columns, and the filter model turns rows into
 * FilterParameter objects.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.OrderByParameter;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.mcontrol.MobCommonBaseDataFilterColumn;
import kd.bos.filter.mcontrol.MobCommonDateFilterColumn;
import kd.bos.filter.mcontrol.MobCommonFilterColumn;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.MessageProxy;
import kd.bos.form.SimpleBaseData;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.control.events.SwitchModeEvent;
import kd.bos.form.control.events.SwitchModeListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.field.events.ModifyFilterValuesControllerEvent;
import kd.bos.list.ControlContext;
import kd.bos.list.IMobileListView;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListCache;
import kd.bos.list.ListFieldPermissionHelper;
import kd.bos.list.ViewCommonUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

import org.jetbrains.annotations.NotNull;

/**
 * describe: 处理多选过滤控件
 */
public class FilterControlHelper {

    /**
     * Keys of the filterValues map: fast-search rows travel alongside either the common (custom)
     * rows or the advanced scheme rows, and buildContext uses custom rows first.
     */
    private static final String FAST_FILTER = "fastfilter";
    private static final String CUSTOM_FILTER = "customfilter";
    private static final String SCHEME_FILTER = "schemefilter";

    /**
     * Source of every filter column this helper reads, and the view used for picker parameters and
     * client messages.
     */
    private Container container;
    private IFilterModel filterModel;
    private MainEntityType mainEntityType;
    private ControlContext context;
    private ListCache listCache = null;
    /**
     * Null when no ListCache was given, so every use below is guarded by a null check.
     */
    private ListFieldPermissionHelper fieldPermHelper;

    /* 通用过滤器中当前已选的行过滤器字段名 **/
    private String selectedCommomFilterFieldName = "";
    /* 通用过滤器中当前已选的行过滤器字段值 **/
    private List<Object> selectedCommomFilterFieldValues = new ArrayList<>();

    /**
     * Listeners run in parseFilterValues between the two context builds, so filter rows they
     * change are picked up by the second build.
     */
    private List<SearchClickListener> searchClickListeners = new ArrayList<>();
    private List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList<>();
    /**
     * When non-empty, its primary-key QFilter is appended to the final client query filter in
     * parseFilterValues.
     */
    private LinkQueryPkIdCollection linkQueryPkIdCollection = new LinkQueryPkIdCollection();

    /**
     * When preset, closeCallBackForBaseData sends these ids and values to the client instead of
     * loading names for the picked rows.
     */
    private SimpleBaseData simpleBaseData;

    /**
     * Extra rows passed with the scheme rows to the filter model when the scheme filter parameter
     * is built.
     */
    private List<Map<String, List<Object>>> andFilter;

    void setAndFilter(List<Map<String, List<Object>>> filter) {
        this.andFilter = filter;
    }
    
    SimpleBaseData getSimpleBaseData() {
        return simpleBaseData;
    }

    void setSimpleBaseData(SimpleBaseData simpleBaseData) {
        this.simpleBaseData = simpleBaseData;
    }

    private LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        return linkQueryPkIdCollection;
    }

    void setLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
        this.linkQueryPkIdCollection = linkQueryPkIdCollection;
    }

    /**
     * Notified last in parseFilterValues, with a SwitchModeEvent that carries the after-search
     * event.
     */
    private List<SwitchModeListener> switchModeListeners = new ArrayList<>();

    public void setSwitchModeListeners(List<SwitchModeListener> switchModeListeners) {
        this.switchModeListeners = switchModeListeners;
    }

    public void setSearchClickListeners(List<SearchClickListener> searchClickListeners) {
        this.searchClickListeners = searchClickListeners;
    }

    public void setAfterSearchClickListeners(List<AfterSearchClickListener> afterSearchClickListeners) {
        this.afterSearchClickListeners = afterSearchClickListeners;
    }

    protected String getSelectedCommomFilterFieldName() {
        return selectedCommomFilterFieldName;
    }

    protected List<Object> getSelectedCommomFilterFieldValues() {
        return selectedCommomFilterFieldValues;
    }

    /**
     * Handed to every FilterF7Helper built by createF7FormShowParameter.
     */
    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void setBeforeF7SelectListeners(List<BeforeFilterF7SelectListener> beforeF7SelectListeners) {
        this.beforeF7SelectListeners = beforeF7SelectListeners;
    }

    private IFilterModel getFilterModel() {
        return filterModel;
    }

    private MainEntityType getEntityType() {
        return mainEntityType;
    }

    private ControlContext getContext() {
        return context;
    }

    private ListCache getListCache() {
        return listCache;
    }

    /**
     * Only stores its arguments; the field-permission helper exists only when listCache is
     * non-null.
     */
    public FilterControlHelper(Container container, IFilterModel filterModel, MainEntityType mainEntityType,
        ControlContext context, ListCache listCache) {
        this.container = container;
        this.filterModel = filterModel;
        this.mainEntityType = mainEntityType;
        this.context = context;
        this.listCache = listCache;
        this.fieldPermHelper = listCache != null ? new ListFieldPermissionHelper(listCache) : null;
    }

    /**
     * container的成员，需要调用这个方法才能获取到items，对container的操作都是通过items获取的
     * 
     * @return items
     */
    private List<Control> getItems() {
        return container.getItems();
    }

    /**
     * Gathers top-level FilterColumn items plus the child columns of every FilterGridView and
     * FastSearchGridView, in container order, leaving out blacklisted fields.
     */
    private List<FilterColumn> getCommonFilterColumns() {
        List<FilterColumn> commonFilterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FilterColumn) {
                FilterColumn filterColumn = (FilterColumn)item;
                // 黑名单字段过滤不需要导入
                if (!filterColumn.isBlackField()) {
                    commonFilterColumns.add(filterColumn);
                }
            } else if (item instanceof FilterGridView || item instanceof FastSearchGridView) {
                for (Control childitem : ((AbstractFilterGridView)item).getFilterColumns()) {
                    FilterColumn filterColumn = (FilterColumn)childitem;
                    // 黑名单字段过滤不需要导入
                    if (!filterColumn.isBlackField()) {
                        commonFilterColumns.add(filterColumn);
                    }
                }
            }
        }
        return commonFilterColumns;
    }

    /**
     * Gives every common column the full field list of the model's filter object, which the later
     * parameter build needs.
     */
    private void setCommonFilterFields() {
        FilterObject filterObject = getFilterModel().getFilterObject();
        List<FilterColumn> allFilterColumns = getCommonFilterColumns();
        for (FilterColumn filterColumn : allFilterColumns) {
            filterColumn.addFilterFields(filterObject.getAllFilterFields());
        }
    }

    /**
     * Looks only at top-level FilterColumn items, not at columns inside grid views; returns the
     * first non-blacklisted match or null.
     */
    public FilterColumn getFilterColumn(String fieldName) {
        for (Control item : getItems()) {
            if (item instanceof FilterColumn) {
                FilterColumn filterColumn = (FilterColumn)item;
                // 黑名单字段不需要获取过滤控件
                if (filterColumn.isBlackField())
                    continue;
                if (fieldName.equals(filterColumn.getFilterFieldName())) {
                    return filterColumn;
                }
            }
        }
        return null;
    }

    /**
     * 高级查询面板有多个控件，但只能获取一个，需要根据控件类型来获取特定控件，然后获取该控件中的过滤字段
     * 
     * @param fieldName
     *            指定需要查找的字段
     * @param cls
     *            指定控件类
     * @return 该指定控件中该字段的过滤字段
     */
    FilterColumn getFilterColumn(String fieldName, Class<?> cls) {
        for (Control view : getItems()) {
            // The class test is exact, so a subclass of cls does not match; the first matching
            // column across such views wins.
            if (view instanceof IFilterGridView && (view.getClass() == cls)) {
                for (FilterColumn filterColumn : ((IFilterGridView)view).getFilterColumns()) {
                    if (filterColumn.isBlackField())
                        continue;
                    if (fieldName.equals(filterColumn.getFilterFieldName())) {
                        return filterColumn;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 初始化依赖字段
     */
    void setDependFieldMap(Class<?> cls) {
        // Every item whose class is exactly cls rebuilds its dependency map.
        for (Control view : getItems()) {
            if (view instanceof AbstractFilterGridView && (view.getClass() == cls)) {
                ((AbstractFilterGridView)view).setDependFieldMap();
            }
        }
    }

    /**
     * Expands each posted row through its column, since one row can become several rows of the
     * same field in different groups; rows with no top-level column are dropped.
     */
    private List<Map<String, List<Object>>> splitColumns(List<Map<String, List<Object>>> filterValues) {
        List<Map<String, List<Object>>> splitFilterValues = new ArrayList<>();
        FilterObject filterObject = getFilterModel().getFilterObject();
        for (Map<String, List<Object>> value : filterValues) {
            // Each row must have a non-empty "FieldName" list, otherwise this throws; its first
            // element is the field name.
            String fieldName = value.get("FieldName").get(0).toString();
            // 关联字段的值为 同字段，不同组的值
            FilterColumn filterColumn = getFilterColumn(fieldName);
            if (filterColumn == null) {
                continue;
            }
            filterColumn.setEntityType(getEntityType());
            // The column needs the entity type before it can split the row.
            splitFilterValues.addAll(filterColumn.getFilterValues(value));
            filterColumn.addFilterFields(filterObject.getAllFilterFields());
        }
        return splitFilterValues;
    }

    /**
     * Common-filter build used by the public buildContext: no fast rows are passed, so no fast
     * filter parameter is set here.
     */
    private FilterParameter buildCommonFilter(List<Map<String, List<Object>>> filter) {
        setCommonFilterFields();
        // The field lists must be set before the model builds the parameter from the split rows.
        FilterParameter commonFilterParameter = getFilterModel().getCommonFilterParameter(splitColumns(filter));
        initContextFilterParameter(new ArrayList<>(0), getCommonFilterColumns(), commonFilterParameter);
        return commonFilterParameter;
    }

    /**
     * Builds the context from the custom rows only; scheme and fast rows are ignored in this path,
     * and the client parameter ends up null when there are no custom rows.
     */
    public void buildContext(Map<String, List<Map<String, List<Object>>>> filterValues) {
        if (fieldPermHelper != null) {
            // Clears the main-org ids kept from a previous search before new ones are worked out.
            fieldPermHelper.clearFilterMainOrgIds();
        }

        FilterParameter filterParameter = null;

        if (filterValues.containsKey(CUSTOM_FILTER)) {
            filterParameter = buildCommonFilter(filterValues.get(CUSTOM_FILTER));
        }

        // Overwrites whatever initContextFilterParameter stored, with the same object or with
        // null.
        getContext().setClientQueryFilterParameter(filterParameter);
        getContext().setContainMainOrg(getFilterModel().isContainMainOrg());
        getContext().setMainOrgNoLimit(getFilterModel().isMainOrgNoLimit());
        getContext().setContainBillStatus(getFilterModel().isContainBillStatus());
        getContext().setContainUsedStatus(getFilterModel().isContainUsedStatus());

        // Reads the JVM system property, which defaults to false, so the permission check on main
        // orgs is off unless it is switched on.
        boolean isNeedCheckMainOrgs =
            Boolean.parseBoolean(System.getProperty("bos.filter.isNeedCheckMainOrgs", "false"));

        setSelectedMainOrgIds(isNeedCheckMainOrgs);

    }

    /** 普通过滤器增加一行过滤字段 **/
    public static void createBlankProp(FilterColumn filterColumn) {
        filterColumn.createBlankProp();
    }

    /**
     * Collects non-blacklisted child columns of SchemeFilterView and FastSearchGridView items, so
     * fast-search columns appear in both this list and the common list.
     */
    private List<FilterColumn> getSchemeFilterColumns() {
        List<FilterColumn> schemeFilterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof SchemeFilterView || item instanceof FastSearchGridView) {
                for (Control childitem : ((AbstractFilterGridView)item).getFilterColumns()) {
                    FilterColumn filterColumn = (FilterColumn)childitem;
                    // 黑名单字段过滤不需要导入
                    if (!filterColumn.isBlackField()) {
                        schemeFilterColumns.add(filterColumn);
                    }
                }
            }
        }
        return schemeFilterColumns;
    }

    private void setSchemeFilterFields() {
        FilterObject filterObject = getFilterModel().getFilterObject();
        List<FilterColumn> allFilterColumns = getSchemeFilterColumns();
        for (FilterColumn filterColumn : allFilterColumns) {
            filterColumn.addFilterFields(filterObject.getAllFilterFields());
        }
    }

    /**
     * Sets the scheme columns' field lists first, then hands the model's scheme parameter, built
     * from the scheme rows and andFilter, to the shared context setup.
     */
    void buildSchemeFilter(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter) {
        setSchemeFilterFields();
        initContextFilterParameter(fastFilter, getSchemeFilterColumns(),
            filterModel.getSchemeFilterParameter(filter, andFilter));
    }

    /**
     * Captions of must-input scheme fields that had no value; every initContextFilterParameter
     * call appends, and nothing in this class empties the list.
     */
    private List<String> cannotEmptyNames = new ArrayList<>(10);

    List<String> getCannotEmptyNames() {
        return cannotEmptyNames;
    }

    /**
     * Stores the client (and, when given, fast) filter parameters on the context together with a
     * select-field to caption map, and records must-input fields that are missing.
     */
    private void initContextFilterParameter(List<Map<String, List<Object>>> fastFilter,
        List<FilterColumn> filterColumns, FilterParameter filterParameter) {

        Map<String, String> selectFieldsCaptionMap = new HashMap<>(16);

        List<String> filterColumnsMustInputs = initFilterColumnsMustInputs(filterColumns);
        // 构建字段和字段标题的对应关系，处理必录和过滤字段展示
        Map<String, String> filterColumnsCaptionMap = initFilterColumnsCaptionMap(filterColumns);
        // 将高级查询中的快速过滤条件也添加到selectFields
        if (fastFilter != null && !fastFilter.isEmpty()) {
            // Fast-row captions go in first; a later put for the same select field from the main
            // parameter overwrites them.
            FilterParameter fastFilterParameter = filterModel.getFastFilterParameter(fastFilter);
            initSelectFieldsMap(fastFilterParameter, selectFieldsCaptionMap, filterColumnsCaptionMap);
            getContext().setFastQueryFilterParameter(fastFilterParameter);
        }
        // 为了防止添加过滤字段的标题时，数据中没有对应的字段，这里需要根据转换字段来添加标题
        initSelectFieldsMap(filterParameter, selectFieldsCaptionMap, filterColumnsCaptionMap);
        // Must-input names are compared with pre-conversion names: if the select field "f1" maps
        // to "org", the list holds "org", and a must-input "status" not in the list adds its
        // caption or, lacking one, "status".
        List<String> originalSelectFieldList = getOriginalSelectFieldList(filterParameter);
        for (String filterColumnsMustInput : filterColumnsMustInputs) {
            if (!originalSelectFieldList.contains(filterColumnsMustInput)) {
                String name = filterColumnsCaptionMap.get(filterColumnsMustInput);
                if (name != null) {
                    cannotEmptyNames.add(name);
                } else {
                    cannotEmptyNames.add(filterColumnsMustInput);
                }
            }
        }

        getContext().setClientQueryFilterParameter(filterParameter);
        getContext().setSelectFieldsCaptionMap(selectFieldsCaptionMap);
    }

    /**
     * Only SchemeFilterColumn can be must-input, so common-column lists always give an empty
     * result.
     */
    private static List<String> initFilterColumnsMustInputs(List<FilterColumn> filterColumns) {
        List<String> filterColumnsMustInputs = new ArrayList<>(10);
        for (FilterColumn filterColumn : filterColumns) {
            if (filterColumn instanceof SchemeFilterColumn) {
                if (((SchemeFilterColumn)filterColumn).isMustInput()) {
                    filterColumnsMustInputs.add(filterColumn.getFilterFieldName());
                }
            }
        }
        return filterColumnsMustInputs;
    }

    /**
     * Keys are filter field names, but a column is included only when both its plain field name
     * and its caption are non-null; the caption is stored as its string form.
     */
    @NotNull
    private static Map<String, String> initFilterColumnsCaptionMap(List<FilterColumn> filterColumns) {
        Map<String, String> filterColumnsCaptionMap = new HashMap<>(16);
        for (FilterColumn filterColumn : filterColumns) {
            if (filterColumn.getFieldName() != null && filterColumn.getCaption() != null) {
                filterColumnsCaptionMap.put(filterColumn.getFilterFieldName(), filterColumn.getCaption().toString());
            }
        }
        return filterColumnsCaptionMap;
    }

    /**
     * For each select field, the caption is looked up under its converted field when the parameter
     * maps one, otherwise under the field itself; blank captions are skipped.
     */
    private static void initSelectFieldsMap(FilterParameter filterParameter,
        Map<String, String> selectFieldsCaptionMap, Map<String, String> filterColumnsCaptionMap) {
        for (String selectField : filterParameter.getSelectFields()) {
            String convertField = filterParameter.getConvertFieldsMap().get(selectField);
            if (convertField != null) {
                String caption = filterColumnsCaptionMap.get(convertField);
                if (StringUtils.isNotBlank(caption)) {
                    selectFieldsCaptionMap.put(selectField, caption);
                }
            } else {
                String caption = filterColumnsCaptionMap.get(selectField);
                if (StringUtils.isNotBlank(caption)) {
                    selectFieldsCaptionMap.put(selectField, caption);
                }
            }
        }
    }

    /**
     * 将过滤的值缓存到ListCache中
     */
    private void setSelectedValues(Map<String, Object> selectedValues) {
        getListCache().setSelectedValues(selectedValues);
    }

    /**
     * Full common-filter build for FilterContainer: split rows through the FilterGridView columns,
     * build the parameter with fast rows, then cache the model's selected values.
     */
    private void buildCommonFilter(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter) {
        setCommonFilterFields();
        // Scheme columns also need field lists when a row carries a comparison, since comparison
        // handling uses the scheme field lists.
        if (ViewCommonUtil.checkCompare(filter)) {/* 如果存在关系表达式，则设置高级查询的过滤字段的关系表达式 **/
            setSchemeFilterFields();
        }
        List<Map<String, List<Object>>> splitFilterValues = splitColumnsForFilterGridView(filter);
        initContextFilterParameter(fastFilter, getCommonFilterColumns(),
            filterModel.getCommonFilterParameter(splitFilterValues));

        // Requires a non-null ListCache, because setSelectedValues writes to it directly.
        setSelectedValues(filterModel.getSelectedValues());
    }

    /** 对于过滤控件中FilterGridView的FilterColumnItem 还需要转换FilterColumn **/
    protected List<Map<String, List<Object>>> splitColumnsForFilterGridView(
        List<Map<String, List<Object>>> filterValues) {
        List<Map<String, List<Object>>> splitFilterValues = new ArrayList<>();
        FilterObject filterObject = getFilterModel().getFilterObject();
        for (Map<String, List<Object>> value : filterValues) {
            String fieldName = value.get("FieldName").get(0).toString();
            // 关联字段的值为 同字段，不同组的值
            FilterColumn filterColumn = getFilterColumn(fieldName, FilterGridView.class);
            if (filterColumn == null) {
                continue;
            }
            filterColumn.setEntityType(getEntityType());
            splitFilterValues.addAll(filterColumn.getFilterValues(value));
            filterColumn.addFilterFields(filterObject.getAllFilterFields());
        }
        return splitFilterValues;
    }

    /**
     * Custom rows take precedence; scheme rows are built only when no "customfilter" key is
     * present, and fast rows are passed along with whichever one is used.
     */
    protected void buildContext(Map<String, List<Map<String, List<Object>>>> filterValues,
        boolean isNeedCheckMainOrgs) {
        if (fieldPermHelper != null) {
            fieldPermHelper.clearFilterMainOrgIds();
        }

        if (filterValues.containsKey(CUSTOM_FILTER)) {
            buildCommonFilter(filterValues.get(FAST_FILTER), filterValues.get(CUSTOM_FILTER));
        } else if (filterValues.containsKey(SCHEME_FILTER)) {
            buildSchemeFilter(filterValues.get(FAST_FILTER), filterValues.get(SCHEME_FILTER));
        }

        getContext().setContainMainOrg(getFilterModel().isContainMainOrg());
        getContext().setMainOrgNoLimit(getFilterModel().isMainOrgNoLimit());
        getContext().setContainBillStatus(getFilterModel().isContainBillStatus());
        getContext().setContainUsedStatus(getFilterModel().isContainUsedStatus());

        // The permitted main-org ids go to the context, the field-permission helper and, when the
        // container is a FilterContainer, back to the container.
        List<Long> hasRightMainOrgIds = setSelectedMainOrgIds(isNeedCheckMainOrgs);
        if (fieldPermHelper != null) {
            fieldPermHelper.updateFilterMainOrgIds(hasRightMainOrgIds, filterValues.get(SCHEME_FILTER),
                getEntityType());
        }
        if (container instanceof FilterContainer) {
            ((FilterContainer)container).setSelectedMainOrgIds(hasRightMainOrgIds);
        }
    }

    /**
     * Starts from the model's selected main orgs; with checking on and a non-empty list, it keeps
     * only orgs the current user holds permission for, for this app and entity.
     */
    private List<Long> setSelectedMainOrgIds(boolean isNeedCheckMainOrgs) {
        // 过滤过的组织
        List<Long> buildAfterMainOrgs = getFilterModel().getSelectedMainOrgIds();

        List<Long> hasRightMainOrgIds = new ArrayList<>();
        // An empty selection skips the permission call entirely and yields an empty list.
        if (isNeedCheckMainOrgs && !buildAfterMainOrgs.isEmpty()) {
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            long userId = Long.parseLong(RequestContext.get().getUserId());

            HasPermDimObjResult hasPermDimObjResult = permissionService.getHasPermDimObjs(userId,
                container.getView().getFormShowParameter().getAppId(), getEntityType().getName(), "47150e89000000ac");

            // With full permission nothing is removed; otherwise, for selected [1, 2, 3] and
            // permitted [2, 3, 5], removeIf leaves [2, 3].
            if (!hasPermDimObjResult.hasAllDimObjPerm()) {
                List<Long> permDimObjIds = hasPermDimObjResult.getHasPermDimObjs();
                // removeIf works on the very list the filter model returned.
                buildAfterMainOrgs.removeIf(dim -> !permDimObjIds.contains(dim));
            }
            hasRightMainOrgIds.addAll(buildAfterMainOrgs);
        } else {
            hasRightMainOrgIds.addAll(buildAfterMainOrgs);
        }
        getContext().setSelectedMainOrgIds(hasRightMainOrgIds);

        return hasRightMainOrgIds;
    }

    /**
     * Climbs the parent chain from the given type until a MainEntityType is found, returning null
     * once the chain runs out.
     */
    private MainEntityType getBaseDataMainEntityType(IDataEntityType dataEntityType) {
        if (dataEntityType instanceof MainEntityType) {
            return (MainEntityType)dataEntityType;
        }
        if (dataEntityType != null) {
            return getBaseDataMainEntityType(dataEntityType.getParent());
        }
        return null;
    }

    /**
     * Builds the base-data picker parameters for one filter column, and throws KDBizException when
     * the column or its filter field is missing.
     */
    public FilterF7Helper createF7FormShowParameter(String fieldName, String clientMethodName,
        FilterColumn filterColumn, String entityId) {
        if (filterColumn == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist, getEntityType().getName(),
                String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core",
                    new Object[0]), fieldName, "FIELDNOTEXISTS000009"));

        }

        BasedataEntityType basedataEntityType = null;
        List<QFilter> qfilters = new ArrayList<>();
        String refPropKey = null;
        // Falls back to the passed entity id only when the column has no entity type; otherwise
        // the base-data entity's name replaces it.
        String refEntityId = entityId;
        String caption = null;
        // Never changed here, so every helper built by this method is single-select.
        boolean isMulti = false;
        filterColumn.setEntityType(getEntityType());
        filterColumn.setView(container.getView());
        IBasedataField basedataProp = null;
        if (filterColumn.getEntityType() != null) {
            FilterField filterField = filterColumn.getFilterField();
            if (filterField == null) {
                throw new KDBizException(BosErrorCode.fieldNotExist, getEntityType().getName(),
                    String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core",
                        new Object[0]), fieldName, "FIELDNOTEXISTS000010"));
            }
            // The column's latest parent is cast to IBasedataField; its base-data type supplies
            // the picker entity, the column filters and the org-permission filter.
            basedataProp = (IBasedataField)filterColumn.getLatestParent();
            basedataEntityType = filterColumn.getBaseDataEntityType(basedataProp);
            refEntityId = basedataEntityType.getName();
            qfilters = filterColumn.getFilter0(basedataProp);
            filterColumn.addOrgPermFilterIfNoDepends(qfilters, basedataProp);
            refPropKey = filterColumn.getFilterField().getRefPropKey();
            if (basedataProp instanceof AssistantProp) {
                AssistantProp assistantProp = (AssistantProp)basedataProp;
                String groupId = assistantProp.getAsstTypeId();
                caption = getAssistantDataGroupName(groupId);
            }
        }

        // Only assistant-data properties give a caption, namely their group name.
        FilterF7Helper filterF7Helper = new FilterF7Helper(refEntityId, fieldName, isMulti, refPropKey, clientMethodName);
        // The owning bill type is found by walking up from the property's parent, and the main-org
        // flag comes from the column.
        if (basedataProp != null) {
            MainEntityType billEntityType = getBaseDataMainEntityType(((IDataEntityProperty)basedataProp).getParent());
            if (billEntityType != null) {
                filterF7Helper.setEntityTypeId(billEntityType.getName());
            }
            filterF7Helper.setMainOrg(filterColumn.isMainOrgProp((IDataEntityProperty)basedataProp));
        }
        filterF7Helper.setCurrentBillEntityTypeId(getEntityType().getName());
        filterF7Helper.setOrgFieldName(filterColumn.getFieldName());
        filterF7Helper.setAppId(container.getView().getFormShowParameter().getAppId());
        filterF7Helper.setCheckRightAppId(container.getView().getFormShowParameter().getCheckRightAppId());
        filterF7Helper.setFilterColumn(filterColumn);
        filterF7Helper.setBasedataProp(basedataProp);
        filterF7Helper.setBasedataEntityType(basedataEntityType);
        // Only common filter columns carry plugin-supplied initial QFilters.
        if (filterColumn instanceof CommonFilterColumn) {
            filterF7Helper.setCommonFilterInitFilters(
                ((CommonFilterColumn)filterColumn).getPluginInitQFilters());
        }
        filterF7Helper.setBeforeF7SelectListeners(beforeF7SelectListeners);
        filterF7Helper.setQfilters(qfilters);
        if (StringUtils.isNotBlank(caption)) {
            filterF7Helper.setCaption(caption);
        }

        return filterF7Helper;
    }

    /**
     * Returns the localized default title unless the group id is non-null and a group row with a
     * name is found in the cache.
     */
    private String getAssistantDataGroupName(String groupId) {
        String name = ResManager.loadKDString("辅助资料详情", "FilterContainer_3", "bos-form-core", new Object[0]);
        if (groupId != null) {
            // 需要读取name字段，不需要去读取数据库
            Set<String> selectFields = new HashSet<>(2);
            selectFields.add("id");
            selectFields.add("name");
            // Only id and name are loaded, through a sub-type of the assistant data group entity
            // read from the cache.
            DynamicObjectType dt =
                EntityMetadataCache.getSubDataEntityType("bos_assistantdatagroup", selectFields);
            Map<Object, DynamicObject> groupObjs =
                BusinessDataReader.loadFromCache(new Object[] {Long.parseLong(groupId)}, dt);
            // Only the first cached entry is used, since exactly one id was asked for.
            if (groupObjs != null && !groupObjs.isEmpty()) {
                DynamicObject groupObj = groupObjs.entrySet().iterator().next().getValue();
                ILocaleString localeName = groupObj.getLocaleString("name");
                name = localeName != null ? localeName.getLocaleValue() : name;
            }
        }
        return name;
    }

    // 获取基础资料实体类型
    public static BasedataEntityType getBasedataEntityType(FilterF7Helper filterF7Helper) {
        // Uses the column and base-data field already stored on the helper by
        // createF7FormShowParameter.
        return filterF7Helper.getFilterColumn().getBaseDataEntityType(filterF7Helper.getBasedataField());
    }

    /**
     * Handles a picker close: actionIds holds the base-data entity id at 0, client type at 1, row
     * index at 2, field key at 3, field name at 4 and client method at 6; index 5 is not read.
     */
    public void closeCallBackForBaseData(ClosedCallBackEvent e, String[] actionIds) {
        // Cancelled or non-list return data leaves the client untouched.
        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        // Both numbers are parsed with Integer.parseInt, so non-numeric parts throw
        // NumberFormatException.
        int clientType = Integer.parseInt(actionIds[1]);
        int rowIndex = Integer.parseInt(actionIds[2]);
        String fieldKey = actionIds[3];
        String fieldName = actionIds[4];
        String clientMethodName = actionIds[6];
        ListSelectedRowCollection rows = (ListSelectedRowCollection)e.getReturnData();
        List<Object> selectedIds = new ArrayList<>();
        // 如果选单据了，所以要记录值在SearchClick那里不能get不到
        if (rows != null) {
            for (ListSelectedRow listSelectedRow : rows) {
                selectedIds.add(listSelectedRow.getPrimaryKeyValue().toString());
            }
            // A clear request sends empty id and value lists for the field and stops.
            if (rows.isClearFlag()) {
                MessageProxy.sendBaseDataSetValueAction(
                    this.container.getKey(), fieldName,
                    this.container.getView(), clientType, rowIndex,
                    clientMethodName, new ArrayList<>(),
                    new ArrayList<>());
                return;
            }
            BasedataEntityType basedataEntityType = (BasedataEntityType)EntityMetadataCache.getDataEntityType(
                actionIds[0]);
            // For setCommonF7Value the field name and picked ids are kept so that later readers
            // can fetch them through the getters, and mobile views get their own message.
            if ("setCommonF7Value".equals(clientMethodName)) {
                // 兼容移动端老的单据式行过滤器读取F7返回值时，无法直接根据字段名获取过滤控件，先记录字段名和字段值
                selectedCommomFilterFieldName = fieldName;
                selectedCommomFilterFieldValues = selectedIds;

                if (e.getView() instanceof IMobileListView) {
                    /* 移动端老的单据式行过滤器读取F7返回值方法 **/
                    MessageProxy.sendBaseDataSetValueActionForMob(
                        this.container.getKey(), fieldKey, fieldName, basedataEntityType, rows,
                        this.container.getView(), clientType, rowIndex, clientMethodName, getEntityType());
                } else {
                    MessageProxy.sendBaseDataSetValueAction(
                        this.container.getKey(), fieldKey, fieldName, basedataEntityType, rows,
                        this.container.getView(), clientType, rowIndex, clientMethodName, getEntityType());
                }
            } else {
                // A preset simpleBaseData wins; otherwise names are loaded for the picked rows
                // before sending ids and values.
                SimpleBaseData simpleBaseData = this.simpleBaseData;
                if (simpleBaseData == null) {
                    simpleBaseData = SimpleBaseData.loadSimpleBaseDataWithPkToName(basedataEntityType, rows,
                        fieldKey, getEntityType(), fieldName);
                }
                MessageProxy.sendBaseDataSetValueAction(
                    this.container.getKey(), fieldName, this.container.getView(), clientType,
                    rowIndex, clientMethodName,
                    simpleBaseData.getIds(), simpleBaseData.getValues());
            }
        }
    }

    /**
     * The last custom row counts as the row being edited: with three rows it returns the one at
     * index 2; no rows or no key gives null.
     */
    private Map<String, List<Object>> getCurrentCommonFilter(Map<String, List<Map<String, List<Object>>>> filterValues) {
        if (filterValues == null) {
            return null;
        }
        List<Map<String, List<Object>>> filter = filterValues.get(CUSTOM_FILTER);
        Map<String, List<Object>> currentCommonFilter = null;
        if (filter != null && !filter.isEmpty()) {
            currentCommonFilter = filter.get(filter.size() - 1);
        }
        return currentCommonFilter;
    }

    /**
     * Runs a search using the FilterGridView's shown columns, optionally narrowed by the given
     * function, with no sort rows.
     */
    void parseFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues, String entryEntity,
        Function<List<FilterColumn>, List<FilterColumn>> filterColumnFilterFunction) {
        List<FilterColumn> commonFilterColumns = getShowFilterColumns(container);
        parseFilterValues(filterValues, new ArrayList<>(), entryEntity,
            filterColumnFilterFunction != null ? filterColumnFilterFunction.apply(commonFilterColumns)
                                               : commonFilterColumns);
    }

    /**
     * Collects plain field names of the shown columns; duplicates collapse in the set.
     */
    public static Set<String> getShowFilterColumnsKeys(Container container) {
        List<FilterColumn> showFilterColumns = getShowFilterColumns(container);
        Set<String> showFilterColumnsKeys = new HashSet<>(showFilterColumns.size());
        for (FilterColumn showFilterColumn : showFilterColumns) {
            showFilterColumnsKeys.add(showFilterColumn.getFieldName());
        }
        return showFilterColumnsKeys;
    }

    /**
     * Only FilterGridView items count, and if there are several, the last one's columns are
     * returned; none gives an empty list.
     */
    private static List<FilterColumn> getShowFilterColumns(Container container) {
        List<FilterColumn> commonFilterColumns = new ArrayList<>();
        for (Control item : container.getItems()) {
            if (item instanceof FilterGridView) {
                FilterGridView filterGridView = (FilterGridView)item;
                // Switching the container's filter mode to this grid view is a side effect of
                // reading the columns.
                if (container instanceof FilterContainer) {
                    ((FilterContainer)container).setFilterMode(item);
                }
                commonFilterColumns = filterGridView.getShowFilterColumns(false);
            }
        }
        return commonFilterColumns;
    }

    /**
     * Lets base-data controllers rewrite custom and scheme rows before any parameters are built;
     * each list is handled only when present and non-empty.
     */
    void beforeParseFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues) {
        List<Map<String, List<Object>>> customFilterList = filterValues.get(CUSTOM_FILTER);
        List<Map<String, List<Object>>> schemeFilterList = filterValues.get(SCHEME_FILTER);

        if (customFilterList != null && customFilterList.size() > 0) {
            List<FilterColumn> allFilterColumns = getCommonFilterColumns();
            modifyFilterValues(customFilterList, allFilterColumns, CUSTOM_FILTER);
        }

        if (schemeFilterList != null && schemeFilterList.size() > 0) {
            List<FilterColumn> allFilterColumns = getSchemeFilterColumns();
            modifyFilterValues(schemeFilterList, allFilterColumns, SCHEME_FILTER);
        }
    }

    /**
     * Maps field names to filter fields and to real base-data types, keeping the first column on
     * duplicate names, then fires one event carrying the rows to every distinct controller.
     */
    private void modifyFilterValues(List<Map<String, List<Object>>> customFilterList,
        List<FilterColumn> allFilterColumns, String filterType) {
        // field => FilterField
        Map<String, FilterField> filterColumnMap =
            allFilterColumns.stream().filter(f -> f.getFilterField() != null).collect(Collectors.toMap(
                f -> f.getFilterField().getFieldName(), FilterColumn::getFilterField, (v1, v2) -> v1));

        // 拿到所有的基础资料
        Map<String, BasedataEntityType> basedataEntityTypeMap = allFilterColumns.stream()
            .filter(f -> f.getFilterField() != null)
            .filter(f -> !(f.getLatestParent() instanceof JoinProperty) && f.getRealBasedataEntityType() != null)
            .collect(Collectors.toMap(f -> f.getFilterField().getFieldName(), FilterColumn::getRealBasedataEntityType,
                (v1, v2) -> v1));

        // 基础资料类进行拦截处理控件
        List<IBasedataController> controllers = new ArrayList<>(16);
        // Class names already seen, so a controller class shared by several fields is created into
        // the list only once.
        Set<String> addedControllers = new HashSet<>(16);

        // Rows whose field is not a non-join base-data field are skipped.
        for (Map<String, List<Object>> filterValuesMap : customFilterList) {
            String fieldName = filterValuesMap.get("FieldName").get(0).toString();
            BasedataEntityType basedataEntityType = basedataEntityTypeMap.get(fieldName);
            if (basedataEntityType == null) {
                continue;
            }
            List<IBasedataController> controllerList =
                BasedataHelper.createPlugin(basedataEntityType.getBasedataControllersProp());
            controllerList.forEach(controller -> {
                if (addedControllers.add(controller.getClass().getName())) {
                    controllers.add(controller);
                }
            });
        }
        // Controllers receive the list itself, so their changes reach the later context build.
        ModifyFilterValuesControllerEvent evt =
            new ModifyFilterValuesControllerEvent(this, customFilterList, filterColumnMap, filterType);
        for (IBasedataController controller : controllers) {
            controller.modifyFilterValues(evt);
        }

    }

    /**
     * Public entry that uses every non-blacklisted common column as the source of defaults.
     */
    public void parseFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues,
        List<Map<String, List<Object>>> sortFilter, String entryEntity) {
        parseFilterValues(filterValues, sortFilter, entryEntity, getCommonFilterColumns());
    }

    /**
     * Order matters: listeners see a context built from the posted rows, and the second build
     * picks up their changes and the merged defaults.
     */
    private void parseFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues,
        List<Map<String, List<Object>>> sortFilter, String entryEntity, List<FilterColumn> commonFilterColumns) {
        beforeParseFilterValues(filterValues);
        // First build, so that search-click listeners get a client parameter and fast QFilters to
        // inspect.
        doBuildContext(filterValues);
        // The row being edited steers which dependent columns get their values reloaded when
        // defaults are merged.
        Map<String, List<Object>> currentCommonFilter = getCurrentCommonFilter(filterValues);
        // 查询之前的查询事件
        SearchClickEvent evt = new SearchClickEvent(container, filterValues, entryEntity, getFilterModel(),
            getContext().getClientQueryFilterParameter(), currentCommonFilter,
            getContext().getFastQueryFilterParameter().getQFilters());
        // 设置默认的过滤器
        evt.setDefaultCommonFilters(
            AbstractFilterGridView.getDefaultFilterValuesWithVirtural(commonFilterColumns, getEntityType()));

        // Listeners may change filterValues or the model before the rebuild.
        for (SearchClickListener searchClickListener : searchClickListeners) {
            searchClickListener.click(evt);
        }
        // Replaces the custom rows with client rows plus default rows for fields the client did
        // not send.
        collectCommonFilterValues(filterValues, commonFilterColumns, currentCommonFilter);
        // Rebuilt here so that listener changes and merged defaults land in the final client
        // parameter.
        doBuildContext(filterValues);
        // The link-query filter and the order-by are added after the rebuild, since the rebuild
        // replaces the client parameter.
        if (!getLinkQueryPkIdCollection().isEmpty()) {
            getContext().getClientQueryFilterParameter().getQFilters().add(getLinkQueryPkIdCollection().toQFilter());
        }
        // A null or blank order-by leaves the existing ordering untouched.
        OrderByParameter orderByFilterParameter = getFilterModel().getOrderByFilterParameter(sortFilter);
        if (orderByFilterParameter != null && StringUtils.isNotBlank(orderByFilterParameter.toString())) {
            getContext().getClientQueryFilterParameter().setOrderBy(orderByFilterParameter.toString());
        }

        // A fresh event, so after-search listeners see the final parameter rather than the one
        // from the first build.
        evt = new SearchClickEvent(container, filterValues, entryEntity, getFilterModel(),
            getContext().getClientQueryFilterParameter(), currentCommonFilter,
            getContext().getFastQueryFilterParameter().getQFilters());

        for (AfterSearchClickListener afterSearchClickListener : afterSearchClickListeners) {
            afterSearchClickListener.click(evt);
        }

        // 切换模式、模糊查询代码
        SwitchModeEvent switchModeEvent = new SwitchModeEvent(container);
        // Switch-mode listeners get the after-search event, not the earlier one.
        switchModeEvent.setSearchClickEvent(evt);
        for (SwitchModeListener switchModeListener : switchModeListeners) {
            switchModeListener.switchMode(switchModeEvent);
        }
    }

    /**
     * Does nothing unless the map has a "customfilter" key; then that entry is replaced with the
     * merged list from getDefaultFilter.
     */
    private void collectCommonFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues,
        List<FilterColumn> commonFilterColumns, Map<String, List<Object>> currentCommonFilter) {
        if (filterValues != null && filterValues.containsKey(CUSTOM_FILTER)) {
            List<Map<String, List<Object>>> filter = filterValues.get(CUSTOM_FILTER);
            filterValues.put(CUSTOM_FILTER, getDefaultFilter(commonFilterColumns, filter, currentCommonFilter));
        }
    }

    /**
     * Wraps the rows as custom filter values, stores them on the container when it caches filters,
     * and puts the fast and other rows plus the entry entity on the context.
     */
    public void cacheFilterValues(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter,
        String entryEntity) {
        FilterContainerFilterValues cachedFilterValues =
            new FilterContainerFilterValues(fastFilter, CUSTOM_FILTER, filter, entryEntity);
        if (container instanceof IFilterControlCache) {
            ((IFilterControlCache)container).setCachedFilterValues(cachedFilterValues);
        }
        ControlFilters controlFilters =
            new ControlFilters(cachedFilterValues.getFastFilterValues(), cachedFilterValues.getOtherFilterValues());
        getContext().setControlFilters(controlFilters);
        getContext().setEntryEntity(entryEntity);
    }

    /**
     * FilterContainer uses the overload that also updates field permissions and pushes org ids
     * back; other containers use the public overload.
     */
    private void doBuildContext(Map<String, List<Map<String, List<Object>>>> filterValues) {
        if (container instanceof FilterContainer) {
            buildContext(filterValues,
                Boolean.parseBoolean(System.getProperty("bos.filter.isNeedCheckMainOrgs", "false")));
        } else {
            buildContext(filterValues);
        }
    }

    /**
     * Client rows come first, then each default row whose field name is absent: client rows for
     * org and defaults for org and status give the client org row followed by the default status
     * row.
     */
    private List<Map<String, List<Object>>> getDefaultFilter(List<FilterColumn> commonFilterColumns,
        List<Map<String, List<Object>>> filter, Map<String, List<Object>> currentCommonFilter) {
        List<Map<String, List<Object>>> templateDefaultFilter = new ArrayList<>();
        // 添加默认过滤列
        List<Map<String, List<Object>>> defaultFilter =
            AbstractFilterGridView.getFilterValues(commonFilterColumns, getEntityType());
        // 添加依赖字段
        Map<String, List<DependField>> dependFieldMap = getDependFieldMap(FilterGridView.class);
        // Matching client rows are appended to templateDefaultFilter and push their values into
        // the matching columns.
        addClientFilters(commonFilterColumns, currentCommonFilter, templateDefaultFilter, filter, dependFieldMap,
            getDependFieldColumn(commonFilterColumns, currentCommonFilter));
        // 默认过滤值中字段未在客户端过滤值中出现时才补充
        for (Map<String, List<Object>> tempDefaultFilter : defaultFilter) {
            // Field names are compared by the first element of each "FieldName" list.
            boolean isContain = false;
            for (Map<String, List<Object>> tempFilter : templateDefaultFilter) {
                List<Object> defaultFieldNames = tempDefaultFilter.get("FieldName");
                List<Object> fieldNames = tempFilter.get("FieldName");
                if (defaultFieldNames.get(0).equals(fieldNames.get(0))) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                templateDefaultFilter.add(tempDefaultFilter);
            }
        }
        return templateDefaultFilter;
    }

    /**
     * Returns the first item whose class is exactly cls, or null.
     */
    AbstractFilterGridView getAbstractFilterGridView(Class<?> cls) {
        for (Control item : getItems()) {
            if ((item instanceof AbstractFilterGridView) && (item.getClass() == cls)) {
                return (AbstractFilterGridView)item;
            }
        }
        return null;
    }

    /**
     * Keeps the last exact-class match; with no match an empty map is returned.
     */
    Map<String, List<DependField>> getDependFieldMap(Class<?> cls) {
        Map<String, List<DependField>> dependFieldMap = new HashMap<>();
        for (Control item : getItems()) {
            if ((item instanceof AbstractFilterGridView) && (item.getClass() == cls)) {
                dependFieldMap = ((AbstractFilterGridView)item).getDependFieldMap();
            }
        }
        return dependFieldMap;
    }

    /**
     * For each client row and each column with the same filter field name, keeps the row and sets
     * the column's defaults, unless the column is an item field tied to the current type field or
     * depends on the row being edited.
     */
    private void addClientFilters(List<FilterColumn> commonFilterColumns, Map<String, List<Object>> currentCommonFilter,
        List<Map<String, List<Object>>> templateDefaultFilter, List<Map<String, List<Object>>> filter,
        Map<String, List<DependField>> dependFieldMap, FilterColumn dependFieldColumn) {
        // The column of the row being edited, if any, decides which item-class columns and
        // dependent columns are excluded.
        FilterField currentFilterField = dependFieldColumn != null ? dependFieldColumn.getFilterField() : null;
        for (Map<String, List<Object>> tempFilter : filter) {
            for (FilterColumn filterColumn : commonFilterColumns) {
                filterColumn.setEntityType(getEntityType());
                // Worked out before the name test, for every column and row pair.
                boolean notDependFilterColumn =
                    isNotDependFilterColumn(currentCommonFilter, dependFieldMap, dependFieldColumn, filterColumn);

                if (checkNotIsItemClassProp(currentFilterField, filterColumn)
                    && tempFilter.get("FieldName").get(0).equals(filterColumn.getFilterFieldName())
                    && notDependFilterColumn) {
                    templateDefaultFilter.add(tempFilter);
                    // Mobile columns only keep the row; the break skips the remaining columns for
                    // this row.
                    if (filterColumn instanceof MobCommonFilterColumn || filterColumn instanceof MobCommonDateFilterColumn
                        || filterColumn instanceof MobCommonBaseDataFilterColumn) {
                        // 移动端过滤列不设置默认值，匹配到后即结束当前过滤值的处理
                        break;
                    }
                    FilterField filterField = filterColumn.getFilterField();
                    // True for user-typed base-data columns whose filter field is not a combo,
                    // boolean or date-time property; only these have combo items trimmed or
                    // cleared.
                    boolean isUserProp = filterField != null && (filterColumn.getLatestParent() instanceof UserProp
                        && !(filterField.getFieldProp() instanceof ComboProp)
                        && !(filterField.getFieldProp() instanceof BooleanProp)
                        && !(filterField.getFieldProp() instanceof DateTimeProp));
                    // A non-blank comparison makes the row a constant default; only common columns
                    // can set this false, so the cast in the else branch holds.
                    boolean isLoadMissing = true;
                    List<Object> defaultValues = tempFilter.get("Value");
                    if (filterColumn instanceof CommonFilterColumn) {
                        List<Object> compare = tempFilter.get("Compare");
                        CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
                        // The comparison value is tested with StringUtils.isNotBlank on its first
                        // element.
                        if (compare != null && !compare.isEmpty() && StringUtils.isNotBlank(compare.get(0))) {
                            isLoadMissing = false;
                        }
                        if (isUserProp && !defaultValues.isEmpty()) {
                            commonFilterColumn.getComboItems().clear();
                            commonFilterColumn.clearTopPkList();
                        }
                    }
                    // Without a comparison the values become ordinary default values of the
                    // column.
                    if (isLoadMissing) {
                        filterColumn.setDefaultValues(defaultValues);
                    } else {
                        // With a comparison, user-typed columns drop combo items whose value is
                        // already chosen, and the values become a constant default.
                        CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
                        if (isUserProp && !defaultValues.isEmpty()) {
                            commonFilterColumn
                                .getComboItems()
                                .removeIf(p -> defaultValues.contains(p.getValue()));
                        }
                        commonFilterColumn.setConstantDefaultValue(defaultValues);
                    }
                }
            }
        }
    }

    /**
     * 1.(currentCommonFilter和filterColumn为同一个时可以加载依赖列的值) 2.不依赖列一定支持，依赖列需要查询，列过滤需要支持
     */
    private boolean isNotDependFilterColumn(Map<String, List<Object>> currentCommonFilter,
        Map<String, List<DependField>> dependFieldMap, FilterColumn dependFieldColumn, FilterColumn filterColumn) {
        // True when the column has no dependencies, or when the dependency check against the
        // current row says it may take its value.
        return !dependFieldMap.containsKey(filterColumn.getFieldName())
            || isNotDependCurrentFilterColumn(dependFieldMap, currentCommonFilter,
                dependFieldColumn != null ? dependFieldColumn.getFieldName() : null,
                filterColumn);
    }

    /**
     * 当前过滤字段是项目类型字段时，排除以该字段为类型字段的项目字段
     */
    @SuppressWarnings("RedundantIfStatement")
    private boolean checkNotIsItemClassProp(FilterField currentFilterField, FilterColumn filterColumn) {
        // False only when the current field is an item-class-type field and the column is an
        // item-class field whose type property is that field, for example an item field keyed to
        // type field "itemtype" while "itemtype" is being edited.
        if (currentFilterField == null || !(currentFilterField.getLatestParent() instanceof ItemClassTypeProp)
            || currentFilterField.getLatestParent() instanceof ItemClassTypeProp
                && (!(filterColumn.getLatestParent() instanceof ItemClassProp) || (filterColumn.getLatestParent() instanceof ItemClassProp)
                    && !currentFilterField.getFieldName().equals(((ItemClassProp)filterColumn.getLatestParent()).getTypePropName()))) {
            return true;
        }
        return false;
    }

    /**
     * 当没有currentCommonFilter(不需要依赖列取值) 或者 当currentCommonFilter就是该过滤列，或者该过滤列不依赖当前过滤字段
     */
    private boolean isNotDependCurrentFilterColumn(Map<String, List<DependField>> dependFieldMap,
        Map<String, List<Object>> currentCommonFilter, String dependFieldName, FilterColumn filterColumn) {
        // True with no row being edited, when the row being edited is this column, or when this
        // column does not depend on it through its dependency chain.
        return currentCommonFilter == null
            || currentCommonFilter.get("FieldName").get(0)
            .equals(filterColumn.getFilterFieldName())
            || !isDependCurrentCommonFilter(dependFieldMap, filterColumn.getFieldName(), dependFieldName);
    }

    /**
     * Finds the common column whose filter field name matches the first "FieldName" of the row
     * being edited, or null when there is no row or no match.
     */
    private FilterColumn getDependFieldColumn(List<FilterColumn> commonFilterColumns,
        Map<String, List<Object>> currentCommonFilter) {
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            if (currentCommonFilter != null
                && currentCommonFilter.get("FieldName").get(0)
                .equals(commonFilterColumn.getFilterFieldName())) {
                return commonFilterColumn;
            }
        }
        return null;
    }

    /**
     * Compares the first dependency entry of the field: a non-org dependency named dependFieldName
     * gives true, otherwise the search moves on to that entry's own dependencies.
     */
    private boolean isDependCurrentCommonFilter(Map<String, List<DependField>> dependFieldMap, String currentFieldName,
        String dependFieldName) {
        // Fields with no or empty dependency lists end the chain with false.
        List<DependField> dependFields = dependFieldMap.get(currentFieldName);
        if (dependFields == null || dependFields.isEmpty()) {
            return false;
        }
        // 只检查第一个依赖字段，沿依赖链递归查找
        for (DependField dependField : dependFields) {
            // Org dependencies never count as a direct match, but the search still follows them.
            if (!(dependField instanceof OrgDependField) && dependField.getDependFieldName() != null
                && dependField.getDependFieldName().equals(dependFieldName)) {
                return true;
            }
            return isDependCurrentCommonFilter(dependFieldMap, dependField.getDependFieldName(), dependFieldName);
        }
        return false;
    }

    /**
     * Keeps the order and size of the select fields, swapping each for its pre-conversion name
     * when the parameter maps one.
     */
    private List<String> getOriginalSelectFieldList(FilterParameter filterParameter) {
        List<String> originalSelectFieldList = new ArrayList<>(filterParameter.getSelectFields().size());

        for (String selectField : filterParameter.getSelectFields()) {
            String convertField = filterParameter.getConvertFieldsMap().get(selectField);
            if (convertField != null) {
                originalSelectFieldList.add(convertField);
            } else {
                originalSelectFieldList.add(selectField);
            }
        }
        return originalSelectFieldList;
    }
    
}
