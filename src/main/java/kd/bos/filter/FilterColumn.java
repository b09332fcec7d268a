/*
 * Describes one column of a list or report filter panel. It binds a field name to an entity type
 * and lazily resolves that name into a cached FilterField. From that field it builds the column
 * map sent to the client, the default filter map, and the QFilter lists used to look up base data
 * or referenced bills for the column. setFieldName drops the cached field, so entityType and
 * fieldName must be set before getFilterField is first called. Base data lookups combine list
 * filter metadata, approved-data filters, org filters, dependency filters added through
 * addDependQFilter, and permission filters from PermissionService and IBaseDataService. Several
 * protected or package methods return null or empty results here and serve as hooks for
 * subclasses.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.CompareTypeField;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ICompareTypeConfig;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.helper.DataPermFilterHelper;
import kd.bos.filter.helper.QueryBaseDataParameter;
import kd.bos.filter.helper.QueryBaseDataParameterWithDt;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.CoreSingleOrgContextHelper;
import kd.bos.form.container.Container;
import kd.bos.list.ControlContext;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.report.IReportView;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.KDDateUtils;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 过滤列
 */
@SdkPublic
public class FilterColumn extends Container
{
    /**
     * Control type name. addProp builds a DateProp when this is "date" and a TextProp for any
     * other value.
     */
    private String type;

    private LocaleString caption;

    /**
     * The key the column is compared by: equals and hashCode use only this value. Dotted values
     * such as entry.org are split elsewhere to detect entry and sub-field paths.
     */
    private String fieldName;

    /**
     * The same list instance is kept for the column's lifetime. setDefaultValues refills it and
     * never replaces it, so references handed out earlier stay current.
     */
    private List<Object> defaultValues = new ArrayList<Object>();

    private String parentViewKey;

    /**
     * Entity whose fields this column filters. getFilterField resolves fieldName against it, so it
     * must be set before the first call.
     */
    MainEntityType entityType;

    /**
     * Resolved lazily from fieldName by getFilterField. setFieldName resets it to null for entity
     * columns.
     */
    FilterField filterField;

    ControlContext context;

    private String entryEntity;

    /**
     * When false the column is virtual. createColumn then reports useregion false,
     * getDefaultFilter returns null, and getFilterFieldName returns the raw fieldName.
     */
    private boolean isEntityField = true;

    private static final String USEREGION = "useregion";

    /**
     * Filled through addDependQFilter. getFilter0 appends every entry, and any non-null entry
     * makes addOrgPermFilterIfNoDepends skip the org permission filter.
     */
    private List<QFilter> dependQFilters  = new ArrayList<QFilter>(10);

    /**
     * 是否为动态新增列，默认false。
     */
    private boolean isNewAdded;

    /**
     * 是否由基础资料控制，默认为false。
     */
    private boolean baseDataControl;

    /**
     * 是否为动态新增列，默认false。
     *
     * @return
     */
    boolean isNewAdded() {
        return isNewAdded;
    }

    /**
     * 设置为动态新增列。
     *
     * @param isNewAdded
     */
    void setNewAdded(boolean isNewAdded) {
        this.isNewAdded = isNewAdded;
    }


    /**
     * 是否由基础资料控制，默认为false。
     *
     * @return
     */
    boolean isBaseDataControl() {
        return baseDataControl;
    }

    /**
     * 设置为由基础资料控制。
     *
     * @param baseDataControl
     */
    void setBaseDataControl(boolean baseDataControl) {
        this.baseDataControl = baseDataControl;
    }

    /**
     * 是否用于临时查询，默认false。
     */
    private boolean isForTempQuery = false;

    public boolean isForTempQuery() {
        return isForTempQuery;
    }

    public void setForTempQuery(boolean forTempQuery) {
        isForTempQuery = forTempQuery;
    }

    /**
     * 获取依赖QFilter。
     *
     * @param dependField 依赖字段
     * @param dependFilterField 目标字段filterField
     * @param joinPropertyFilterField 参考字段filterField
     * @return
     */
    QFilter getDependFilter(DependField dependField, FilterField dependFilterField, FilterField joinPropertyFilterField) {
        // No dependency filter is produced at this level, so the single-argument overload also
        // returns null whenever it gets this far.
        return null;
    }

    /**
     * 获取依赖QFilter。
     *
     * @param dependField 依赖字段
     * @return
     */
    QFilter getDependFilter(DependField dependField) {
        // Both names are resolved against the column's own entity, and either one may come back
        // null.
        FilterField dependFilterField = FilterField.create(entityType, dependField.getDependFieldName());
        FilterField joinPropertyFilterField = FilterField.create(entityType, dependField.getJoinPropertyName());

        // 目标字段需要是基础资料字段。
        if(dependFilterField == null || !(dependFilterField.getLatestParent() instanceof IBasedataField) || joinPropertyFilterField == null) {
            return null;
        }

        return getDependFilter(dependField, dependFilterField, joinPropertyFilterField);
    }

    @SdkInternal
    protected void addDependQFilter(QFilter qFilter) {
        // Null filters are dropped, so every entry added here counts as a real condition in
        // getFilter0.
        if(qFilter != null) {
            dependQFilters.add(qFilter);
        }
    }

    List<QFilter> getDependQFilters() {
        // Returns the live list, so changes made by the caller change this column's filters.
        return this.dependQFilters;
    }

    /**
     * 空构造方法
     */
    public FilterColumn()
    {
        super();
    }

    /**
     * 构造有参构造方法
     *
     * @param fieldName 字段名称
     */
    public FilterColumn(String fieldName)
    {
        super();
        this.fieldName = fieldName;
    }

    /**
     * 返回视图对象的分录标识。
     * 
     * @return 分录标识
     **/
    @SimplePropertyAttribute
    public String getEntryEntity() {
        return this.entryEntity;
    }

    /**
     * 设置视图对象的分录标识。
     * 
     * @param entryEntity
     *            分录标识
     */
    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    /**
     * 获取控件上下文
     * 
     * @return the context
     */
    public ControlContext getContext() {
        return context;
    }

    /**
     * 控件上下文
     * 
     * @param context
     *            the context to set
     */
    public void setContext(ControlContext context) {
        this.context = context;
    }
 
    /**
     * <p>
     * 实体类型属性数据
     * </p>
     * 
     * @return the entityType
     */
    public MainEntityType getEntityType() {
        return entityType;
    }

    /**
     * 设置实体类型属性
     * 
     * @param entityType
     *            the entityType to set
     */
    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    /**
     * 返回父视图的标识。
     * 
     * @return 父视图的标识
     **/
    public String getParentViewKey() {
        return parentViewKey;
    }

    /**
     * 设置父视图的标识。
     * 
     * @param parentViewKey
     *            父视图的标识
     */
    public void setParentViewKey(String parentViewKey) {
        this.parentViewKey = parentViewKey;
    }

    /**
     * 绑定列的默认值
     *
     * @return List<Object>
     */
    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    /**
     * 设置Item的默认值.
     * 
     * @param values
     *            默认值
     */
    public void setDefaultValues(List<Object> values) {
        // 防止内部列表清空后出现对参数数据清除的问题
        List<Object> tempDefaultValues = new ArrayList<Object>(10);
        // The values are copied before the clear because the caller may pass getDefaultValues()
        // itself. For example, with [1, 2] the copy holds [1, 2], the field list is cleared, and
        // then [1, 2] is restored.
        if (values != null) {
            tempDefaultValues.addAll(values);
        }
        this.defaultValues.clear();
        // A null argument leaves the list empty, not null.
        if (values == null) {
            return;
        }
        // 不直接替换内部列表对象，外部持有的引用保持不变
        this.defaultValues.addAll(tempDefaultValues);
    }


    /**
     * 设置列的默认值
     * @param objects 默认值列表
     */
    public void setDefaultValues(Object... objects) {
        List<Object> tempDefaultValues = new ArrayList<Object>(10);
        // Collections are flattened one level only. For example, ("a", [b, c]) gives [a, b, c],
        // while a list nested inside [b, c] stays a single element.
        for(Object value : objects) {
        	if(value instanceof Collection) {
        		tempDefaultValues.addAll((Collection<?>) value);
        	}else {
        		tempDefaultValues.add(value);
        	}
        }
        setDefaultValues(tempDefaultValues);
    }

    /**绑定列的默认值
     *
     * @param value 默认值
     */
    public void setDefaultValue(String value)
    {
        // Null clears the defaults directly. Any other string becomes the only default value.
        if(value==null){
            defaultValues.clear();
            return;
        }
        setDefaultValues(Collections.singletonList((Object)value));
    }

    /**
     * 返回过滤列类型。
     * 
     * @return 过滤列类型
     **/
    @SimplePropertyAttribute
    public String getType() {
        return type;
    }

    /**
     * 设置过滤列类型。
     * 
     * @param type
     *            过滤列类型
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 返回过滤列的标题。
     * 
     * @return LocaleString
     **/
    @SimplePropertyAttribute
    public LocaleString getCaption() {
        return caption;
    }

    /**
     * 设置过滤列的标题。
     * 
     * @param caption
     *            过滤列的标题
     */
    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /**
     * 返回过滤列对应的字段。
     * 
     * @return 过滤列对应的字段
     **/
    @SimplePropertyAttribute
    public String getFieldName() {
        return this.fieldName;
    }

    /**
     * 设置过滤列对应的字段。
     * 
     * @param fieldName
     *            过滤列对应的字段
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
        // Only entity columns drop the cached field, so the next getFilterField call resolves the
        // new name.
        if (this.isEntityField() && this.filterField != null) {
            // 防止先获取后该字段名的情况
            this.filterField = null;
        }
    }

    /**
     * 是否为实体字段
     * 
     * @return the isEntityField
     */
    public boolean isEntityField() {
        return isEntityField;
    }

    /**
     * 设置为实体字段
     * 
     * @param isEntityField
     *            the isEntityField to set
     */
    public void setEntityField(boolean isEntityField) {
        this.isEntityField = isEntityField;
    }

    @SdkInternal
    protected Set<CompareType> getCustomCompareTypes(){
        // 获取本次请求可能更改了的比较类型
        Set<CompareType> compareTypes = new LinkedHashSet<>(16);
        // Request-scoped overrides for this field name come first. The LinkedHashSet keeps their
        // order and drops duplicates when the field's configured types are appended after them.
        Map<String, List<CompareType>> fieldCompareTypeMap = getContext().getFieldCompareTypeMap();
        if (fieldCompareTypeMap.containsKey(getFieldName())) {
            List<CompareType> thisCompareTypes = fieldCompareTypeMap.get(getFieldName());
            for (CompareType compareType : thisCompareTypes) {
                compareTypes.add(compareType);
            }
        } 

        // This goes through getFilterField, so outside report views it throws when the field
        // cannot be resolved.
        IDataEntityProperty fieldProp = getFilterField().getLatestParent(); 
        if (fieldProp instanceof ICompareTypeConfig) {
            CompareTypeConfig compareTypeConfig = ((ICompareTypeConfig)fieldProp).getCompareTypeConfig();
            if (compareTypeConfig != null) {
                for (CompareTypeField compareTypeField : compareTypeConfig.getCompareTypeFields()) {
                    compareTypes.add(compareTypeField.createCompareType());
                }
            }
        }
        return compareTypes;
    }

    /**
     * 生成列的原始信息
     * 
     * @return
     */
    @SdkInternal
    public Map<String, Object> createColumn() {
        // entryEntity, type, fieldCaption, fieldName and entityId are always present. dependorg,
        // defaultValues, today, useregion, sc and sz appear only under the conditions below.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("entryEntity", this.getEntryEntity());
        // type may be overwritten with "date" further down when a date-time field has region type
        // 1.
        map.put("type", this.getFilterControlType());
        String dependOrg = this.getDependOrg();
        if(StringUtils.isNotBlank(dependOrg)) {
            map.put("dependorg",dependOrg);
        }
        map.put("fieldCaption", this.getCaption());
        map.put("fieldName", this.getFilterFieldName());
        List<Object> defValues = this.getDefaultValues();
        if (defValues != null && !defValues.isEmpty()) {
            map.put("defaultValues", defValues);
        }

        // Taken from the entityId set by initEntityId, so initProperties should have run first.
        // ItemClassProp fields instead ask getItemClassTypeEntityId.
        map.put("entityId", getRealEntityId());

        // 日期时间字段传入服务器当前时间
        if(this.isEntityField() && getFilterField().getFieldProp() instanceof DateTimeProp) {
        	map.put("today", KDDateUtils.now());
        }

        // 设置区间属性
        if (this.isEntityField() && this.getFilterField() != null) {
            if (this.getFilterField().getFieldProp() instanceof DateTimeProp) {
                map.put(USEREGION, ((DateTimeProp)this.getFilterField().getFieldProp()).isUseRegion());
                // 处理日期/日期时间拆分
                if (((DateTimeProp)this.getFilterField().getFieldProp()).getRegionType() == 1) {
                    map.put("type", "date");
                }
            }
            else if (this.getFilterField().getFieldProp() instanceof DecimalProp) {
                map.put(USEREGION, ((DecimalProp)this.getFilterField().getFieldProp()).isUseRegion());
                // 数值类型精度单独处理：默认精度10并开启精度控制，IntegerProp、LongProp除外
                if (!this.getFilterField().getFieldProp().getClass().equals(IntegerProp.class)
                    && !this.getFilterField().getFieldProp().getClass().equals(LongProp.class)) {
                    map.put("sc", 10);
                    map.put("sz", true);
                }
            }
        }
        else {
            // Reached for virtual columns and for entity columns whose field resolves to null.
            map.put(USEREGION, false);
        }

        return map;
    }

    private String getDependOrg() {

        // Only direct base data fields report an org. Combo, boolean and date-time sub-fields are
        // excluded by isBaseDataProp.
        if(!isBaseDataProp()) {
            return null;
        }

        IBasedataField latestParent = (IBasedataField)this.getLatestParent();
        // The field's own org property wins. Otherwise the entity's main org is used, which may
        // itself be blank, and createColumn then omits dependorg.
        String usedOrg = latestParent.getOrgProp();
        if(StringUtils.isNotBlank(usedOrg)) {
            return usedOrg;
        }
        return this.getEntityType().getMainOrg();
    }

    @SdkInternal
    protected List<Object> getCompares() {
        // Empty here, so the default filter carries an empty Compare list unless a subclass
        // supplies one.
        return new ArrayList<Object>();
    }

    /**
     * 获取默认过滤条件
     *
     * @return 默认过滤条件，如果没有默认值为null
     */
    @SdkInternal
    public Map<String, List<Object>> getDefaultFilter() {

        // Builds three keys. For a resolved field f with defaults [1], the result is {FieldName:
        // [f], Compare: [], Value: [1]}.
        Map<String, List<Object>> filter = null;
        List<Object> defValues = this.getDefaultValues();
        if (!this.isEntityField() || defValues == null || defValues.isEmpty()) {
            return filter;
        }

        List<Object> compares = this.getCompares();

        filter = new HashMap<String, List<Object>>();
        List<Object> values = new ArrayList<Object>();
        values.add(this.getFilterField().getFieldName());
        filter.put("FieldName", values);
        filter.put("Compare", compares);
        // Value holds the live default list, not a copy, so later setDefaultValues calls show
        // through.
        filter.put("Value", defValues);
        return filter;
    }

    /**
     * 获取默认过滤条件(不区分是否为实体字段)
     *
     * @return 默认过滤条件，如果没有默认值为null
     */
    Map<String, List<Object>> getDefaultFilterWithVirtural() {

        Map<String, List<Object>> filter = null;
        List<Object> defValues = this.getDefaultValues();
        // Unlike getDefaultFilter, virtual columns are included here, but the field name still
        // comes from getFilterField.
        if (defValues == null || defValues.isEmpty()) {
            return filter;
        }

        List<Object> compares = this.getCompares();

        filter = new HashMap<String, List<Object>>();
        List<Object> values = new ArrayList<Object>();
        values.add(this.getFilterField().getFieldName());
        filter.put("FieldName", values);
        filter.put("Compare", compares);
        filter.put("Value", defValues);
        return filter;
    }

    /**
     * 初始化过滤列的各种属性
     */
    @SdkInternal
    public void initProperties() {
        // 基本属性
        this.setEntryEntity(this.getFilterField().getEntityKey());
        // A caption set before initialization is kept. Only a missing caption is taken from the
        // field.
        if (this.getCaption() == null) {
            this.setCaption(this.getFilterField().getCaption());
        }

        // Must run after the field is resolved, because initEntityId reads the field's latest
        // parent and control type.
        this.initEntityId();
    }

    void fixContext() {
        // Fills only a blank entry entity. It uses the field's entity key when the field resolves,
        // and otherwise the main entity name. Outside report views getFilterField throws instead
        // of returning null, so the fallback is reached only in report views.
        if (StringUtils.isBlank(this.getEntryEntity())) {
            if (this.getFilterField() != null) {
                this.setEntryEntity(this.getFilterField().getEntityKey());
            }
            else {
                this.setEntryEntity(this.getEntityType().getName());
            }
        }
    }

    /**
     * 初始化默认值
     */
    @SdkInternal
    protected void initDefaultValues() {

    }

    /**
     * 基础资料的实体类型数据
     */
    protected MainEntityType bindBaseDataEntityType;

    /**
     * 基础资料属性的实体类型获取，首次获取后缓存在当前对象上
     * @param baseEntityId
     * @return
     */
    @SdkInternal
    protected MainEntityType getMainEntityType(String baseEntityId) {
        // The first id wins. Later calls with a different id still return the type cached on the
        // first call.
        if (bindBaseDataEntityType == null) {
            bindBaseDataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
        }
        return bindBaseDataEntityType;
    }

    @SdkInternal
    protected List<QFilter> getBaseDataPropQFilters(IBasedataField basedataProp) {
        List<QFilter> qFilters = new ArrayList<>();
        // Only org fields contribute a default filter here: their business-org filter, when one is
        // set.
        if (basedataProp instanceof OrgProp) {
            QFilter qFilter = ((OrgProp)basedataProp).getBizOrgFilter();
            if (qFilter != null) {
                qFilters.add(qFilter);
            }
        }
        return qFilters;
    }
    
    @SdkInternal
    protected BasedataEntityType getBaseDataEntityType(IBasedataField basedataProp) {
        // Master base data props take their type from the parent. Other fields use their complex
        // type when it is a base data type; any other field gives null.
        if(basedataProp instanceof MasterBasedataProp) {
            return (BasedataEntityType)((MasterBasedataProp)basedataProp).getParent();
        }
        if(basedataProp.getComplexType() instanceof BasedataEntityType) {
            return (BasedataEntityType)basedataProp.getComplexType();
        }
        return null;
    }

    /**
     * 获取基础资料属性的过滤条件。
     * @param bdProp
     * @return
     */
    @SdkInternal
    public List<QFilter> getFilter(BasedataProp bdProp) {
        return getFilter0(bdProp);
    }

    @SdkInternal
    protected List<QFilter> getFilter0(IBasedataField bdProp) {
        // Filters are appended in a fixed order: list filter metadata, custom filters, default org
        // filter, dependency filters, then the type-specific filter at the end.
        List<QFilter> filters = new ArrayList<QFilter>();
        BasedataEntityType baseDataEntityType = getBaseDataEntityType(bdProp);

        // 基础资料过滤器
        FilterCondition filterCondition = EntityMetadataCache.getBaseDataFieldFilterMeta(this.getEntityType().getName(),
                (bdProp.getName()));
        // Field filter metadata applies only in list views, and only when it is marked for lists.
        if (this.getView() instanceof IListView && filterCondition != null && filterCondition.isForList()) {
            FilterBuilder filterBuilder = new FilterBuilder(baseDataEntityType, filterCondition);
            filterBuilder.buildFilter();
            QFilter qFilter = filterBuilder.getQFilter();
            if (qFilter != null) {
                filters.add(filterBuilder.getQFilter());
            }
        }

        // 自定义过滤条件
        filters.addAll(getCustomFilter(getMainEntityType(baseDataEntityType.getName())));

        // 基础资料缺省过滤(如参照组织)
        filters.addAll(getBaseDataPropQFilters(bdProp));

        // 添加依赖过滤。
        filters.addAll(dependQFilters);

        // Assistant fields add their group filter. Bill type fields keep only bill types of this
        // form, using the entity name or, when there is no entity, the context's bill form id.
        if (bdProp instanceof AssistantProp) {
            AssistantProp assProp = (AssistantProp) bdProp;
            if (assProp.getGroupQFilter() != null) {
                filters.add(assProp.getGroupQFilter());
            }
        }
        else if (bdProp instanceof BillTypeProp) {
            IDataEntityType et = getEntityType();
            String formId;
            if (et != null) {
                formId = et.getName();
            }
            else {
                formId = getContext().getBillFormId();
            }
            filters.add(new QFilter("billformid", "=", formId));
        }

        return filters;
    }

    List<QFilter> getFilter0(IRefBillField refBillField) {
        List<QFilter> filters = new ArrayList<QFilter>();
        // The value comes from isShowOnlyAudited. When it is true and a bill status property is
        // named, rows must have that property equal to "C".
        Boolean isShowOnlyAudited = refBillField.isShowOnlyAudited();
        if (isShowOnlyAudited){
            String billStatus = refBillField.getBillStatus();
            if (StringUtils.isNotEmpty(billStatus)) {
                filters.add(new QFilter(billStatus, "=", "C"));
            }
        }
        // The filter builder uses the referenced bill's entity, loaded from the metadata cache.
        MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(refBillField.getBillEntityId());
        // 基础资料过滤器
        FilterCondition filterCondition = EntityMetadataCache.getBaseDataFieldFilterMeta(this.getEntityType().getName(),
                refBillField.getName());
        if (this.getView() instanceof IListView && filterCondition != null && filterCondition.isForList()) {
            FilterBuilder filterBuilder = new FilterBuilder(billEntityType, filterCondition);
            filterBuilder.buildFilter();
            QFilter qFilter = filterBuilder.getQFilter();
            if (qFilter != null) {
                filters.add(filterBuilder.getQFilter());
            }
        }
        return filters;
    }

    /**
     * 没有依赖过滤时，添加组织权限过滤
     */
    public void addOrgPermFilterIfNoDepends(List<QFilter> qFilters, IBasedataField bdProp) {
        // The span is closed by try-with-resources on every return path.
        try (EntityTraceSpan span = EntityTracer.create("list", "FilterColumn.addOrgPermFilterIfNoDepends")){
            // Any non-null dependency filter means no org permission filter is added for this
            // call.
            if (isNotEmptyQfilters(dependQFilters)) {
                if(span.isRealtime()) {
                    span.addLocaleTag("exist dependQFilters", dependQFilters);
                }
                return;
            }
            
            BasedataEntityType baseDataEntityType = getBaseDataEntityType(bdProp);
            // Null means there is no base data type or the user has permission for every org, so
            // nothing is added.
            QFilter qFilter = buildOrgPermFilter(baseDataEntityType);
            if(qFilter == null) {
                return;
            }
            
            // The org filter is handed to the base data service under the "bos" app id. The filter
            // the service returns, not the raw org filter, is what gets added.
            qFilter = getBaseDataFilter(baseDataEntityType.getName(), BAC_APP_ID, qFilter);
            if (qFilter != null) {
                qFilters.add(qFilter);
            }
        }
    }
    
    private QFilter getBaseDataFilter(final String entityId, final String appId, final QFilter orgQFilter) {
        try (EntityTraceSpan span = EntityTracer.create("list", "FilterColumn.getBaseDataFilter")){
            // The user id comes from the current request context, and the final false is passed
            // through unchanged. The result may be null.
            IBaseDataService baseDataService = ServiceFactory.getService(IBaseDataService.class);
            QFilter qFilter = baseDataService.getBaseDataFilter(RequestContext.get().getCurrUserId(), appId, entityId, orgQFilter,
                    false);
            
            if (span.isRealtime()) {
                span.addLocaleTag("fieldName", getFieldName());
                
                span.addLocaleTag("userId", RequestContext.get().getCurrUserId());
                span.addLocaleTag("appId", appId);
                span.addLocaleTag("entityId", entityId);
                
                span.addLocaleTag("dependQFilter", orgQFilter);
                span.addLocaleTag("baseDataFilter", qFilter);
            }
            
            return qFilter;
        }
    }

    private static final String BAC_APP_ID ="bos";
    /**
     * Permission item passed to getAllPermOrgs when buildOrgPermFilter asks for the user's
     * permitted orgs.
     */
    private static final String BASEDATA_VIEW_PERM_ITEM_ID = "47150e89000000ac";

    private boolean isNotEmptyQfilters(List<QFilter> qFilters) {
        // True only when at least one element is non-null, so [null, null] counts as empty.
        if (qFilters.isEmpty()) {
            return false;
        }
        for (QFilter qFilter : qFilters) {
            if (qFilter != null) {
                return true;
            }
        }
        return false;
    }
    
    private QFilter buildOrgPermFilter(BasedataEntityType baseDataEntityType) {
        if(baseDataEntityType == null) {
            return null;
        }
        
        // 如果对基础资料具有全部功能点的查询权限，则不进行过滤。
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        // Permission is checked against the column's own entity, with the form's check-right app
        // id and an empty second argument.
        HasPermOrgResult allPermOrgs = permissionService.getAllPermOrgs(
                RequestContext.get().getCurrUserId(), "", this.getView().getFormShowParameter().getCheckRightAppId(),
                this.getEntityType().getName(), BASEDATA_VIEW_PERM_ITEM_ID);
        // A null result, or permission for all orgs, gives no filter. Otherwise the ids are
        // limited to the permitted orgs.
        if (allPermOrgs != null && !allPermOrgs.hasAllOrgPerm()) {  
            if(EntityTracer.isRealtime()) {
                try (EntityTraceSpan span = EntityTracer.create("FilterColumn", "buildOrgPermFilter", EntityTraceHint.getHintLinkAPM())){
                    span.addLocaleTag("entityType", baseDataEntityType.getName());
                    span.addLocaleTag("appId", this.getView().getFormShowParameter().getCheckRightAppId());
                    span.addLocaleTag("userId", RequestContext.get().getCurrUserId());
                    
                    List<Long> permOrgs = allPermOrgs.getHasPermOrgs();
                    
                    // Tracing records the count and at most the first ten ids. With 25 orgs it
                    // logs 25 and the ids at positions 0 to 9.
                    int permOrgCount = permOrgs == null ? 0 : permOrgs.size();
                    span.addLocaleTag("permOrgCount", permOrgCount);
                    span.addLocaleTag("permOrgTop10", permOrgs == null ? Collections.emptyList() : permOrgs.subList(0, Math.min(10, permOrgs.size())));
                }
            }
            // Restricts the base data's id column to the permitted org id list as returned.
            return new QFilter("id", "in", allPermOrgs.getHasPermOrgs());
        }
        return null;
    }

    /**
     * 获取单据列表字段过滤条件
     * @param refBillField
     * @return
     */
    List<QFilter> getFilterByRefBillField(IRefBillField refBillField) {
        // Collects up to two filters: the org data rule first, then the special data permission.
        // Each is left out when it is null.
        List<QFilter> filters = new ArrayList<QFilter>(2);

        QFilter dataRuleQFilter = getDataRuleQFilterByRefBillField(refBillField);
        if(dataRuleQFilter != null) {
            filters.add(dataRuleQFilter);

        }
        QFilter specialDataPermQFilter = getSpecialDataPermQFilterByRefBillField(refBillField);
        if(specialDataPermQFilter != null) {
            filters.add(specialDataPermQFilter);
        }
                
        return filters;
    }
    
    QFilter getDataRuleQFilterByRefBillField(IRefBillField refBillField) {
        // 获取带组织的数据权限过滤
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        // Evaluated for the referenced bill entity under the form's app id, with an empty
        // parameter map.
        return permissionService.getDataPermWithOrg(RequestContext.get().getCurrUserId(), getAppId(),
                refBillField.getBillEntityId(), new HashMap<>(0));
    }
    
    QFilter getSpecialDataPermQFilterByRefBillField(IRefBillField refBillField) {
        ITimeService timeService = getView().getService(ITimeService.class);
        IUserService userService = getView().getService(IUserService.class);
        return PermissionFilterUtil.getSpecialDataPermissionFilter(
                getAppId(), refBillField.getBillEntityId(), "view", timeService, userService);
    }

    /**
     * Maps an org property name to the filter columns bound to that org. getOrgDependField looks
     * up the used org or main org key here.
     */
    Map<String, List<String>> orgFieldColumnsMap = new HashMap<String, List<String>>(16);

    @SdkInternal
    protected Map<String, List<String>> getOrgFieldColumnsMap() {
        return orgFieldColumnsMap;
    }

    @SdkInternal
    protected void setOrgFieldColumnsMap(Map<String, List<String>> orgFieldColumnsMap) {
        // Replaces the reference, so the caller's map is shared with this column, not copied.
        this.orgFieldColumnsMap = orgFieldColumnsMap;
    }

    /**
     * 判断字段是否为分录字段基础字段组织字段
     * @return
     */
    @SdkInternal
    protected boolean isEntityOrgField() {
        // Exactly one dot is required. entry.org qualifies, while org alone or a.b.c do not.
        String[] split = this.getFieldName().split("\\.");
        return split.length == 2 && this.isBaseDataProp() && this.getFilterField().getSrcFieldProp() instanceof OrgProp;
    }

    /**
     * 转换依赖组织的过滤字段，为子类服务。
     */
    @SdkInternal
    FilterField convertDependOrgFilterFieldToId(FilterField dependOrgFilterField) {
        // Identity here, so the dependent name is the resolved field's own name.
        return dependOrgFilterField;
    }

    private String getDependOrgFilterFieldName(String dependOrgFieldName) {
        if (dependOrgFieldName == null) {
            return null;
        }
        FilterField dependOrgFilterField = FilterField.create(this.getEntityType(), dependOrgFieldName);
        if (dependOrgFilterField != null) {
            return convertDependOrgFilterFieldToId(dependOrgFilterField).getFieldName();
        }
        return null;
    }

    /**
     * 获取依赖组织的字段名
     * @return
     */
    List<DependField> getOrgDependField() {
        List<DependField> dependFields = new ArrayList<DependField>(10);
        String[] split = this.getFieldName().split("\\.");
        // No dependencies are produced when any of these holds: the field is not a direct base
        // data field; its latest parent differs from its source prop, unless the parent is master
        // base data with master id type 2; the parent is a join property; or it is an entry org
        // field.
        if (!this.isBaseDataProp() ||
            (!(this.getLatestParent().equals(this.getFilterField().getSrcFieldProp())) &&
             !(this.getLatestParent() instanceof IBasedataField &&
               this.filterField.getLatestParent() instanceof MasterBasedataProp &&
               this.getBaseDataEntityType((IBasedataField)this.getLatestParent()).getMasteridType() == 2))
            || this.getLatestParent() instanceof JoinProperty || this.isEntityOrgField()) {
            return dependFields;
        }
        String mainOrg = this.getEntityType().getMainOrg();
        Map<String, List<String>> orgFieldColumns = this.getOrgFieldColumnsMap();

        IBasedataField latestParent = (IBasedataField)this.getLatestParent();

        //获取基础资料实体类型.
        BasedataEntityType baseDataEntityType = this.getBaseDataEntityType(latestParent);
        String usedOrg = latestParent.getOrgProp();

        // The used org takes precedence over the main org. When the map has no entry for the
        // chosen key, the list stays null and nothing is added.
        if (StringUtils.isNotBlank(usedOrg) || StringUtils.isNotBlank(mainOrg)) {
            List<String> dependOrgFieldNames = new ArrayList<String>(10);

            //使用组织
            if (StringUtils.isNotBlank(usedOrg)) {
                dependOrgFieldNames = orgFieldColumns.get(usedOrg);
            }
            //业务主组织
            else if (StringUtils.isNotBlank(mainOrg)) {
                dependOrgFieldNames = orgFieldColumns.get(mainOrg);
            }
            if (dependOrgFieldNames != null) {
                for (String dependOrgFieldName : dependOrgFieldNames) {

                    // One OrgDependField is created per org column mapped to that org, so two org
                    // columns give two dependencies, each carrying the base data entity name.
                    OrgDependField orgDependField = new OrgDependField(
                        this.getFieldName(),
                        dependOrgFieldName,
                        this.getDependOrgFilterFieldName(dependOrgFieldName),
                        baseDataEntityType.getName());
                    dependFields.add(orgDependField);

                }
            }
        }
        return dependFields;
    }

    /**
     * 是否为基础资料字段属性，即是基础资料直接字段
     * @return
     */
    boolean isBaseDataProp() {

        IDataEntityProperty latestParent = this.getLatestParent();
        // Combo, boolean and date-time sub-fields are excluded even under a base data parent, so a
        // combo sub-field of an org is not treated as base data.
        return this.isEntityField() && this.filterField != null && latestParent instanceof IBasedataField
            && !(this.filterField.getFieldProp() instanceof ComboProp)
            && !(this.filterField.getFieldProp() instanceof BooleanProp)
            && !(this.filterField.getFieldProp() instanceof DateTimeProp);
    }
    
    /**
     * 获取缺省的数据过滤条件
     * @param mainEntityType
     * @return
     */
    @SdkInternal
    protected List<QFilter> getDefaultDataFilters(MainEntityType mainEntityType) {
        List<QFilter> qFilters = new ArrayList<>();
        // Only the approved-data filter from PermissionFilterUtil is added, and only when it
        // exists.
        QFilter approvedQFilter = PermissionFilterUtil.getApprovedFilter(mainEntityType);
        if (approvedQFilter != null) {
            qFilters.add(approvedQFilter);
        }
        return qFilters;
    }

    /**
     * 获取自定义数据过滤条件
     * @param mainEntityType
     * @return
     */
    protected List<QFilter> getCustomFilter(MainEntityType mainEntityType) {
        // Holds only the default data filters at this level; the method is protected, so
        // subclasses can extend the list.
        List<QFilter> qFilters = new ArrayList<>();

        // 加载缺省数据过滤
        qFilters.addAll(getDefaultDataFilters(mainEntityType));

        return qFilters;
    }

    @SdkInternal
    protected String getAppId() {
        // Requires a view with a form show parameter.
        return this.getView().getFormShowParameter().getCheckRightAppId();
    }


    @SdkInternal
    protected boolean isMainOrgProp(IDataEntityProperty basedataProp) {
        return EntityTypeUtil.isMainOrgProp(basedataProp);
    }

    @SdkInternal
    protected String getEntityId(BasedataProp basedataProp) {
        // Expects the prop's parent to be a MainEntityType; any other parent type fails the cast.
        MainEntityType billEntityType = (MainEntityType)basedataProp.getParent();
        return billEntityType.getName();
    }

    /**
     * 获取基础字段属性实例。
     * @param entityType
     * @return
     */
    @SdkInternal
    protected IDataEntityProperty getEntityProperty(MainEntityType entityType) {
        return EntityTypeUtil.getDataEntityProperty(this.getFieldName(), entityType, true);
    }

    @SdkInternal
    String getItemClassTypeEntityId(ItemClassProp itemClassProp) {
        // Null here, so ItemClassProp fields keep their plain FilterField and createColumn sends a
        // null entityId for them.
        return null;
    }

    /**
     * 获取过滤字段。
     * @return
     */
    @SdkInternal
    public FilterField getFilterField() {
        // The first successful resolution caches the field and calls addFieldCompareTypes once. A
        // failed resolution stays null and is retried on every call.
        if (filterField == null) {
            filterField = FilterField.create(entityType, getFieldName());
            if(filterField != null) {
                IDataEntityProperty basedataProp = filterField.getLatestParent();
                // For item class fields, a non-null type entity id from the hook replaces the
                // field with one built by createForItemClassProp.
                if(basedataProp instanceof ItemClassProp){
                    String itemClassTypeEntityId = getItemClassTypeEntityId((ItemClassProp) basedataProp);
                    if (itemClassTypeEntityId != null) {
                        filterField = FilterField.createForItemClassProp(entityType, fieldName, itemClassTypeEntityId);
                    }
                }
                addFieldCompareTypes();
            }
        }
        // 除报表外，字段不存在时报错
        if (!(this.getView() instanceof IReportView) && filterField == null) {
            // The error carries the entity name and a message built from the field name and the
            // code FIELDNOTEXISTS000005.
            throw new KDBizException(BosErrorCode.fieldNotExist, this.entityType.getName(),
                    String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1",
                            "bos-form-core", new Object[0]), this.getFieldName(), "FIELDNOTEXISTS000005"));
        }
        return filterField;
    }

    protected void addFieldCompareTypes() {
        // do nothing
    }

    @SdkInternal
    protected String getFilterControlType() {
        // Text controls and primary key fields switch to the base data control type when one is
        // set. For example, a text field whose base data control type is t returns t.
        if (("text".equals(this.getFilterField().getFilterControlType()) || this.getFilterField().getFieldProp() instanceof PKFieldProp)
            && StringUtils.isNotBlank(this.getFilterField().getBaseDataFilterControlType())) {
            return this.getFilterField().getBaseDataFilterControlType();
        }
        return this.getFilterField().getFilterControlType();
    }

    public String getFilterFieldName() {
        // Without an entity type the raw name is returned, so no field resolution or exception
        // happens.
        if (this.isEntityField() && entityType != null) {
            return this.getFilterField().getFieldName();
        } else {
            return this.fieldName;
        }
    }

    @SdkInternal
    protected void createBlankProp() {
        // 字段名为空时报错，否则通知过滤列初始化监听
        if (getFieldName() == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist, this.entityType.getName(),
                    String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1",
                            "bos-form-core", new Object[0]), this.getFieldName(), "FIELDNOTEXISTS000006"));
        }
        // Listeners run in the order the context returns them, each receiving this column. The
        // context must be set before this is called.
        for (Consumer<FilterColumn> initListener : this.context.getFilterColumnInitListeners()) {
            initListener.accept(this);
        }
    }

    @SdkInternal
    public void addProp() {
        FieldProp fieldProp = null;
        // Only "date" gets a DateProp. Any other type, including null, gets a TextProp.
        if ("date".equals(this.getType())) {
            fieldProp = new DateProp();
        }
        else {
            fieldProp = new TextProp();
        }
        fieldProp.setFilterControlType(this.getType());
        fieldProp.setName(this.getFieldName());
        fieldProp.setDisplayName(this.getCaption());
        fieldProp.setDbIgnore(true);
        // The property is added to the entityType object itself, so every holder of that same
        // object sees it.
        this.entityType.addProperty(fieldProp);
    }

    @Override
    public boolean equals(Object obj) {
        // A null field name equals nothing, not even this column. Two columns with the same name
        // are equal whatever their other settings are. Objects that are not columns fall back to
        // super.equals.
        if (this.fieldName == null) {
            return false;
        }
        if (obj instanceof FilterColumn) {
            FilterColumn other = (FilterColumn) obj;
            return this.fieldName.equals(other.getFieldName());
        }
        else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, with 0 for a null name.
        return (fieldName != null) ? fieldName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return this.fieldName;
    }

    @SdkInternal
    public void addFilterFields(Map<String, FilterField> filterFields) {
        // The column's caption overrides the caption on the cached FilterField before it is
        // registered under its resolved name. A later column with the same name replaces the
        // earlier entry.
        if (this.caption != null) {
            this.getFilterField().setCaption(this.caption);
        }
        filterFields.put(this.getFilterField().getFieldName(), this.getFilterField());
    }

    public List<FilterColumn> getFilterColumns() {
        List<FilterColumn> filterColumns = new ArrayList<>();
        // A plain column is its own only member, in a new list on each call.
        filterColumns.add(this);
        return filterColumns;
    }

    @SdkInternal
    protected List<Map<String, List<Object>>> getFilterValues(Map<String, List<Object>> value) {
        // Wraps the single filter value in a new one-element list.
        List<Map<String, List<Object>>> filterValues = new ArrayList<Map<String, List<Object>>>();
        filterValues.add(value);
        return filterValues;
    }

    @SdkInternal
    protected IDataEntityProperty getLatestParent() {
        return this.getFilterField().getLatestParent();
    }

    @SdkInternal
    protected boolean isNeedHideOrg() {
        // 单组织模式下判断是否需要隐藏组织
        if (this.getContext().isSingleOrgMode() && this.getFilterField() != null) {
            return CoreSingleOrgContextHelper.isNeedHideOrg(this.getFilterField());
        }
        return false;
    }

    /**
     * 过滤字段属于黑名单
     * @return
     */
    @SdkInternal
    protected boolean isBlackField() {
        // Only the first name segment is checked, so org.name counts as blacklisted when org is in
        // the list.
        return this.getContext().getBlackFields().contains(this.getFieldName().split("\\.")[0]);
    }

    /**
     * 基础资料实体id
     */
    private String entityId;

    private void initEntityId() {
    	IDataEntityProperty latestParent = this.getLatestParent();
		// Master base data uses its parent entity's name instead of the base entity id. Reference
		// bill fields use the bill entity id.
		if (latestParent instanceof IBasedataField) {
			entityId = ((IBasedataField) latestParent).getBaseEntityId();
			if (latestParent instanceof MasterBasedataProp) {
				entityId = latestParent.getParent().getName();
			}
		}else if (latestParent instanceof IRefBillField) {
			entityId = ((IRefBillField) latestParent).getBillEntityId();
		}

		// 多文本属性需特殊处理
        if (entityId == null && "text".equals(getFilterControlType()) && getFilterField()
            .getSrcFieldProp() instanceof FlexProp
				|| entityId == null && getFilterField().getSrcFieldProp() instanceof TextProp) {
			// Because && binds tighter than ||, this runs when no id was found and either the
			// control is text over a FlexProp source or the source is any TextProp.
			entityId = "bos_multitext";
		}
    }

    private String getRealEntityId() {
        IDataEntityProperty latestParent = this.getLatestParent();
        // ItemClassProp ignores the cached entityId and asks the hook each time.
        if(latestParent instanceof ItemClassProp){
            return getItemClassTypeEntityId((ItemClassProp) latestParent);
        }
        return entityId;
    }

    boolean isBaseDataField(IDataEntityProperty latestParent) {
        // The same test as isBaseDataProp, but for the given parent and without the entity-field
        // check.
        return latestParent instanceof IBasedataField
                && this.filterField != null
                && !(this.filterField.getFieldProp() instanceof ComboProp)
                && !(this.filterField.getFieldProp() instanceof BooleanProp)
                && !(this.filterField.getFieldProp() instanceof DateTimeProp);
    }

    FilterField getOrgFieldField() {
        return this.getFilterField();
    }

    String getNameField(IBasedataField basedataProp,BasedataEntityType dt , String pkField) {
        // Starts from the field's own property name. It is replaced only when it is the pk, the
        // number property, or itself a base data field, and a display prop is set. For example,
        // display prop "number" gives the number property.
        String nameField = this.getOrgFieldField().getFieldProp().getName();
        if ((nameField.equalsIgnoreCase(pkField) || nameField.equalsIgnoreCase(dt.getNumberProperty()) || this.getOrgFieldField().getFieldProp() instanceof IBasedataField)
                && StringUtils.isNotBlank(basedataProp.getDisplayProp())) {
            // Any display prop containing "name" selects the name property. Any other display prop
            // is resolved to its full field name on a sub entity type built from it.
            if(basedataProp.getDisplayProp().contains("name")){
                nameField = dt.getNameProperty();
            }else if("number".equalsIgnoreCase(basedataProp.getDisplayProp())){
                nameField = dt.getNumberProperty();
            }else {
                nameField = basedataProp.getDisplayProp();
                DynamicObjectType subDataEntityType = EntityMetadataCache.getSubDataEntityType(dt.getName(), new ArrayList<>(Collections.singleton(nameField)));
                FilterField filterField = FilterField.create((MainEntityType)subDataEntityType, nameField);
                if(filterField != null){
                    nameField = filterField.getFullFieldName();
                }
            }
        }
        // A blank result falls back to the primary key field.
        return StringUtils.isNotBlank(nameField) ? nameField : pkField;
    }


    StringBuilder getSelectFields(BasedataEntityType dt , String nameField) {
        StringBuilder selectFields = new StringBuilder();
        selectFields.append(getSelectFieldsWithMaster(dt, nameField));

        // The pk is appended unless the name field is already id. For example, name field "name"
        // with pk id gives "name,id", each part prefixed for master base data.
        if (!"id".equalsIgnoreCase(nameField)) {
            selectFields.append(",");
            selectFields.append(getSelectFieldsWithMaster(dt, dt.getPrimaryKey().getName()));
        }
        return selectFields;
    }

    @NotNull
    String getSelectFieldsWithMaster(BasedataEntityType dt , String selectField) {
        // For master base data with master id type 2, fields are read through the prop. For
        // example, prop p and field name give p.name.
        if (this.getLatestParent() instanceof MasterBasedataProp
                && dt.getMasteridType() == 2){
            return ((MasterBasedataProp)this.getLatestParent()).getName() + "." + selectField;
        }
        return selectField;
    }

    protected QueryBaseDataParameter createQueryBaseDataParameter(IBasedataField basedataProp, BasedataEntityType dt,
                                                                  String nameField, String inSelectFields, List<QFilter> inQfilters) {
        // Caller filters come first, followed by the column's own base data filters from
        // getFilter0.
        List<QFilter> filter0 = this.getFilter0(basedataProp);
        List<QFilter> qfilters = new ArrayList<QFilter>(inQfilters.size() + filter0.size());
        qfilters.addAll(inQfilters);
        qfilters.addAll(filter0);
        // Explicit select fields win when they are not blank. Otherwise the name and pk fields
        // from getSelectFields are selected.
        return new QueryBaseDataParameter(qfilters,null,
                dt.getName(),
                StringUtils.isNotBlank(inSelectFields) ? inSelectFields : this.getSelectFields(dt, nameField).toString());
    }


    DynamicObjectCollection queryBaseDataCollections(QueryLookUpdataParameter queryLookUpdataParameter) {


        IDataEntityProperty latestParent = this.getLatestParent();

        // Returns null for columns that are not base data fields.
        if(isBaseDataField(latestParent)) {
            IBasedataField basedataProp = (IBasedataField)latestParent;

            //获取基础资料实体类型
            BasedataEntityType dt = this.getBaseDataEntityType(basedataProp);

            QueryBaseDataParameter queryBaseDataParameter = createQueryBaseDataParameter(
                    basedataProp,
                    dt,
                    this.getNameField(basedataProp, dt, dt.getPrimaryKey().getName()),
                    String.join(",",queryLookUpdataParameter.getShowFields()),
                    queryLookUpdataParameter.getPara().getListFilterParameter().getQFilters());

            // The limit and the data-rule flag come from the lookup parameter.
            return queryBaseDataCollections(basedataProp,dt,queryBaseDataParameter,queryLookUpdataParameter.getLimit(),queryLookUpdataParameter.isNotNeedDataRule());
        }

        return null;
    }

    BasedataEntityType getRealBasedataEntityType() {

        IDataEntityProperty latestParent = this.getLatestParent();

        // Stays null when the latest parent is not a base data field.
        BasedataEntityType basedataEntityType = null;
        if(latestParent instanceof IBasedataField) {
            basedataEntityType = this.getBaseDataEntityType((IBasedataField)latestParent);
        }
        return basedataEntityType;
    }

    Map<String,Object> getShowFormCustomParams() {
        IDataEntityProperty latestParent = this.getLatestParent();
        Map<String, Object> showFormCustomParams = new HashMap<>(16);
        // Only org fields supply custom show-form parameters. Other fields get an empty map.
        if(latestParent instanceof OrgProp) {
            showFormCustomParams =  ((OrgProp)latestParent).getShowFormCustomParams();
        }
        return showFormCustomParams;
    }

    protected DynamicObjectCollection queryBaseDataCollections(IBasedataField basedataProp, BasedataEntityType dt, QueryBaseDataParameter parameterObject, int topSize) {
        // Always applies the data rule, passing notNeedDataRule as false.
        return queryBaseDataCollections(basedataProp,dt,parameterObject,topSize,false);
    }

    protected DynamicObjectCollection queryBaseDataCollections(IBasedataField basedataProp, BasedataEntityType dt, QueryBaseDataParameter parameterObject, int topSize, boolean notNeedDataRule) {

        // Delegates to DataPermFilterHelper, which receives the app id, field name, entity,
        // topSize and this column. The wrapped parameter also carries the main-org flag for the
        // field.
        DataPermFilterHelper dataPermFilterHelper = new DataPermFilterHelper(getAppId(), this.getFieldName()
                , this.getEntityType(), topSize,this);
        dataPermFilterHelper.setNotNeedDataRule(notNeedDataRule);
        return dataPermFilterHelper.queryBaseDataCollections(new QueryBaseDataParameterWithDt(parameterObject,basedataProp,dt,getShowFormCustomParams(),getRealBasedataEntityType(),this.isMainOrgProp((IDataEntityProperty)basedataProp)));
    }
    
    Map<String, String> getColumnServiceContext() {
        // Null here; no column service context is supplied at this level.
        return null;
    }
}
