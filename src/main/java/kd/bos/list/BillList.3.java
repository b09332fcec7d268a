/*
 * Backs a list grid that shows rows of an entity and its entry entities, and builds the query
 * conditions for it. Column display goes through a BillListColumnParser set up from plugin
 * columns, the selected entry entity and the control context. Column controls are gathered
 * depth-first from the container tree, linked to the model's column listeners, and turned into
 * ListFields. createFilterparameter merges several filter sources into a SetFilterEvent, lets
 * designer settings and SetFilterListeners change it, and then fixes the order-by. Filters that
 * are not sent through SQL accumulate in notUsersQFilters across those calls.
 */
package kd.bos.list;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterBuilderParameter;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.ModelTypeFilterValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;
import org.jetbrains.annotations.NotNull;

/**
 * List control that acts as close and confirm callback and template control; most methods read the
 * shared context, listCache and entry-entity state held below.
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl, IConfirmCallBack {

    /**
     * Supplies the scheme id for column parsing; getCachedListFields reads this field directly
     * rather than through getListCache().
     */
    private ListCache listCache;
    /**
     * When non-null, each filter build adds it both to the query filters and to notUsersQFilters.
     */
    private QFilter innerQFilter;

    /**
     * 上下文信息
     */
    private ControlContext context = null;
    /**
     * 是否清空选中
     */
    private boolean isClearSelection;
    /**
     * 排序字段
     */
    private String orderBy;
    /**
     * Serialized QFilter text; it is deserialized again with QFilter.fromSerializedString on every
     * filter build, and a blank value is ignored.
     */
    private String listFilter;

    /**
     * All listeners get the same SetFilterEvent in registration order, so a later listener sees
     * changes made by an earlier one.
     */
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();

    /**
     * Cached by getPageId on first use; null means not yet read from the view.
     */
    String pageId;

    /**
     * Passed to every column parser, and used as the entry set by getEntryEntitySet when
     * isIncludeParent is false.
     */
    List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<>();
    /**
     * Only its non-empty filter values matter: they gate copying listener-adjusted filters into
     * notUsersQFilters.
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

    /**
     * Defaults to true; it changes the parser setup, the ListColumnToListField flag and how
     * getEntryEntitySet picks entries.
     */
    private boolean isIncludeParent = true;
    /**
     * Set to the root entity name whenever a parser is created in detail-entry mode, and from then
     * on it overrides getEntryEntity().
     */
    private String innerSelectEntryEntity;

    private String getSelectdEntryEntity() {
        return StringUtils.isNotBlank(innerSelectEntryEntity) ? innerSelectEntryEntity : getEntryEntity();
    }

    /**
     * The result follows getSelectdEntryEntity, so once a detail-entry parser has been built it is
     * computed from the root entity name.
     */
    @SdkInternal
    protected List<EntryEntityDto> getSelectedEntryEntityDtos() {
        return ViewCommonUtil.getEntityEntryList(getEntityType(), getSelectdEntryEntity(),
            getContext().getEntryEntityDtos(), true);

    }

    /**
     * Starts null; createBillListColumnParser calls collectPluginColumns() just before
     * dereferencing it, so that call has to stay ahead of the parser construction.
     */
    private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

    /**
     * 处理后的列表列，控制了显示的列
     */
    private List<IListColumn> showListColumns;

    /**
     * 返回当前列表展示列
     * 
     * @return 列表展示列
     */
    public List<IListColumn> getShowListColumns() {
        BillListColumnParser billListColumnParser = createBillListColumnParser();
        return billListColumnParser.parseShowListColumns();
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
     * Delegates the parameter lookup, keyed by the entity name, to BillList$1.
     */
    private Map<String, Object> loadBillParameterObjectFromCache() {
        return new BillList$1(this).loadBillParameterObjectFromCache(getEntityType().getName());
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
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(getKey(), "clear", new Object[0]);
    }

    @KSMethod
    public void setCardScrollBarToTop() {
        clientViewProxy.invokeControlMethod(key, "setCardScrollBartoTop", new Object[] {true});
    }

    /**
     * 收集不通过sql过滤的条件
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

}
