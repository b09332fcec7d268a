/*
 * Keeps the state of one list view in a page-scoped string cache so that it lasts between
 * requests. This state covers filter parameters, selected and all-row key collections, field sets,
 * permission filters, flags and summary values. Every value is turned into a string (JSON, Base64,
 * a comma-joined list or a serialized QFilter) and stored under a key built from the optional
 * prefix. Many getters also keep the decoded value in an instance field, so later calls skip the
 * cache. Large row collections are split into batches of 1000 row keys: an index key lists the
 * batch numbers, and each batch has its own key. Row counts go to a static distributed cache keyed
 * by page id, and several keys carry no prefix, so all instances over the same page cache share
 * them.
 */
package kd.bos.list;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.TimeoutSummaryResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.ControlTypes;
import kd.bos.form.IPageCache;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.sdk.annotation.SdkInternal;

import org.jetbrains.annotations.NotNull;

/**
 * All lasting state lives in the page cache, and every setter writes to it at once. The instance
 * fields are only per-instance memos, so two instances over the same page cache and prefix read
 * the same data, but a memo filled earlier does not see later writes made by the other instance.
 */
@SdkInternal
public class ListCache {

    /**
     * Rows per batch. A row's batch number is its row key divided by this value with integer
     * division, so row keys 0 to 999 land in batch 0 and row key 2345 in batch 2.
     */
    private static final int REDISBATCHSIZE = 1000;

    /**
     * Has no prefix, so the flex-filter flag is shared by every prefix that uses the same page
     * cache.
     */
    private static final String LISTCACHE_HFF = "listcache_hff";

    /**
     * Joins prefix and suffix with an underscore: prefix "sub" and suffix "qt" give "sub_qt". Keys
     * built by plain concatenation have no separator, so "sub" plus "lvf" gives "sublvf".
     */
    private static final String TWO_PLACEHOLDER = "%s_%s";

    /**
     * Has no prefix. The column filters stored here are JSON, read back by a dedicated
     * ObjectMapper in getAppendingListColumnFilters.
     */
    private static final String APPENDING_LIST_COLUMN_FILTERS = "appendingListColumnFilters";

    /**
     * Key without prefix for the card selection flag, shared by all prefixes on the page cache.
     */
    private static final String CARD_SELECT_STATUS = "cardSelectStatus";

    /**
     * Backing store for every page-scoped value. getCacheMap and getPageCache both return this
     * same object, and some methods use the field directly.
     */
    private IPageCache pageCache;
    
    /**
     * Put in front of most keys so that several list views can share one page cache without
     * overwriting each other's values.
     */
    private String preKey;
    
    /**
     * Read once at construction. Every key in the shared countCache is prefixed with it, so counts
     * of different pages stay apart.
     */
    private String pageId;
    
    /**
     * Static, so one cache is shared by all instances and all pages. Keys must therefore always
     * pass through wrapPageId.
     */
    private static DistributeSessionlessCache countCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("ListCountCache", new DistributeCacheHAPolicy(true, true));

    public ListCache(IPageCache pageCache) {
        // Delegates with an empty prefix.
        this(pageCache, "");
    }
    
    public ListCache(IPageCache pageCache, String preKey) {
        this.pageCache = pageCache;
        // Taken from the page cache here, so the page cache must already know its page id when the
        // instance is created.
        this.pageId = pageCache.getPageId();
        this.preKey = preKey;
    }

    /**
     * Private accessor used by almost every getter and setter. It returns the same object as
     * getPageCache.
     */
    private IPageCache getCacheMap() {
        return pageCache;
    }
    
    IPageCache getPageCache() {
        return pageCache;
    }

    public void savePageCache() {
    }

    void savePageCacheImmediately() {
    }

    // 列表刷新参数过滤条件
    private FilterParameter listViewFilterParameter = null;
    /**
     * Joined to the prefix with no separator, giving for example "sublvf".
     */
    private static final String LISTVIEWFILTERCACHEKEY = "lvf";

    @NotNull
    private String getListViewFilterParameterKey() {
        return this.preKey + LISTVIEWFILTERCACHEKEY;
    }

    /**
     * 获取列表刷新参数过滤参数
     *
     * @return
     */
    public FilterParameter getListViewFilterParameter() {
        // Lazy load: the field is filled from the cache only on first use, and later calls return
        // the field. A value that another instance writes to the same key afterwards is therefore
        // not seen here.
        if (listViewFilterParameter == null && getCacheMap().get(getListViewFilterParameterKey()) != null) {
            listViewFilterParameter = (FilterParameter) ControlTypes.fromJsonStringToObj(getCacheMap().get(getListViewFilterParameterKey()));
        }
        // Never returns null. When nothing is cached, a new empty FilterParameter is kept in the
        // field but is not written to the cache.
        if (listViewFilterParameter == null) {
            listViewFilterParameter = new FilterParameter();
        }
        return listViewFilterParameter;
    }

    /**
     * 设置列表刷新参数过滤参数
     *
     * @param listViewFilterParameter
     */
    public void setListViewFilterParameter(FilterParameter listViewFilterParameter) {
        // The field takes the new value first. The comparison below reads the previously stored
        // JSON, not this field.
        this.listViewFilterParameter = listViewFilterParameter;
        String listViewFilterParameterKey = getListViewFilterParameterKey();
        String cachedJson = getCacheMap().get(listViewFilterParameterKey);
        // The changed flag is recomputed only when an earlier value was stored. The very first set
        // leaves the flag as it was, so with no other writer it stays false.
        if (StringUtils.isNotBlank(cachedJson)) {
            try {
                FilterParameter cachedListViewFilterParameter = (FilterParameter) ControlTypes.fromJsonStringToObj(cachedJson);
                String cachedOrderBy = cachedListViewFilterParameter.getOrderBy();
                if (StringUtils.isBlank(cachedOrderBy)) {
                    cachedOrderBy = "";
                }
                String orderBy = listViewFilterParameter.getOrderBy();
                if (StringUtils.isBlank(orderBy)) {
                    orderBy = "";
                }
                // Marks a change when the text of the QFilter list or the sort order differs.
                // Blank sort orders are turned into "" first, so null and blank compare equal. For
                // example, a stored orderBy of null and a new orderBy of "" with identical filters
                // give false.
                setListViewFilterParameterChanged(!cachedListViewFilterParameter.getQFilters().toString().equals(listViewFilterParameter.getQFilters().toString()) || !cachedOrderBy.equals(orderBy));
            } catch (Exception ex) {
                Log logger = LogFactory.getLog(ListCache.class);
                logger.error(ex);
            }
        }
        // Written after the comparison so that the comparison still sees the old stored value.
        getCacheMap().put(listViewFilterParameterKey, ControlTypes.toJsonString(listViewFilterParameter));

    }

    private String getListViewFilterParameterChangedKey() {
        // Gives for example "sub_lvfp_c".
        return String.format(TWO_PLACEHOLDER, preKey, "lvfp_c");
    }

    /**
     * 获取 列表参数过滤条件是否发生变化（外部有可能会修改列表参数过滤条件）
     *
     * @return true:列表参数过滤条件已变化
     */
    boolean isListViewFilterParameterChanged() {
        // A missing or blank value counts as unchanged (false).
        String s = getCacheMap().get(getListViewFilterParameterChangedKey());
        if (StringUtils.isNotBlank(s)) {
            return Boolean.parseBoolean(s);
        }
        return false;
    }

    /**
     * 设置列表参数过滤条件是否发生变化 （外部有可能会修改列表参数过滤条件）
     *
     * @param isChanged
     */
    void setListViewFilterParameterChanged(boolean isChanged) {
        getCacheMap().put(getListViewFilterParameterChangedKey(), Boolean.toString(isChanged));
    }

    // 移动端查询参数过滤条件
    private FilterParameter mobileSearchFilterParameter = null;
    /**
     * Has no prefix, so the mobile search parameter is shared by all prefixes on the page cache.
     * The mobile sort, mobile scheme, tree and tree-root keys below follow the same rule.
     */
    private static final String MOBILESEARCHFILTERCACHEKEY = "ms";

    /**
     * 获取移动端查询参数过滤参数
     *
     * @return
     */
    public FilterParameter getMobileSearchFilterParameter() {
        // Same lazy load and empty default as getListViewFilterParameter: the cache is read only
        // while the field is null.
        if (mobileSearchFilterParameter == null && getCacheMap().get(MOBILESEARCHFILTERCACHEKEY) != null) {
            mobileSearchFilterParameter = (FilterParameter) ControlTypes.fromJsonStringToObj(getCacheMap().get(MOBILESEARCHFILTERCACHEKEY));
        }
        if (mobileSearchFilterParameter == null) {
            mobileSearchFilterParameter = new FilterParameter();
        }
        return mobileSearchFilterParameter;
    }

    /**
     * 设置移动端查询参数过滤参数
     *
     * @param mobileSearchFilterParameter
     */
    public void setMobileSearchFilterParameter(FilterParameter mobileSearchFilterParameter) {
        this.mobileSearchFilterParameter = mobileSearchFilterParameter;
        getCacheMap().put(MOBILESEARCHFILTERCACHEKEY, ControlTypes.toJsonString(mobileSearchFilterParameter));
    }

    // 移动端简单过滤排序参数过滤条件
    private FilterParameter mobFilterSortFilterParameter = null;
    private static final String MOBFILTERSORTFILTERCACHEKEY = "mfs";

    public FilterParameter getMobFilterSortFilterParameter() {
        if (mobFilterSortFilterParameter == null && getCacheMap().get(MOBFILTERSORTFILTERCACHEKEY) != null) {
            mobFilterSortFilterParameter = (FilterParameter) ControlTypes.fromJsonStringToObj(getCacheMap().get(MOBFILTERSORTFILTERCACHEKEY));
        }
        if (mobFilterSortFilterParameter == null) {
            mobFilterSortFilterParameter = new FilterParameter();
        }
        return mobFilterSortFilterParameter;
    }

    public void setMobFilterSortFilterParameter(FilterParameter mobFilterSortFilterParameter) {
        this.mobFilterSortFilterParameter = mobFilterSortFilterParameter;
        // A null argument clears only the field and leaves the cached JSON in place. The next
        // getter call therefore reloads the previously cached value.
        if (mobFilterSortFilterParameter != null) {
            getCacheMap().put(MOBFILTERSORTFILTERCACHEKEY, ControlTypes.toJsonString(mobFilterSortFilterParameter));
        }
    }

    // 移动端查询方案参数过滤条件
    private FilterParameter mobSchemeQueryFilterParameter = null;
    private static final String MOB_SCHEME_QUERY_FILTER_CACHE_KEY = "msqf";

    public FilterParameter getMobSchemeQueryFilterParameter() {
        // Lazy load as above. The result is never null, but an empty default is not written back.
        if (mobSchemeQueryFilterParameter == null && getCacheMap().get(MOB_SCHEME_QUERY_FILTER_CACHE_KEY) != null) {
            mobSchemeQueryFilterParameter = (FilterParameter) ControlTypes.fromJsonStringToObj(getCacheMap().get(MOB_SCHEME_QUERY_FILTER_CACHE_KEY));
        }
        if (mobSchemeQueryFilterParameter == null) {
            mobSchemeQueryFilterParameter = new FilterParameter();
        }
        return mobSchemeQueryFilterParameter;
    }

    public void setMobSchemeQueryFilterParameter(FilterParameter mobSchemeQueryFilterParameter) {
        this.mobSchemeQueryFilterParameter = mobSchemeQueryFilterParameter;
        // Null behaves as in setMobFilterSortFilterParameter: the field is cleared and the cache
        // is kept.
        if (mobSchemeQueryFilterParameter != null) {
            getCacheMap().put(MOB_SCHEME_QUERY_FILTER_CACHE_KEY, ControlTypes.toJsonString(mobSchemeQueryFilterParameter));
        }
    }

    // 缩进列表刷新参数过滤条件
    private FilterParameter treeListFilterParameter = null;
    private static final String TREELISTFILTERCACHEKEY = "tlf";

    /**
     * 获取缩进列表刷新参数过滤参数
     *
     * @return
     */
    public FilterParameter getTreeListFilterParameter() {
        // Same lazy load and empty default as the other FilterParameter getters, stored under the
        // shared key "tlf".
        if (treeListFilterParameter == null && getCacheMap().get(TREELISTFILTERCACHEKEY) != null) {
            treeListFilterParameter = (FilterParameter) ControlTypes.fromJsonStringToObj(getCacheMap().get(TREELISTFILTERCACHEKEY));
        }
        if (treeListFilterParameter == null) {
            treeListFilterParameter = new FilterParameter();
        }
        return treeListFilterParameter;
    }

    /**
     * 设置缩进列表刷新参数过滤参数
     *
     * @param treeListFilterParameter
     */
    public void setTreeListFilterParameter(FilterParameter treeListFilterParameter) {
        this.treeListFilterParameter = treeListFilterParameter;
        getCacheMap().put(TREELISTFILTERCACHEKEY, ControlTypes.toJsonString(treeListFilterParameter));
    }

    // 缩进根节点列表刷新参数过滤条件
    private FilterParameter treeRootListFilterParameter = null;
    private static final String TREEROOTLISTFILTERCACHEKEY = "trlf";

    /**
     * 获取缩进列表刷新参数过滤参数
     *
     * @return
     */
    public FilterParameter getTreeRootListFilterParameter() {
        // Same pattern, under the shared key "trlf". Tree and tree-root parameters are kept apart
        // only by their keys.
        if (treeRootListFilterParameter == null && getCacheMap().get(TREEROOTLISTFILTERCACHEKEY) != null) {
            treeRootListFilterParameter = (FilterParameter) ControlTypes.fromJsonStringToObj(getCacheMap().get(TREEROOTLISTFILTERCACHEKEY));
        }
        if (treeRootListFilterParameter == null) {
            treeRootListFilterParameter = new FilterParameter();
        }
        return treeRootListFilterParameter;
    }

    /**
     * 设置缩进列表刷新参数过滤参数
     *
     * @param treeRootListFilterParameter
     */
    public void setTreeRootListFilterParameter(FilterParameter treeRootListFilterParameter) {
        this.treeRootListFilterParameter = treeRootListFilterParameter;
        getCacheMap().put(TREEROOTLISTFILTERCACHEKEY, ControlTypes.toJsonString(treeRootListFilterParameter));
    }

    // 过滤面板展示的第一个字段所在的分录实体
    private String firstEntryEntity;

    public void setFirstEntryEntity(String firstEntryEntity) {
        this.firstEntryEntity = firstEntryEntity;
        // The key is the prefix plus "fee" with no separator. The value is stored as given.
        getCacheMap().put(this.preKey + "fee", firstEntryEntity);
    }

    public String getFirstEntryEntity() {
        // Returns the memo when present. When the value was neither set nor cached, the result is
        // null.
        if (firstEntryEntity != null) {
            return firstEntryEntity;
        }
        String cacheKey = this.preKey + "fee";
        String cachedValue = this.getCacheMap().get(cacheKey);
        if (cachedValue != null) {
            firstEntryEntity = cachedValue;
        }
        return firstEntryEntity;
    }

    // 过滤面板使用的分录指标的实体ID+分录实体Key映射关系
    private List<EntryEntityDto> entryEntityDtos;

    public void setEntryEntityDtos(List<EntryEntityDto> entryEntityDtos) {
        this.entryEntityDtos = entryEntityDtos;
        // Stored as a JSON list and read back as a list of EntryEntityDto.
        getCacheMap().put(this.preKey + "eed", SerializationUtils.toJsonString(entryEntityDtos));
    }

    public List<EntryEntityDto> getEntryEntityDtos() {
        // Memoized after the first successful read. The result is null when nothing was ever set.
        if (entryEntityDtos != null) {
            return entryEntityDtos;
        }
        String cacheKey = this.preKey + "eed";
        String json = this.getCacheMap().get(cacheKey);
        if (json != null) {
            entryEntityDtos = SerializationUtils.fromJsonStringToList(json, EntryEntityDto.class);
        }
        return entryEntityDtos;
    }

    // 过滤面板使用的标题
    private LocaleString filterContainerTitle;

    public LocaleString getFilterContainerTitle() {
        if (filterContainerTitle != null) {
            return filterContainerTitle;
        }
        // The suffix starts with an underscore, so prefix "sub" gives "sub_fcTitle". The result is
        // null when nothing is cached.
        String cacheKey = this.preKey + "_fcTitle";
        if (this.getCacheMap().get(cacheKey) != null) {
            filterContainerTitle = SerializationUtils.fromJsonString(this.getCacheMap().get(cacheKey), LocaleString.class);
        }
        return filterContainerTitle;
    }

    public void setFilterContainerTitle(LocaleString filterContainerTitle) {
        this.filterContainerTitle = filterContainerTitle;
        getCacheMap().put(this.preKey + "_fcTitle", SerializationUtils.toJsonString(filterContainerTitle));
    }

    // 过滤面板上过滤条件的默认值
    private FilterContainerFilterValues cachedFilterValues;

    public FilterContainerFilterValues getCachedFilterValues() {
        if (cachedFilterValues != null) {
            return cachedFilterValues;
        }
        String cacheKey = this.preKey + "_cachedFilterValues";
        if (this.getCacheMap().get(cacheKey) != null) {
            cachedFilterValues = FilterContainerFilterValues.deSerialize(this.getCacheMap().get(cacheKey));
        }
        // Never returns null: with no cached value an empty FilterContainerFilterValues is created
        // and kept.
        if (cachedFilterValues == null) {
            cachedFilterValues = new FilterContainerFilterValues();
        }
        return cachedFilterValues;
    }

    public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
        this.cachedFilterValues = cachedFilterValues;
        // serialize is called on the argument, so it must not be null.
        getCacheMap().put(this.preKey + "_cachedFilterValues", cachedFilterValues.serialize());
    }


    // selectedValues
    Map<String, Object> selectedValues = new HashMap<>();

    public Map<String, Object> getSelectedValues() {
        String cacheKey = this.preKey + "_sv";
        // The cache is read only while the in-memory map is empty. After an empty map is set,
        // every call re-reads the cache, and a non-empty map hides later cache writes. Values are
        // stored as Base64 Java serialization, so they must be serializable.
        if (selectedValues.isEmpty() && this.getCacheMap().get(cacheKey) != null) {
            selectedValues = (Map) SerializationUtils.deSerializeFromBase64(this.getCacheMap().get(cacheKey));
        }
        return selectedValues;
    }

    public void setSelectedValues(Map<String, Object> selectedValues) {
        this.selectedValues = selectedValues;
        getCacheMap().put(this.preKey + "_sv", SerializationUtils.serializeToBase64(selectedValues));
    }

    private String getFieldMapKey() {
        return this.preKey + "_fk";
    }

    Map<String, String> getFieldKeyMap() {
        // Returns a new empty map when nothing is stored. Changes to the returned map are not kept
        // until putFieldKeyMap is called.
        return this.getCacheMap().get(this.getFieldMapKey()) == null ? new HashMap<String, String>() : (Map<String, String>) SerializationUtils.fromJsonString(this.getCacheMap().get(this.getFieldMapKey()), Map.class);
    }

    void putFieldKeyMap(Map<String, String> fieldKeyMap) {
        getCacheMap().put(this.getFieldMapKey(), SerializationUtils.toJsonString(fieldKeyMap));
    }

    /**
     * 选中的主组织id
     *
     * @return
     */
    private String getSelectedMainOrgIdsKey() {
        // Gives for example "sub_soids".
        return String.format(TWO_PLACEHOLDER, this.preKey, "soids");
    }

    public List<Long> getSelectedMainOrgIds() {
        String selectedMainOrgIdsKey = getSelectedMainOrgIdsKey();
        if (getCacheMap().get(selectedMainOrgIdsKey) != null) {
            // Decoded from Base64 on every call and not memoized. A fresh empty list comes back
            // when nothing is stored.
            return (List<Long>) SerializationUtils.deSerializeFromBase64(getCacheMap().get(selectedMainOrgIdsKey));
        }
        return new ArrayList<>(0);
    }

    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        getCacheMap().put(getSelectedMainOrgIdsKey(), SerializationUtils.serializeToBase64(selectedMainOrgIds));
    }

    private String getQueryTypeKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "qt");
    }

    String getQueryType() {
        String queryTypeKey = getQueryTypeKey();
        if (getCacheMap().get(queryTypeKey) != null) {
            return getCacheMap().get(queryTypeKey);
        }
        // Returns "" rather than null when no query type was stored.
        return "";
    }

    void setQueryType(String queryType) {
        getCacheMap().put(getQueryTypeKey(), queryType);
    }

    /**
     * Memo of the first decided isMulti value, kept as the text "true" or "false".
     */
    private String isMultiString = null;

    private String getIsMultiKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "im");
    }

    /**
     * The argument is only a default. The first call with nothing cached stores it and returns it;
     * every later call returns the stored value and ignores the argument. For example,
     * isMulti(true) followed by isMulti(false) returns true both times.
     */
    boolean isMulti(boolean isMulti) {
        String isMultiKey = getIsMultiKey();
        if (null == isMultiString && getCacheMap().get(isMultiKey) == null) {
            isMultiString = Boolean.toString(isMulti);
            // Writes through pageCache directly, which is the same object getCacheMap returns.
            pageCache.put(getIsMultiKey(), isMultiString);
            return isMulti;
        } else if (null != isMultiString) {
            return Boolean.parseBoolean(isMultiString);
        } else {
            // Another instance stored the value first. It is read from the cache on each call
            // without filling the memo.
            return Boolean.parseBoolean(getCacheMap().get(isMultiKey));
        }
    }

    private String isDefaultOrderString = null;

    private String getIsDefaultOrderKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "do");
    }

    /**
     * Works like isMulti: the first call fixes the value, and later arguments are ignored.
     */
    boolean isDefaultOrder(boolean isDefaultOrder) {
        String isDefaultOrderKey = getIsDefaultOrderKey();
        if (null == isDefaultOrderString && getCacheMap().get(isDefaultOrderKey) == null) {
            isDefaultOrderString = Boolean.toString(isDefaultOrder);
            getCacheMap().put(getIsDefaultOrderKey(), isDefaultOrderString);
            return isDefaultOrder;
        } else if (null != isDefaultOrderString) {
            return Boolean.parseBoolean(isDefaultOrderString);
        } else {
            return Boolean.parseBoolean(getCacheMap().get(isDefaultOrderKey));
        }
    }

    private String getHasFlexFilterKey() {
        return LISTCACHE_HFF;
    }

    public void setHasFlexFilter(boolean hasFlexFilter) {
        getCacheMap().put(getHasFlexFilterKey(), Boolean.toString(hasFlexFilter));
    }

    /**
     * Returns false when the shared flag was never set.
     */
    public boolean hasFlexFiler() {
        String hasFlexFilterKey = getHasFlexFilterKey();
        if (getCacheMap().get(hasFlexFilterKey) == null) {
            return false;
        }
        return Boolean.parseBoolean(getCacheMap().get(hasFlexFilterKey));
    }

    private String getFieldControlRulesKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "fcr");
    }

    /**
     * Not memoized: each call decodes the JSON again. New empty rules come back when nothing is
     * stored.
     */
    FieldControlRules getFieldControlRules() {
        String fieldControlRulesKey = getFieldControlRulesKey();
        if (getCacheMap().get(fieldControlRulesKey) != null) {
            return SerializationUtils.fromJsonString(getCacheMap().get(fieldControlRulesKey), FieldControlRules.class);
        }
        return new FieldControlRules();
    }

    void setFieldControlRules(FieldControlRules fieldControlRules) {
        // Null is stored as empty rules, so isExsitFieldControlRules becomes true after any call.
        if (fieldControlRules != null) {
            getCacheMap().put(getFieldControlRulesKey(), SerializationUtils.toJsonString(fieldControlRules));
        } else {
            getCacheMap().put(getFieldControlRulesKey(), SerializationUtils.toJsonString(new FieldControlRules()));
        }
    }

    private String getMainOrgQFilterKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "mo");
    }

    QFilter getMainOrgQFilter() {
        String mainOrgQFilterKey = getMainOrgQFilterKey();
        if (getCacheMap().get(mainOrgQFilterKey) != null) {
            String s = getCacheMap().get(mainOrgQFilterKey);
            // "1" is the marker setMainOrgQFilter writes for a null filter. A filter explicitly
            // set to null and one never set both return null, and isExsitMainOrgQFilter tells the
            // two apart.
            if (!"1".equals(s)) {
                return QFilter.fromSerializedString(s);
            }
        }
        return null;
    }

    void setMainOrgQFilter(QFilter mainOrgQFilter) {
        if (mainOrgQFilter != null) {
            getCacheMap().put(getMainOrgQFilterKey(), mainOrgQFilter.toSerializedString());
        } else {
            // Marker meaning the filter was set to null, as opposed to never set.
            getCacheMap().put(getMainOrgQFilterKey(), "1");
        }
    }

    private String getSpecialDataPermQFilterKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "sdpq");
    }

    QFilter getSpecialDataPermQFilter() {
        String specialDataPermQFilterKey = getSpecialDataPermQFilterKey();
        if (getCacheMap().get(specialDataPermQFilterKey) != null) {
            String s = getCacheMap().get(specialDataPermQFilterKey);
            // Uses the same "1" marker for null as the main-org filter.
            if (!"1".equals(s)) {
                return QFilter.fromSerializedString(s);
            }
        }
        return null;
    }

    void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
        if (specialDataPermQFilter != null) {
            getCacheMap().put(getSpecialDataPermQFilterKey(), specialDataPermQFilter.toSerializedString());
        } else {
            getCacheMap().put(getSpecialDataPermQFilterKey(), "1");
        }
    }

    private String getDataPermQFiltersKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "dpq");
    }

    List<QFilter> getDataPermQFilters() {
        List<QFilter> dataPermQFilters = new ArrayList();
        String dataPermQFiltersKey = getDataPermQFiltersKey();
        if (getCacheMap().get(dataPermQFiltersKey) != null) {
            // Stored as a JSON list of serialized filter strings, and each one is rebuilt into a
            // QFilter. An empty list comes back when nothing is stored.
            List<String> qFilterSerialList = SerializationUtils.fromJsonStringToList(getCacheMap().get(dataPermQFiltersKey), String.class);
            for (String qFilterSerial : qFilterSerialList) {
                dataPermQFilters.add(QFilter.fromSerializedString(qFilterSerial));
            }
        }
        return dataPermQFilters;
    }

    void setDataPermQFilters(List<QFilter> dataPermQFilters) {
        List<String> qFilterSerialList = new ArrayList();
        // The list itself must not be null. Null elements are dropped, so [f1, null, f2] is stored
        // as two strings and read back as two filters.
        for (QFilter dataPermQFilter : dataPermQFilters) {
            if (dataPermQFilter != null) {
                qFilterSerialList.add(dataPermQFilter.toSerializedString());
            }
        }
        getCacheMap().put(getDataPermQFiltersKey(), SerializationUtils.toJsonString(qFilterSerialList));
    }

    private String getBillEntityIdKey() {
        // With a blank prefix the key is just "be". With prefix "sub" it is "sub_be".
        return StringUtils.isNotBlank(this.preKey) ? String.format(TWO_PLACEHOLDER, this.preKey, "be") : "be";
    }

    public String getBillEntityId() {
        String billEntityIdKey = getBillEntityIdKey();
        if (getCacheMap().get(billEntityIdKey) != null) {
            return getCacheMap().get(billEntityIdKey);
        }
        // Returns null when nothing is stored.
        return null;
    }

    public void setBillEntityId(String billEntityId) {
        getCacheMap().put(getBillEntityIdKey(), billEntityId);
    }

    private String getBillFormIdKey() {
        // Uses the same prefix rule as the bill entity key: "bf" or, with prefix "sub", "sub_bf".
        return StringUtils.isNotBlank(this.preKey) ? String.format(TWO_PLACEHOLDER, this.preKey, "bf") : "bf";
    }

    public String getBillFormId() {
        String billFormIdKey = getBillFormIdKey();
        if (getCacheMap().get(billFormIdKey) != null) {
            return getCacheMap().get(billFormIdKey);
        }
        return null;
    }

    public void setBillFormId(String billFormId) {
        getCacheMap().put(getBillFormIdKey(), billFormId);
    }
    
    private String getIsQingViewAddedKey() {
        // Has no prefix, so the flag is shared by all prefixes on the page cache.
        return "isqa"; 
    }
    
    public boolean getIsQingViewAdded() {
        String isQingViewAddedKey = getIsQingViewAddedKey();
        if (getCacheMap().get(isQingViewAddedKey) != null) {
            return Boolean.parseBoolean(getCacheMap().get(isQingViewAddedKey));
        }
        // Returns false when the flag was never set.
        return false;
    }
    
    public void setIsQingViewAdded(boolean isQingViewAdded) {
        getCacheMap().put(getIsQingViewAddedKey(), Boolean.toString(isQingViewAdded));
    }
    

    private String getEntryEntityKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "ee");
    }

    private String getBillEntryEntityKey() {
        // Has no prefix. setEntryEntity writes this key together with the prefixed entry-entity
        // key.
        return "blee";
    }

    public String getEntryEntity() {
        String entryEntityKey = getEntryEntityKey();
        if (getCacheMap().get(entryEntityKey) != null) {
            return getCacheMap().get(entryEntityKey);
        }
        // Returns null when nothing is stored.
        return null;
    }

    public String getBillEntryEntity() {
        String billEntryEntityKey = getBillEntryEntityKey();
        if (getCacheMap().get(billEntryEntityKey) != null) {
            return getCacheMap().get(billEntryEntityKey);
        }
        return null;
    }

    void setEntryEntity(String entryEntity) {
        getCacheMap().put(getEntryEntityKey(), entryEntity);
        // Also written to the shared key, so getBillEntryEntity returns the last value written by
        // any instance on the page cache, whatever its prefix.
        getCacheMap().put(getBillEntryEntityKey(), entryEntity);
    }

    private String getFilterParameterKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "fp");
    }

    FilterParameter getFilterParameter() {
        String filterParameterKey = getFilterParameterKey();
        if (getCacheMap().get(filterParameterKey) != null) {
            // Not memoized. Changing the returned object has no effect until setFilterParameter
            // stores it.
            return (FilterParameter) ControlTypes.fromJsonStringToObj(getCacheMap().get(filterParameterKey));
        }
        return new FilterParameter();
    }

    void setFilterParameter(FilterParameter filterParameter) {
        getCacheMap().put(getFilterParameterKey(), ControlTypes.toJsonString(filterParameter));
    }

    private String getClientQueryFilterParameterKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "cqfp");
    }

    FilterParameter getClientQueryFilterParameter() {
        String filterParameterKey = getClientQueryFilterParameterKey();
        if (getCacheMap().get(filterParameterKey) != null) {
            return (FilterParameter) ControlTypes.fromJsonStringToObj(getCacheMap().get(filterParameterKey));
        }
        return new FilterParameter();
    }

    void setClientQueryFilterParameter(FilterParameter queryFilterParameter) {
        String filterParameterKey = getClientQueryFilterParameterKey();
        String cachedJson = getCacheMap().get(filterParameterKey);
        String json = ControlTypes.toJsonString(queryFilterParameter);
        // Compares the JSON text with what was stored before. The first call finds nothing stored
        // (cachedJson is null), so it always marks a change. Calling again with an equal parameter
        // marks no change.
        setClientQueryFilterParameterChanged(!json.equals(cachedJson));
        getCacheMap().put(getClientQueryFilterParameterKey(), json);
    }

    private String getIsClientQueryFilterParameterChangedKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "cqfp_c");
    }

    /**
     * 获取 单据内列表参数过滤条件是否发生变化（外部有可能会修改列表参数过滤条件）
     *
     * @return true:列表参数过滤条件已变化
     */
    boolean isClientQueryFilterParameterChanged() {
        // A missing or blank value counts as unchanged.
        String s = getCacheMap().get(getIsClientQueryFilterParameterChangedKey());
        if (StringUtils.isNotBlank(s)) {
            return Boolean.parseBoolean(s);
        }
        return false;
    }

    /**
     * 设置 单据内列表参数过滤条件是否发生变化 （外部有可能会修改列表参数过滤条件）
     *
     * @param isChanged
     */
    void setClientQueryFilterParameterChanged(boolean isChanged) {
        getCacheMap().put(getIsClientQueryFilterParameterChangedKey(), Boolean.toString(isChanged));
    }

    private String getHeaderCannotReadSelectFieldsKey() {
        // Key for the header set of unreadable fields. It has no prefix.
        return "crhsf_h";
    }

    /**
     * 获取拉单界面 不能查询的字段
     *
     * @return
     */
    public Set<String> getHeaderCannotReadSelectFields() {
        String cannotReadSelectFields = getCacheMap().get(getHeaderCannotReadSelectFieldsKey());
        // Values are joined with commas, so field names must not contain commas. An empty set is
        // stored as "", and because blank counts as absent it comes back as an empty set.
        if (StringUtils.isNotBlank(cannotReadSelectFields)) {
            return new HashSet<>(Arrays.asList(cannotReadSelectFields.split(",")));
        }
        return new HashSet<>(0);
    }

    /**
     * 设置 拉单界面 不能查询的字段
     *
     * @param cannotReadHeaderSelectFields
     */
    public void setHeaderCannotReadSelectFields(Set<String> cannotReadHeaderSelectFields) {
        // Requires a non-null set. The stored text replaces any earlier set.
        getCacheMap().put(getHeaderCannotReadSelectFieldsKey(), String.join(",", cannotReadHeaderSelectFields));
    }

    private String getFilterControlCannotReadSelectFieldsKey() {
        // Key for the filter-control set of unreadable fields. It has no prefix.
        return "crhsf_f";
    }

    /**
     * 获取 普通列表查询 不能查询的字段
     *
     * @return
     */
    public Set<String> getFilterControlCannotReadSelectFields() {
        String cannotReadSelectFields = getCacheMap().get(getFilterControlCannotReadSelectFieldsKey());
        // Same comma-split decoding as the header set, including the empty-set case.
        if (StringUtils.isNotBlank(cannotReadSelectFields)) {
            return new HashSet<>(Arrays.asList(cannotReadSelectFields.split(",")));
        }
        return new HashSet<>(0);
    }

    /**
     * 设置 普通列表查询 不能查询的字段
     *
     * @param cannotReadSelectFields
     */
    public void setFilterControlCannotReadSelectFields(Set<String> cannotReadSelectFields) {
        getCacheMap().put(getFilterControlCannotReadSelectFieldsKey(), String.join(",", cannotReadSelectFields));
    }

    // 头部查询字段
    private Set<String> headerSelectFields = null;

    private String getHeaderSelectFieldsKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "hsf");
    }

    Set<String> getHeaderSelectFields() {
        // Memoized. Once read, later calls return the same set object, so changes a caller makes
        // to it are seen by later calls here but are not stored.
        if (headerSelectFields != null) {
            return headerSelectFields;
        }
        String headerSelectFieldsKey = getHeaderSelectFieldsKey();
        if (getCacheMap().get(headerSelectFieldsKey) != null) {
            headerSelectFields = new HashSet<>(Arrays.asList(getCacheMap().get(headerSelectFieldsKey).split(",")));
        } else {
            headerSelectFields = new HashSet<>(0);
        }
        return headerSelectFields;
    }

    void setHeaderSelectFields(Set<String> headerSelectFields) {
        this.headerSelectFields = headerSelectFields;
        // Comma-joined, so field names must not contain commas. The field keeps the argument
        // itself.
        getCacheMap().put(getHeaderSelectFieldsKey(), String.join(",", headerSelectFields));
    }

    // 不参与比对的头部查询字段
    private Set<String> headerSelectFieldsWithNotCompare = null;

    private String getHeaderSelectFieldsWithNotCompareKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "hsfwnc");
    }

    Set<String> getHeaderSelectFieldsWithNotCompare() {
        // Same memo and comma encoding as getHeaderSelectFields, under its own key.
        if (headerSelectFieldsWithNotCompare != null) {
            return headerSelectFieldsWithNotCompare;
        }
        String headerSelectFieldsWithNotCompareKey = getHeaderSelectFieldsWithNotCompareKey();
        if (getCacheMap().get(headerSelectFieldsWithNotCompareKey) != null) {
            headerSelectFieldsWithNotCompare = new HashSet<>(Arrays.asList(getCacheMap().get(headerSelectFieldsWithNotCompareKey).split(",")));
        } else {
            headerSelectFieldsWithNotCompare = new HashSet<>(0);
        }
        return headerSelectFieldsWithNotCompare;
    }

    void setHeaderSelectFieldsWithNotCompare(Set<String> headerSelectFieldsWithNotCompare) {
        this.headerSelectFieldsWithNotCompare = headerSelectFieldsWithNotCompare;
        // The set must not be null and its names must not contain commas.
        getCacheMap().put(getHeaderSelectFieldsWithNotCompareKey(), String.join(",", headerSelectFieldsWithNotCompare));
    }

    private String getQueryFilterParameterKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "qfp");
    }

    /**
     * 获取单据列表的查询过滤条件
     *
     * @return
     */
    FilterParameter getQueryFilterParameter() {
        String filterParameterKey = getQueryFilterParameterKey();
        if (getCacheMap().get(filterParameterKey) != null) {
            // Not memoized. An empty FilterParameter comes back when nothing is stored.
            return (FilterParameter) ControlTypes.fromJsonStringToObj(getCacheMap().get(filterParameterKey));
        }
        return new FilterParameter();
    }

    void setQueryFilterParameter(FilterParameter queryFilterParameter) {
        String queryFilterParameterKey = getQueryFilterParameterKey();
        String cachedJson = getCacheMap().get(queryFilterParameterKey);
        String json = ControlTypes.toJsonString(queryFilterParameter);
        // Same text comparison as setClientQueryFilterParameter, so the first write always marks a
        // change.
        setQueryFilterParameterChanged(!json.equals(cachedJson));
        getCacheMap().put(queryFilterParameterKey, json);
    }

    private String getIsQueryFilterParameterChangedKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "qfp_c");
    }

    /**
     * 获取 列表参数过滤条件是否发生变化（外部有可能会修改列表参数过滤条件）
     *
     * @return true:列表参数过滤条件已变化
     */
    boolean isQueryFilterParameterChanged() {
        // A missing or blank value counts as unchanged.
        String s = getCacheMap().get(getIsQueryFilterParameterChangedKey());
        if (StringUtils.isNotBlank(s)) {
            return Boolean.parseBoolean(s);
        }
        return false;
    }

    /**
     * 设置列表参数过滤条件是否发生变化 （外部有可能会修改列表参数过滤条件）
     *
     * @param isChanged
     */
    void setQueryFilterParameterChanged(boolean isChanged) {
        getCacheMap().put(getIsQueryFilterParameterChangedKey(), Boolean.toString(isChanged));
    }

    private String getListFieldsKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "lf");
    }

    List<String> getCachedListFields() {
        List<String> listFields = new ArrayList<>();
        String cacheKey = getListFieldsKey();
        if (getCacheMap().get(cacheKey) != null) {
            // Returns an empty list when nothing is stored.
            listFields = SerializationUtils.fromJsonStringToList(getCacheMap().get(cacheKey), String.class);
        }
        return listFields;
    }

    void putCachedListFields(List<String> listFields) {
        String cacheKey = getListFieldsKey();
        getCacheMap().put(cacheKey, SerializationUtils.toJsonString(listFields));
    }

    private String getListKeyFieldsKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "lkf");
    }

    Map<String, String> getCachedListKeyFields() {
        Map<String, String> listKeyFields = new HashMap<>();
        String cacheKey = getListKeyFieldsKey();
        if (getCacheMap().get(cacheKey) != null) {
            // Decoded as a plain Map from JSON. An empty HashMap comes back when nothing is
            // stored.
            listKeyFields = (Map<String, String>) SerializationUtils.fromJsonString(getCacheMap().get(cacheKey), Map.class);
        }
        return listKeyFields;
    }

    void putCachedListKeyFields(Map<String, String> keyFieldsMap) {
        String cacheKey = getListKeyFieldsKey();
        getCacheMap().put(cacheKey, SerializationUtils.toJsonString(keyFieldsMap));
    }

    private String getMultiSortFieldsKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "msf");
    }

    public Collection<String> getMultiSortFields() {
        Collection<String> multiSortFields = new ArrayList<>();
        String cacheKey = getMultiSortFieldsKey();
        if (getCacheMap().get(cacheKey) != null) {
            // An empty ArrayList comes back when nothing is stored. Otherwise the result is the
            // decoded list.
            multiSortFields = SerializationUtils.fromJsonStringToList(getCacheMap().get(cacheKey), String.class);
        }
        return multiSortFields;
    }

    public void putMultiSortFields(Collection<String> multiSortFields) {
        String cacheKey = getMultiSortFieldsKey();
        getCacheMap().put(cacheKey, SerializationUtils.toJsonString(multiSortFields));
    }

    private String getFieldSortConfigKey() {
        // Has no prefix, so the sort configuration is shared by all prefixes on the page cache.
        return "fsc";
    }

    public List<FieldSort> getFieldSortConfig() {
        List<FieldSort> fieldSorts = new ArrayList<>();
        String cacheKey = getFieldSortConfigKey();
        if (getCacheMap().get(cacheKey) != null) {
            // Decoded as a list of FieldSort. An empty list comes back when nothing is stored.
            fieldSorts = SerializationUtils.fromJsonStringToList(getCacheMap().get(cacheKey), FieldSort.class);
        }
        return fieldSorts;
    }

    public void putFieldSortConfig(List<FieldSort> fieldSorts) {
        String cacheKey = getFieldSortConfigKey();
        getCacheMap().put(cacheKey, SerializationUtils.toJsonString(fieldSorts));
    }

    private String getNoHeaderFilterListAllRowCollectionKey() {
        // Index key for rows with no header filter; it gives for example "sub_clarc_f".
        return String.format(TWO_PLACEHOLDER, this.preKey, "clarc_f");
    }

    /**
     * Per-instance memos of the two collections without header filters. Neither is cleared by the
     * other cache methods.
     */
    private ListSelectedRowCollection noHeaderFilterListAllSelectedRows;
    private ListSelectedRowCollection lastNoHeaderFilterListAllSelectedRows;

    @Deprecated
    ListSelectedRowCollection getNoHeaderFilterListAllRowCollection() {
        if (noHeaderFilterListAllSelectedRows != null) {
            return noHeaderFilterListAllSelectedRows;
        }
        // Reads every batch listed under the index key and joins them in index order.
        noHeaderFilterListAllSelectedRows = getListSelectedRowCollectionByPart(getNoHeaderFilterListAllRowCollectionKey());
        String batchstr = getCacheMap().get(getNoHeaderFilterListAllRowCollectionKey());
        if (StringUtils.isBlank(batchstr)) {// 为空说明第一次查询不带表头过滤条件 此时当前就等价于无表头过滤条件结果
            noHeaderFilterListAllSelectedRows = getCurrentListAllRowCollection();
        }
        return noHeaderFilterListAllSelectedRows;
    }

    @Deprecated
    void putNoHeaderFilterListAllRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
        if (listSelectedRowCollection != null) {
            // Only the result of clearNonPKFields is stored, while the field keeps the argument as
            // passed. A null argument clears the field and leaves the cache untouched, so the next
            // get reloads the stored batches.
            ListSelectedRowCollection listSelectedRows = listSelectedRowCollection.clearNonPKFields();
            putListSelectedRowCollectionByPart(listSelectedRows, getNoHeaderFilterListAllRowCollectionKey());
        }
        noHeaderFilterListAllSelectedRows = listSelectedRowCollection;
    }

    private String getLastNoHeaderFilterListAllRowCollectionKey(String currentHeaderFilterNameKey) {
        // Includes the header filter name: prefix "sub" and name "amount" give
        // "sub_clarc_f_amount".
        return String.format("%s_%s_%s", this.preKey, "clarc_f", currentHeaderFilterNameKey);
    }

    @Deprecated
    ListSelectedRowCollection getLastNoHeaderFilterListAllRowCollection(String currentHeaderFilterNameKey) {
        // The memo does not depend on the name. Once filled, later calls return it whatever name
        // is passed.
        if (lastNoHeaderFilterListAllSelectedRows != null) {
            return lastNoHeaderFilterListAllSelectedRows;
        }
        lastNoHeaderFilterListAllSelectedRows = getListSelectedRowCollectionByPart(getLastNoHeaderFilterListAllRowCollectionKey(currentHeaderFilterNameKey));
        String batchstr = getCacheMap().get(getLastNoHeaderFilterListAllRowCollectionKey(currentHeaderFilterNameKey));
        // Same fallback as getNoHeaderFilterListAllRowCollection: a blank index means the current
        // all-row collection is used.
        if (StringUtils.isBlank(batchstr)) {
            lastNoHeaderFilterListAllSelectedRows = this.getCurrentListAllRowCollection();
        }
        return lastNoHeaderFilterListAllSelectedRows;
    }

    @Deprecated
    void putLastNoHeaderFilterListAllRowCollection(String currentHeaderFilterNameKey, ListSelectedRowCollection listSelectedRowCollection) {
        if (listSelectedRowCollection != null) {
            // Stored the same way as putNoHeaderFilterListAllRowCollection, under a key that
            // carries the header filter name.
            ListSelectedRowCollection listSelectedRows = listSelectedRowCollection.clearNonPKFields();
            putListSelectedRowCollectionByPart(listSelectedRows, getLastNoHeaderFilterListAllRowCollectionKey(currentHeaderFilterNameKey));
        }
        lastNoHeaderFilterListAllSelectedRows = listSelectedRowCollection;
    }

    /**
     * 原始数据ID
     */
    ListSelectedRowCollection currentListAllSelectedRows;

    /**
     * 全选原始数据的缓存key
     *
     * @return
     */
    private String getCurrentListAllRowCollectionKey() {
        // Gives for example "sub_clarc". The batches live under "sub_clarc_0", "sub_clarc_1" and
        // so on.
        return String.format(TWO_PLACEHOLDER, this.preKey, "clarc");
    }

    ListSelectedRowCollection getCurrentListAllRowCollection() {
        // Memoized. The batches are read from the cache only once per instance until a put
        // replaces the memo.
        if (currentListAllSelectedRows != null) {
            return currentListAllSelectedRows;
        }
        currentListAllSelectedRows = getListSelectedRowCollectionByPart(getCurrentListAllRowCollectionKey());
        return currentListAllSelectedRows;
    }

    /**
     * Reads the index key, which holds comma-separated batch numbers, then each batch key
     * cacheKey_N, and joins them in index order. Missing batch keys are skipped, and with no index
     * the result is empty. For example, index "0,2" reads "sub_clarc_0" and "sub_clarc_2".
     */
    private ListSelectedRowCollection getListSelectedRowCollectionByPart(String cacheKey) {
        ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
        String batchstr = getCacheMap().get(cacheKey);
        if (batchstr == null) {
            return listSelectedRowCollection;
        }
        String[] batchArray = batchstr.split("\\,");
        for (String batchKey : batchArray) {
            String collectionString = getCacheMap().get(cacheKey + "_" + batchKey);
            if (collectionString != null) {
                listSelectedRowCollection.addAll(ListSelectedRowCollection.deSerialize(collectionString));
            }
        }
        return listSelectedRowCollection;
    }

    /**
     * 缓存列表全选所有数据的ID
     *
     * @param listSelectedRowCollection
     */
    void putCurrentListAllRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
        // A null argument clears the memo but leaves the cache, so the next get reloads the stored
        // rows.
        if (listSelectedRowCollection != null) {
            putListSelectedRowCollectionByPart(listSelectedRowCollection, getCurrentListAllRowCollectionKey());
        }
        currentListAllSelectedRows = listSelectedRowCollection;
    }

    private void putListSelectedRowCollectionByPart(ListSelectedRowCollection listSelectedRowCollection, String cacheKey) {
        // Full replacement: the ALL mode blanks every old batch before writing the new ones.
        putListSelectedRowCollectionByPart(listSelectedRowCollection, cacheKey, ModifyType.ALL);
    }

    /**
     * Stores a row collection split into batches of 1000 row keys and keeps the index key listing
     * the batch numbers. The mode decides what happens to batches already stored: they are
     * replaced (ALL), merged into (ADD) or replaced only where the new rows fall (UPDATE).
     */
    private void putListSelectedRowCollectionByPart(ListSelectedRowCollection listSelectedRowCollection, String cacheKey, ModifyType modifyType) {
        Map<String, ListSelectedRowCollection> batchMap = new LinkedHashMap<>(16);
        List<String> batchList = new ArrayList<>(10);
        String batchStr = getCacheMap().get(cacheKey);
        // In ADD and UPDATE mode the existing batch numbers are kept, so batches this call does
        // not touch stay listed.
        if (StringUtils.isNotBlank(batchStr) && modifyType != ModifyType.ALL) {
            batchList.addAll(Arrays.asList(batchStr.split("\\,")));
        }
        //全量模式，把缓存清空
        if (StringUtils.isNotBlank(batchStr) && modifyType == ModifyType.ALL) {
            // Every old batch is overwritten with "[]" rather than removed, and batchList stays
            // empty, so only batches present in the new rows are listed afterwards. For example,
            // with an old index of "0,1" and new rows all in batch 0, "x_1" becomes "[]" and the
            // index becomes "0".
            for (String batchKey : batchStr.split("\\,")) {
                getCacheMap().put(cacheKey + "_" + batchKey, "[]");
            }
        }
        // Fills batchMap with one collection per batch number touched by the new rows.
        collectBatchData(listSelectedRowCollection, cacheKey, modifyType, batchMap);
        for (Map.Entry<String, ListSelectedRowCollection> entry : batchMap.entrySet()) {
            // Each touched batch is replaced as a whole by its collected rows.
            getCacheMap().put(cacheKey + "_" + entry.getKey(), entry.getValue().serialize());
            if (!batchList.contains(entry.getKey())) {
                batchList.add(entry.getKey());
            }
        }
        if (!batchList.isEmpty()) {
            // Sorted numerically so batches stay in row-key order: "10,2" becomes "2,10", while a
            // plain string sort would leave "10" first. Batch names must therefore parse as
            // integers.
            Collections.sort(batchList, (o1, o2) -> Integer.compare(Integer.parseInt(o1), Integer.parseInt(o2)));
            getCacheMap().put(cacheKey, String.join(",", batchList));
        } else {
            // An empty index is written as "", which readers treat as blank.
            getCacheMap().put(cacheKey, "");
        }
    }

    /**
     * ALL replaces every batch, ADD merges the new rows into the stored batches, and UPDATE
     * rewrites only the batches that the new rows fall into while keeping the others.
     */
    enum ModifyType {ALL, ADD, UPDATE}


    private Set<ListSelectedRow> getListSelectedRowSet(ListSelectedRowCollection currentListSelectedRowCollection) {
        // Copied into a hash set, so duplicate checks depend on how ListSelectedRow defines equals
        // and hashCode.
        Set<ListSelectedRow> currentPkSet = new HashSet<>(16);
        for (ListSelectedRow listSelectedRow : currentListSelectedRowCollection) {
            currentPkSet.add(listSelectedRow);
        }
        return currentPkSet;
    }

    /**
     * Groups rows by batch number, row key divided by 1000, so row key 1500 goes to batch "1". The
     * first time a batch is met it is created: in ADD mode it is seeded with the rows already
     * cached for that batch, and in the other modes it starts empty.
     */
    private void collectBatchData(ListSelectedRowCollection listSelectedRowCollection, String cacheKey, ModifyType modifyType, Map<String, ListSelectedRowCollection> batchMap) {
        Set<ListSelectedRow> listSelectedRowSet = new HashSet<>(16);
        for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
            Integer indexKey = listSelectedRow.getRowKey() / REDISBATCHSIZE;
            ListSelectedRowCollection batchCollection = batchMap.get(indexKey.toString());
            if (batchCollection == null) {
                String collectionString = getCacheMap().get(cacheKey + "_" + indexKey);
                batchCollection = new ListSelectedRowCollection();
                if (collectionString != null && modifyType == ModifyType.ADD) {
                    batchCollection.addAll(ListSelectedRowCollection.deSerialize(collectionString));
                }
                // The duplicate set is replaced each time a new batch is created and then holds
                // that batch's seeded rows. In ADD mode this keeps rows already cached from being
                // added twice.
                listSelectedRowSet = getListSelectedRowSet(batchCollection);
                batchMap.put(indexKey.toString(), batchCollection);
            }
            if (!listSelectedRowSet.contains(listSelectedRow)) {
                batchCollection.add(listSelectedRow);
            }
        }
    }

    private String getListSeletedRowCollectionKey() {
        // Gives for example "sub_lsrc".
        return String.format(TWO_PLACEHOLDER, this.preKey, "lsrc");
    }

    /**
     * 获取 含表头过滤条件的当页选中的数据ID
     *
     * @return
     */
    ListSelectedRowCollection getCachedSelectedRowsByPart(Integer... rowKeys) {
        // Reads the batch of rowKeys[0], then the batch of every 1000th element of the array
        // (rowKeys[1000], rowKeys[2000] and so on). The first element is read before the loop
        // test, so at least one key is required.
        ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
        int i = 0;
        int size = rowKeys.length;
        do {
            String collectionString = getCacheMap().get(getListSeletedRowCollectionKey() + "_" + rowKeys[i] / REDISBATCHSIZE);
            if (collectionString != null) {
                listSelectedRowCollection.addAll(ListSelectedRowCollection.deSerialize(collectionString));
            }
            i += REDISBATCHSIZE;
        } while (i < size);
        return listSelectedRowCollection;
    }

    /**
     * 移除 含表头过滤条件的当页数据ID
     *
     * @param rowKeys
     */
    void removeCachedSelectedRowsByPart(Integer... rowKeys) {
        // The memo is dropped so that the next getCachedSelectedRows call reloads the remaining
        // batches.
        removeSelectRowsByPart(getListSeletedRowCollectionKey(), rowKeys);
        cachedSelectedRows = null;
    }

    /**
     * 移除 当前选中的数据ID
     *
     * @param rowKeys
     */
    void removeCurrentCachedSelectedRowsByPart(Integer... rowKeys) {
        // Same removal on the current-selection key, after which the memo is dropped for the same
        // reason.
        removeSelectRowsByPart(getCurrentListSeletedRowCollectionKey(), rowKeys);
        currentCachedSelectedRows = null;
    }

    /**
     * For each key processed, its whole batch is blanked to "[]" and its number is taken out of
     * the index. Keys are stepped through as in the reads above. For example, row key 1500 empties
     * batch 1, which holds all rows 1000 to 1999, not just that row.
     */
    void removeSelectRowsByPart(String cacheKey, Integer... rowKeys) {
        List<String> batchList = new ArrayList<>(10);
        String batchStr = getCacheMap().get(cacheKey);
        if (StringUtils.isNotBlank(batchStr)) {
            batchList.addAll(Arrays.asList(batchStr.split("\\,")));
        }
        int i = 0;
        int size = rowKeys.length;
        do {
            Integer indexKey = rowKeys[i] / REDISBATCHSIZE;
            String indexKeyStr = indexKey.toString();
            batchList.removeIf(t -> t.equals(indexKeyStr));
            getCacheMap().put(cacheKey + "_" + indexKey, "[]");
            i += REDISBATCHSIZE;
        } while (i < size);
        // The index is always rewritten, and it becomes "" when no batches remain.
        getCacheMap().put(cacheKey, String.join(",", batchList));
    }

    /**
     * 设置 含表头过滤条件 的当页选中的数据ID
     *
     * @param listSelectedRowCollection
     */
    void putCachedSelectedRowsByPart(ListSelectedRowCollection listSelectedRowCollection, ModifyType modifyType) {
        if (listSelectedRowCollection != null) {
            // Merges or replaces according to modifyType. A null collection writes nothing.
            putListSelectedRowCollectionByPart(listSelectedRowCollection, getListSeletedRowCollectionKey(), modifyType);
        }
        // The memo is dropped because a partial write would leave the in-memory collection out of
        // date.
        cachedSelectedRows = null;
    }

    /**
     * 含表头过滤条件的当页选中数据
     */
    ListSelectedRowCollection cachedSelectedRows;

    /**
     * 获取 含表头过滤条件的当页选中的数据ID
     *
     * @return
     */
    ListSelectedRowCollection getCachedSelectedRows() {
        if (cachedSelectedRows != null) {
            return cachedSelectedRows;
        }
        // Loaded from all stored batches on first use and kept until a put replaces or clears it.
        cachedSelectedRows = getListSelectedRowCollectionByPart(getListSeletedRowCollectionKey());
        return cachedSelectedRows;
    }

    /**
     * 设置 含表头过滤条件 的当页选中的数据ID
     *
     * @param listSelectedRowCollection
     */
    void putCachedSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        if (listSelectedRowCollection != null) {
            putListSelectedRowCollectionByPart(listSelectedRowCollection, getListSeletedRowCollectionKey());
        }
        cachedSelectedRows = listSelectedRowCollection;
    }

    private String getListNotSeletedRowCollectionKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "lnsrc");
    }

    /**
     * 含表头过滤条件的当页未选中数据
     */
    ListSelectedRowCollection cachedNotSelectedRows;

    /**
     * 获取 含表头过滤条件的当页未选中的数据ID
     *
     * @return
     */
    ListSelectedRowCollection getCachedNotSelectedRows() {
        if (cachedNotSelectedRows != null) {
            return cachedNotSelectedRows;
        }
        // Stored as one string, not in batches. An empty collection comes back when nothing is
        // stored.
        cachedNotSelectedRows = new ListSelectedRowCollection();
        String cacheKey = getListNotSeletedRowCollectionKey();
        if (getCacheMap().get(cacheKey) != null) {
            cachedNotSelectedRows = ListSelectedRowCollection.deSerialize(getCacheMap().get(cacheKey));
        }
        return cachedNotSelectedRows;
    }

    /**
     * 设置 含表头过滤条件 的当页未选中的数据ID
     *
     * @param listSelectedRowCollection
     */
    void putCachedNotSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        String cacheKey = getListNotSeletedRowCollectionKey();
        if (listSelectedRowCollection != null) {
            // A null argument skips the write but sets the field to null, so the next get reloads
            // the stored value.
            getCacheMap().put(cacheKey, listSelectedRowCollection.serialize());
        }
        cachedNotSelectedRows = listSelectedRowCollection;
    }

    private String getLinkQueryPkIdCollectionKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "linkQueryPkIdCollection");
    }

    /**
     * 获取 关联查询范围
     *
     * @return 关联查询pk
     */
    public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        LinkQueryPkIdCollection linkQueryPkIdCollection = new LinkQueryPkIdCollection();
        String cacheKey = getLinkQueryPkIdCollectionKey();
        if (getCacheMap().get(cacheKey) != null) {
            // Not memoized. An empty collection comes back when nothing is stored.
            linkQueryPkIdCollection = LinkQueryPkIdCollection.deSerialize(getCacheMap().get(cacheKey));
        }
        return linkQueryPkIdCollection;
    }

    /**
     * 设置 关联查询范围
     *
     * @param linkQueryPkIdCollection 关联查询pk集
     */
    public void putLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
        String cacheKey = getLinkQueryPkIdCollectionKey();
        // A null argument is ignored and the previously stored range is kept.
        if (linkQueryPkIdCollection != null) {
            getCacheMap().put(cacheKey, linkQueryPkIdCollection.serialize());
        }
    }

    private String getRouteInfoKey() {
        // Has no prefix, so the route key is shared by all prefixes on the page cache.
        return "rk";
    }

    /**
     * 获取 路由key
     *
     * @return 路由key
     */
    public String getRouteKey() {
        String cacheKey = getRouteInfoKey();
        if (getCacheMap().get(cacheKey) != null) {
            return getCacheMap().get(cacheKey);
        }
        // Returns "" rather than null when nothing is stored.
        return "";
    }

    /**
     * 保存路由key
     *
     * @param routeKey 路由key
     */
    public void putRouteKey(String routeKey) {
        // A null argument is ignored and the earlier value stays.
        if (routeKey != null) {
            getCacheMap().put(getRouteInfoKey(), routeKey);
        }
    }

    private String getArchiveInfoKey() {
        // Has no prefix, like the route key.
        return "ak";
    }

    /**
     * 获取 分库key
     *
     * @return key
     */
    public String getArchiveKey() {
        String cacheKey = getArchiveInfoKey();
        if (getCacheMap().get(cacheKey) != null) {
            return getCacheMap().get(cacheKey);
        }
        return "";
    }

    /**
     * 保存分库key
     *
     * @param archiveKey key
     */
    public void putArchiveKey(String archiveKey) {
        // A null argument is ignored and the earlier value stays.
        if (archiveKey != null) {
            getCacheMap().put(getArchiveInfoKey(), archiveKey);
        }
    }

    private String getDataCountKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "dc");
    }

    /**
     * 获取缓存的列表数据条数
     *
     * @return
     */
    int getDataCount() {
        // The count stored by putDataCountImdediately takes priority over the regular one, and 0
        // comes back when neither exists. Both are parsed with Integer.parseInt, so stored values
        // must be numeric.
        String immediateValue = (String) countCache.get(wrapPageId(getDataCountImdediatelyKey()));
        if (immediateValue == null) {
            String value = (String) countCache.get(wrapPageId(getDataCountKey()));
            if (value == null) {
                return 0;
            }
            return Integer.parseInt(value);
        }
        return Integer.parseInt(immediateValue);
    }

    private String wrapPageId(String key) {
        // Namespaces a key by page in the shared countCache: page id "p1" and key "sub_dc" give
        // "p1.sub_dc".
        return String.format("%s.%s", pageId, key);
    }

    /**
     * 缓存列表总数据条数
     *
     * @param dataCount
     */
    void putDataCount(int dataCount) {
        String cacheKey = wrapPageId(getDataCountKey());
        // Stored as decimal text in the distributed cache, not in the page cache.
        countCache.put(cacheKey, String.valueOf(dataCount));
    }

    private String getDataCountImdediatelyKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "dc_i");
    }

    /**
     * 立即缓存列表总数据条数
     *
     * @param dataCount
     */
    void putDataCountImdediately(int dataCount) {
        // Uses its own key, which getDataCount prefers over the regular count until
        // removeCountCache deletes it.
        String cacheKey = wrapPageId(getDataCountImdediatelyKey());
        countCache.put(cacheKey, String.valueOf(dataCount));
    }

    private String getBillDataCountKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "bdc");
    }

    /**
     * 获取缓存的单据列表数据条数
     *
     * @return
     */
    int getBillDataCount() {
        String cacheKey = wrapPageId(getBillDataCountKey());
        // There is a single bill-count key, and 0 comes back when it is missing.
        String value = (String) countCache.get(cacheKey);
        if (value == null) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    /**
     * 缓存单据列表总数据条数
     *
     * @param billDataCount
     */
    void putBillDataCount(int billDataCount) {
        String cacheKey = wrapPageId(getBillDataCountKey());
        countCache.put(cacheKey, String.valueOf(billDataCount));
    }

    /**
     * 立即缓存单据列表总数据条数
     *
     * @param billDataCount
     */
    void putBillDataCountImdediately(int billDataCount) {
        String cacheKey = wrapPageId(getBillDataCountKey());
        countCache.put(cacheKey, String.valueOf(billDataCount));
    }

    public void removeCountCache() {
        // Removes all three count keys for this page and prefix. Afterwards both count getters
        // return 0.
        countCache.remove(wrapPageId(getBillDataCountKey()));
        countCache.remove(wrapPageId(getDataCountKey()));
        countCache.remove(wrapPageId(getDataCountImdediatelyKey()));
    }

    String getFloatBottomDataKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "fbd");
    }

    /**
     * 获取缓存的浮动底部统计汇总值
     *
     * @return
     */
    List<SummaryResult> getFloatBottomData() {
        // Reads the page cache directly and returns an empty list when nothing is stored.
        String floatBottomDataStr = this.pageCache.get(getFloatBottomDataKey());
        if (floatBottomDataStr == null) {
            return new ArrayList<>(0);
        }
        List<SummaryResult> results = SerializationUtils.fromJsonStringToList(floatBottomDataStr, SummaryResult.class);
        if (results != null) {
            // After decoding, each result's number precision gets the current user's format
            // object. A request context must therefore be available when this runs.
            FormatObject formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
            for (SummaryResult summaryResult : results) {
                summaryResult.getNumberPrecision().setFormatObject(formatObject);
            }
        }
        return results;
    }

    /**
     * 缓存浮动底部统计汇总值
     *
     * @param floatBottomData
     */
    void putFloatBottomData(List<SummaryResult> floatBottomData) {
        String cacheKey = getFloatBottomDataKey();
        if (floatBottomData != null) {
            // An empty list is stored as "[]". A null list is ignored and the earlier value stays.
            this.pageCache.put(cacheKey, floatBottomData.isEmpty() ? "[]" : SerializationUtils.toJsonString(floatBottomData));
        }
    }

    String getTotalFloatBottomDataKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "tfbd");
    }

    /**
     * 获取超时缓存浮动底部统计值
     *
     * @return
     */
    List<SummaryResult> getTimeOutTotalFloatBottomData() {
        String totalFloatBottomDataStr = this.pageCache.get(getTotalFloatBottomDataKey());
        if (totalFloatBottomDataStr == null) {
            return new ArrayList<>(0);
        }
        // Decoded as TimeoutSummaryResult items but returned as SummaryResult, with the same user
        // format attached afterwards.
        List<SummaryResult> results = SerializationUtils.fromJsonStringToList(totalFloatBottomDataStr, TimeoutSummaryResult.class);
        if (results != null) {
            FormatObject formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
            for (SummaryResult summaryResult : results) {
                summaryResult.getNumberPrecision().setFormatObject(formatObject);
            }
        }
        return results;
    }

    void putTotalFloatBottomData(List<SummaryResult> floatBottomData) {
        String cacheKey = getTotalFloatBottomDataKey();
        if (floatBottomData != null) {
            // Same storage rule as putFloatBottomData: "[]" for an empty list, and null is
            // ignored.
            this.pageCache.put(cacheKey, floatBottomData.isEmpty() ? "[]" : SerializationUtils.toJsonString(floatBottomData));
        }
    }

    private String getFieldSumDataKey() {
        // Prefix "sub" and field "amount" give "sub_FieldSumData_amount" once the field name is
        // appended.
        return this.preKey + "_FieldSumData_";
    }

    /**
     * 清除缓存底部总分统计值
     */
    void clearCachedSumData(List<String> groupBySumFields) {
        // 底部浮动统计
        putTotalFloatBottomData(new ArrayList<>());
        // Both summary lists become "[]", so their getters return empty lists, and each per-field
        // sum key is set to "".
        putFloatBottomData(new ArrayList<>());
        for (String groupBySumField : groupBySumFields) {
            this.pageCache.put(getFieldSumDataKey() + groupBySumField, "");
        }
    }

    // 列表提示
    private String getShowTipsKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "stk");
    }

    Map<String, Object> getCachedShowTips() {
        String tips = this.getCacheMap().get(getShowTipsKey());
        // Returns null when the value is missing or empty. Otherwise it is decoded from Base64
        // Java serialization.
        if (tips != null && !"".equals(tips)) {
            return (Map<String, Object>) SerializationUtils.deSerializeFromBase64(tips);
        }
        return null;
    }

    void putCachedShowTips(Map<String, Object> tipsInfo) {
        String cacheKey = getShowTipsKey();
        if (tipsInfo != null) {
            // A null map is ignored, so earlier tips stay.
            this.getCacheMap().put(cacheKey, SerializationUtils.serializeToBase64(tipsInfo));
        }
    }

    /**
     * 当前选中数据
     */
    private ListSelectedRowCollection currentCachedSelectedRows;

    private String getCurrentListSeletedRowCollectionKey() {
        // Gives for example "sub_clsrc".
        return String.format(TWO_PLACEHOLDER, this.preKey, "clsrc");
    }

    /**
     * 获取 当前选中的数据ID
     *
     * @return
     */
    ListSelectedRowCollection getCurrentCachedSelectedRowsByPart(Integer... rowKeys) {
        // Steps through the keys like getCachedSelectedRowsByPart, reading the current-selection
        // batches, and also needs at least one key.
        ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
        int i = 0;
        int size = rowKeys.length;
        do {
            String collectionString = getCacheMap().get(getCurrentListSeletedRowCollectionKey() + "_" + rowKeys[i] / REDISBATCHSIZE);
            if (collectionString != null) {
                listSelectedRowCollection.addAll(ListSelectedRowCollection.deSerialize(collectionString));
            }
            i += REDISBATCHSIZE;
        } while (i < size);
        return listSelectedRowCollection;
    }

    /**
     * 设置 当前页选中的数据ID
     *
     * @param listSelectedRowCollection
     */
    void putCurrentCachedSelectedRowsByPart(ListSelectedRowCollection listSelectedRowCollection, ModifyType modifyType) {
        // Unlike the other puts, the argument is passed on with no null check. The memo is dropped
        // so the next get reloads the merged result.
        putListSelectedRowCollectionByPart(listSelectedRowCollection, getCurrentListSeletedRowCollectionKey(), modifyType);
        currentCachedSelectedRows = null;
    }

    /**
     * 获取 当页选中数据
     *
     * @return
     */
    ListSelectedRowCollection getCurrentCachedSelectedRows() {
        if (currentCachedSelectedRows != null) {
            return currentCachedSelectedRows;
        }
        // Loaded from all stored batches on first use.
        currentCachedSelectedRows = getListSelectedRowCollectionByPart(getCurrentListSeletedRowCollectionKey());
        return currentCachedSelectedRows;
    }

    /**
     * 设置 当前页选中的数据ID
     *
     * @param listSelectedRowCollection
     */
    void putCurrentCachedSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        if (listSelectedRowCollection != null) {
            putListSelectedRowCollectionByPart(listSelectedRowCollection, getCurrentListSeletedRowCollectionKey());
        }
        // A null argument leaves the cache and clears the memo, so the next get reloads the stored
        // rows.
        currentCachedSelectedRows = listSelectedRowCollection;
    }

    /**
     * 当前选中数据(加载更多去查询更多数据时需要木有全选的选中数据)
     */
    ListSelectedRowCollection appendCachedSelectedRows;

    private String getAppendListSeletedRowCollectionKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "alsrc");
    }

    /**
     * 获取 当前选中的数据ID(加载更多去查询更多数据时需要木有全选的选中数据)
     *
     * @return
     */
    ListSelectedRowCollection getAppendCachedSelectedRows() {
        if (appendCachedSelectedRows != null) {
            return appendCachedSelectedRows;
        }
        // Loaded from the "alsrc" batches on first use and memoized like the other selections.
        appendCachedSelectedRows = getListSelectedRowCollectionByPart(getAppendListSeletedRowCollectionKey());
        return appendCachedSelectedRows;
    }

    /**
     * 设置 当前页选中的数据ID(加载更多去查询更多数据时需要木有全选的选中数据)
     *
     * @param listSelectedRowCollection
     */
    void putAppendCachedSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        if (listSelectedRowCollection != null) {
            // Fully replaces the stored batches. A null argument only clears the memo.
            putListSelectedRowCollectionByPart(listSelectedRowCollection, getAppendListSeletedRowCollectionKey());
        }
        appendCachedSelectedRows = listSelectedRowCollection;
    }

    /**
     * 缓存加载更多时的表头过滤的条件
     *
     * @param listColumnFilterMap
     */
    public final void setAppendingListColumnFilters(Map<String, ListColumnFilterCollection> listColumnFilterMap) {
        // A null or empty map is ignored, so filters stored earlier stay in place.
        if (listColumnFilterMap != null && !listColumnFilterMap.isEmpty()) {
            getCacheMap().put(APPENDING_LIST_COLUMN_FILTERS, SerializationUtils.toJsonString(listColumnFilterMap));
        }
    }

    /**
     * Date format for the ObjectMapper that reads the column filters. Text of at most 10
     * characters is parsed with the date-only pattern, longer text with the date-time pattern, and
     * null gives null.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
        private static final long serialVersionUID = 1L;

        private SimpleDateFormat shortSDF = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public Date parse(String source) throws ParseException {
            if (source == null) {
                return null;
            }
            // A date-only value is 10 characters long, so this length picks the short pattern.
            if (source.length() <= 10) {
                return shortSDF.parse(source);
            }
            return super.parse(source);
        }
    };

    /**
     * 获取加载更多时的表头过滤的条件
     *
     * @return 表头过滤的条件
     */
    public final Map<String, ListColumnFilterCollection> getAppendingListColumnFilters() {
        Object object = getCacheMap().get(APPENDING_LIST_COLUMN_FILTERS);
        Map<String, ListColumnFilterCollection> listColumnFilterMap = new HashMap<>();
        // A new ObjectMapper is built on each call. Unknown properties are ignored, and floating
        // values are read as BigDecimal to keep their precision.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setDateFormat(sdf);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);
        if (object != null) {
            try {
                listColumnFilterMap = objectMapper.readValue(object.toString(), new TypeReference<Map<String, ListColumnFilterCollection>>() {
                });
            } catch (JsonProcessingException e) {
                // Parse failures become a KDException with the code DESERIALIZEERROR. An empty map
                // comes back only when nothing is stored.
                throw new KDException(e, new ErrorCode("DESERIALIZEERROR", "Deserialize error for getAppendingListColumnFilters"));
            }
        }
        return listColumnFilterMap;
    }

    void clearSelectedRows() {
        // Writes empty collections for the header-filtered selection, the current selection and
        // the unselected rows. The ALL mode blanks their old batches. The all-row and append
        // collections are not touched.
        putCachedSelectedRows(new ListSelectedRowCollection());
        putCurrentCachedSelectedRows(new ListSelectedRowCollection());
        putCachedNotSelectedRows(new ListSelectedRowCollection());
        savePageCache();
    }

    private String getIsDesignNewFilterKey() {
        return "idnf";
    }

    /**
     * Three states: null means not yet read or never set.
     */
    private Boolean isDesignNewFitler;

    /**
     * 设置设计时当前列表是否是新版过滤条件。
     */
    public void setDesignNewFilter(Boolean isDesignNewFitler) {
        this.isDesignNewFitler = isDesignNewFitler;
        // The argument is unboxed here, so it must not be null.
        getCacheMap().put(getIsDesignNewFilterKey(), Boolean.toString(isDesignNewFitler));
    }

    /**
     * 是否是设计时默认新版过滤条件。
     *
     * @return true: 新版过滤条件, false: 旧版过滤条件, null: 未设置
     */
    public Boolean isDesignerNewFilter() {
        if (isDesignNewFitler != null) {
            return isDesignNewFitler;
        }
        // Returns null when nothing is stored and leaves the memo empty, so a value stored later
        // is still picked up.
        String isNewFilterString = getCacheMap().get(getIsDesignNewFilterKey());
        if (isNewFilterString == null) {
            return null;
        }
        isDesignNewFitler = Boolean.parseBoolean(isNewFilterString);
        return isDesignNewFitler;
    }

    private String getIsNewFilterKey() {
        return "inf";
    }

    /**
     * Empty means not yet known. Once a value is present it is returned without reading the cache.
     */
    private Optional<Boolean> isNewFitler = Optional.empty();

    /**
     * @param isNewFilter 是否是新版过滤条件
     */
    public void setNewFilter(boolean isNewFilter) {
        this.isNewFitler = Optional.of(isNewFilter);
        getCacheMap().put(getIsNewFilterKey(), Boolean.toString(isNewFilter));
    }

    /**
     * @return 是否是新版过滤条件，true:新版 false:旧版
     */
    public Optional<Boolean> isNewFilter() {
        if (isNewFitler.isPresent()) {
            return isNewFitler;
        }
        String isNewFilterKey = getIsNewFilterKey();
        String isNewFilterString = getCacheMap().get(isNewFilterKey);
        if (isNewFilterString == null) {
            // Missing value gives Optional.empty, and nothing is memoized.
            return Optional.empty();
        }
        isNewFitler = Optional.of(Boolean.parseBoolean(isNewFilterString));
        return isNewFitler;
    }

    private String getFilterModeKey() {
        return "fm";
    }

    private Optional<Integer> filterMode = Optional.empty();

    /**
     * @param filterMode 过滤模式
     */
    public void setFilterMode(int filterMode) {
        this.filterMode = Optional.of(filterMode);
        getCacheMap().put(getFilterModeKey(), String.valueOf(filterMode));
    }

    /**
     * @return 过滤模式
     */
    public Optional<Integer> getFilterMode() {
        if (filterMode.isPresent()) {
            return filterMode;
        }
        String filterModeKey = getFilterModeKey();
        String filterModeString = getCacheMap().get(filterModeKey);
        if (filterModeString == null) {
            return Optional.empty();
        }
        // Parsed with Integer.valueOf, so a non-numeric stored value throws NumberFormatException.
        filterMode = Optional.of(Integer.valueOf(filterModeString));
        return filterMode;
    }

    /**
     * Holds the last non-null value passed to putCardSelectStatus. The getter reads only the
     * cache, never this field.
     */
    private boolean cardSelectStatus;

    public boolean getCardSelectStatus() {
        String cardSelectStatus = getCacheMap().get(CARD_SELECT_STATUS);
        if (StringUtils.isNotBlank(cardSelectStatus)) {
            return Boolean.parseBoolean(cardSelectStatus);
        }
        return false;
    }

    public void putCardSelectStatus(Boolean cardSelectStatus) {
        if (cardSelectStatus != null) {
            this.cardSelectStatus = cardSelectStatus;
        }
        // A null argument stores again the last non-null value this instance received, or false if
        // it received none.
        getCacheMap().put(CARD_SELECT_STATUS, Boolean.toString(this.cardSelectStatus));
    }


    private String getIsEnableCustomSumKey() {
        return "iecs";
    }

    /**
     * 设置暂时开启或禁用自定义汇总配置
     */
    void setEnableCustomSum(boolean enableCustomSum) {
        getCacheMap().put(getIsEnableCustomSumKey(), Boolean.toString(enableCustomSum));
    }

    boolean isEnableCustomSum() {
        String isEnableCustomSumKey = getIsEnableCustomSumKey();
        // A missing value means enabled: the result is true until setEnableCustomSum(false) is
        // called.
        if (getCacheMap().get(isEnableCustomSumKey) == null) {
            return true;
        }
        return Boolean.parseBoolean(getCacheMap().get(isEnableCustomSumKey));
    }

    /**
     * Has no prefix, so the delete confirmation text is shared by all prefixes on the page cache.
     */
    private static final String BOS_CUSTOM_DELETE_CONFIRM_KEY = "bos_custom_deleteConfirm_msg";

    public void setDeleteConfirmMsg(String confirmMsg) {
        getCacheMap().put(BOS_CUSTOM_DELETE_CONFIRM_KEY, confirmMsg);
    }

    public String getDeleteConfirmMsg() {
        // Returns null when no message was set.
        return getCacheMap().get(BOS_CUSTOM_DELETE_CONFIRM_KEY);
    }

    private String getSchemeIdKey() {
        return "si";
    }

    /**
     * 切换方案时设置schemeId：仅当过滤模式为1，或未指定为旧版过滤且设计时为新版过滤条件时才缓存。
     */
    public void setSchemeId(String schemeId) {
        // Tips are keyed by scheme id, and getSchemeId still returns the old id at this point. So
        // the old scheme's tips are cleared first, even when the new id is then not stored.
        clearPreSchemeTips();
        Optional<Integer> filterMode = getFilterMode();
        Optional<Boolean> newFilter = isNewFilter();
        // The id is stored when the filter mode is 1, or when the new-filter flag is absent or
        // true and the design-time flag is true. For example, with no mode, no flag and
        // design-time true it is stored. With mode 2, flag false, it is not, and getSchemeId keeps
        // returning the old id.
        if ((filterMode.isPresent() && filterMode.get() == 1)
                || ((!newFilter.isPresent() || newFilter.get()) && isDesignerNewFilter() != null && isDesignerNewFilter())) {
            getCacheMap().put(getSchemeIdKey(), schemeId);
        }
    }

    public String getSchemeId() {
        // Returns null until an id has been stored.
        return getCacheMap().get(getSchemeIdKey());
    }

    private String getUserListColumnSettingKey() {
        return "ulcs";
    }

    /**
     * 设置用户列设置的缓存，为空时缓存空对象
     */
    public void setUserListColumnSettingCache(UserListColumnSettingCache userListColumnSettingCache) {
        if (userListColumnSettingCache != null) {
            // Null is stored as "{}", so the getter returns an empty decoded object instead of
            // null. The getter returns null only when nothing was ever set.
            pageCache.put(getUserListColumnSettingKey(), SerializationUtils.toJsonString(userListColumnSettingCache));
        } else {
            pageCache.put(getUserListColumnSettingKey(), "{}");
        }
    }

    /**
     * @return 缓存的用户列设置的缓存值。
     */
    public UserListColumnSettingCache getUserListColumnSettingCache() {
        String s = pageCache.get(getUserListColumnSettingKey());
        if (StringUtils.isNotBlank(s)) {
            // Decoded on every call and not memoized.
            return SerializationUtils.fromJsonString(s, UserListColumnSettingCache.class);
        }
        return null;
    }

    private String getUserSortSettingKey() {
        return "uss";
    }

    /**
     * 设置用户排序的缓存，为空时缓存空对象
     */
    public void setUserSortSettingCache(UserSortSettingCache userSortSettingCache) {
        if (userSortSettingCache != null) {
            // Null is stored as "{}", like the column settings, so the getter then returns an
            // empty object.
            pageCache.put(getUserSortSettingKey(), SerializationUtils.toJsonString(userSortSettingCache));
        } else {
            pageCache.put(getUserSortSettingKey(), "{}");
        }
    }

    /**
     * @return 缓存的用户排序设置的值。
     */
    public UserSortSettingCache getUserSortSettingCache() {
        String s = pageCache.get(getUserSortSettingKey());
        if (StringUtils.isNotBlank(s)) {
            return SerializationUtils.fromJsonString(s, UserSortSettingCache.class);
        }
        return null;
    }

    private String getListColumnSettingPageIdKey() {
        return "lcspi";
    }

    /**
     * 缓存列设置页面的pageId
     */
    public void setListColumnSettingPageId(String pageId) {
        // Stored without prefix and read back as given.
        pageCache.put(getListColumnSettingPageIdKey(), pageId);
    }

    public String getListColumnSettingPageId() {
        return pageCache.get(getListColumnSettingPageIdKey());
    }

    public String getSchemeTips(String schemeId) {
        // A blank scheme id gives null without reading the cache. Otherwise the key is the scheme
        // id followed by "_scmtip".
        if (StringUtils.isBlank(schemeId)) {
            return null;
        }
        return pageCache.get(schemeId + "_scmtip");
    }

    // 缓存当前方案的提示信息
    public void putSchemeTips(String schemeTips) {
        // Uses the current id from getSchemeId, so setSchemeId must run first for the tips to land
        // under the right scheme.
        pageCache.put(getSchemeId() + "_scmtip", schemeTips);
    }

    private void clearPreSchemeTips() {
        String schemeId = getSchemeId();
        // Nothing is removed when no scheme id has been stored yet.
        if (StringUtils.isNotBlank(schemeId)) {
            pageCache.remove(schemeId + "_scmtip");
        }
    }

    private String getListSortSettingPageIdKey() {
        return "lsspi";
    }

    public void setListSortSettingPageId(String pageId) {
        // Stored without prefix, like the column-setting page id.
        pageCache.put(getListSortSettingPageIdKey(), pageId);
    }

    public String getListSortSettingPageId() {
        return pageCache.get(getListSortSettingPageIdKey());
    }

    public boolean isExsitMainOrgQFilter() {
        // Also true for the "1" marker written for a null filter, so the result is true after any
        // setMainOrgQFilter call.
        String mainOrgQFilter = getCacheMap().get(getMainOrgQFilterKey());
        if (mainOrgQFilter == null) {
            return false;
        }
        return true;
    }

    public boolean isExsitFieldControlRules() {
        // True after any setFieldControlRules call, because null is stored as empty rules.
        String fieldControlRules = getCacheMap().get(getFieldControlRulesKey());
        if (fieldControlRules == null) {
            return false;
        }
        return true;
    }

    public boolean isExsitSpecialDataPermQFilter() {
        // Also true for the "1" null marker, as with the main-org filter.
        String specialDataPermQFilter = getCacheMap().get(getSpecialDataPermQFilterKey());
        if (specialDataPermQFilter == null) {
            return false;
        }
        return true;
    }

    public boolean isExsitDataPermQFilters() {
        // True after any setDataPermQFilters call, even one with an empty or all-null list.
        String dataPermQFilters = getCacheMap().get(getDataPermQFiltersKey());
        if (dataPermQFilters == null) {
            return false;
        }
        return true;
    }

    private String getIsSumOpenKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "iso");
    }

    void setSumOpen(Boolean isOpen) {
        // toString is called on the argument, so it must not be null.
        pageCache.put(getIsSumOpenKey(), isOpen.toString());
    }

    Boolean isSumOpen() {
        String isSumOpen = pageCache.get(getIsSumOpenKey());
        // A missing or blank value counts as closed (false).
        if (StringUtils.isBlank(isSumOpen)) {
            return false;
        }
        return Boolean.parseBoolean(isSumOpen);
    }

    private String getHeaderFilterNameKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "hfn");
    }

    /**
     * Does nothing when no list is stored. Otherwise it rewrites the list without every entry
     * equal to the name, so ["a","b","a"] without "a" becomes ["b"]. The name must not be null,
     * since equals is called on it.
     */
    void removeHeaderFilterName(String currentHeaderFilterName) {
        String currentHeaderFilterNameKey = getHeaderFilterNameKey();
        List<String> headerFilterNames = getHeaderFilterNames(currentHeaderFilterNameKey);
        if (headerFilterNames == null) {
            return;
        }
        List<String> copyHeaderFilterNames = new ArrayList<>(headerFilterNames.size());
        for (String headerFilterName : headerFilterNames) {
            if (!currentHeaderFilterName.equals(headerFilterName)) {
                copyHeaderFilterNames.add(headerFilterName);
            }
        }
        pageCache.put(getHeaderFilterNameKey(), SerializationUtils.toJsonString(copyHeaderFilterNames));
    }

    /**
     * 记录所有列头过滤条件的FilterName。
     */
    void setHeaderFilterName(String currentHeaderFilterName) {
        // A blank name is ignored, and the changed flag is left as it was.
        if (StringUtils.isBlank(currentHeaderFilterName)) {
            return;
        }
        String currentHeaderFilterNameKey = getHeaderFilterNameKey();
        List<String> headerFilterNames = getHeaderFilterNames(currentHeaderFilterNameKey);
        if (headerFilterNames == null) {
            // No list stored yet, so the first recorded name always counts as a change.
            setCurrentHeaderFilterNameChanged(true);
            headerFilterNames = new ArrayList<>(10);
        } else {
            // With ["a"] stored, adding "b" marks a change and gives ["a","b"]. Adding "a" again
            // marks no change and leaves the list as it is.
            setCurrentHeaderFilterNameChanged(!headerFilterNames.contains(currentHeaderFilterName));
        }
        if (!headerFilterNames.contains(currentHeaderFilterName)) {
            headerFilterNames.add(currentHeaderFilterName);
        }
        // The list is written back even when nothing was added.
        pageCache.put(currentHeaderFilterNameKey, SerializationUtils.toJsonString(headerFilterNames));
    }

    private List<String> getHeaderFilterNames(String currentHeaderFilterNameKey) {
        // Returns null when the key is missing but an empty list when stored text decodes to null.
        // Callers use this to tell "never recorded" apart from "empty".
        String s = getCacheMap().get(currentHeaderFilterNameKey);
        if (s == null) {
            return null;
        }
        List<String> headerFilterNames = SerializationUtils.fromJsonStringToList(s, String.class);
        if (headerFilterNames == null) {
            headerFilterNames = new ArrayList<>(10);
        }
        return headerFilterNames;
    }

    List<String> getHeaderFilterNames() {
        return this.getHeaderFilterNames(this.getHeaderFilterNameKey());
    }

    private String getIsCurrentHeaderFilterNameChangedKey() {
        // Gives for example "sub_chfn_c".
        return String.format(TWO_PLACEHOLDER, this.preKey, "chfn_c");
    }

    /**
     * @return true:列头过滤条件中的筛选列有发生变化
     */
    @Deprecated
    boolean isCurrentHeaderFilterNameChanged() {
        // A missing or blank value counts as unchanged.
        String s = getCacheMap().get(getIsCurrentHeaderFilterNameChangedKey());
        if (StringUtils.isNotBlank(s)) {
            return Boolean.parseBoolean(s);
        }
        return false;
    }

    /**
     * @param isChanged 列头过滤条件中的筛选列是否发生变化
     */
    @Deprecated
    void setCurrentHeaderFilterNameChanged(boolean isChanged) {
        getCacheMap().put(getIsCurrentHeaderFilterNameChangedKey(), Boolean.toString(isChanged));
    }

    private String getColumnFilterEnumKeysKey() {
        return String.format(TWO_PLACEHOLDER, this.preKey, "cfe_keys");
    }

    private String getColumnFilterEnumKey(String fieldName) {
        // Field "status" with prefix "sub" gives "sub_cfe_status".
        return String.format(TWO_PLACEHOLDER, this.preKey, "cfe_" + fieldName);
    }

    List<String> getColumnFilterEnumFieldNames() {
        String json = getCacheMap().get(getColumnFilterEnumKeysKey());
        // An empty list comes back when nothing is stored or the text decodes to null.
        if (json == null) return new ArrayList<>();
        List<String> names = SerializationUtils.fromJsonStringToList(json, String.class);
        return names != null ? names : new ArrayList<>();
    }

    void putColumnFilterEnumFieldNames(List<String> fieldNames) {
        getCacheMap().put(getColumnFilterEnumKeysKey(), SerializationUtils.toJsonString(fieldNames));
    }

    List<String> getColumnFilterEnumValues(String fieldName) {
        String json = getCacheMap().get(getColumnFilterEnumKey(fieldName));
        // Returns null when no values were stored for the field.
        if (json == null) return null;
        return SerializationUtils.fromJsonStringToList(json, String.class);
    }

    void putColumnFilterEnumValues(String fieldName, List<String> values) {
        // The values are written first. The field name is then added to the name registry once,
        // and the registry is rewritten only when the name is new.
        getCacheMap().put(getColumnFilterEnumKey(fieldName), SerializationUtils.toJsonString(values));
        List<String> fieldNames = getColumnFilterEnumFieldNames();
        if (!fieldNames.contains(fieldName)) {
            fieldNames.add(fieldName);
            putColumnFilterEnumFieldNames(fieldNames);
        }
    }

    void removeColumnFilterEnumValues(String fieldName) {
        // Removes only the values. The name stays in the registry, so getColumnFilterEnumValues
        // returns null for a name that is still listed.
        getCacheMap().remove(getColumnFilterEnumKey(fieldName));
    }

    void removeColumnFilterEnumFieldNames() {
        // Removes only the registry. The per-field value keys stay in the cache.
        getCacheMap().remove(getColumnFilterEnumKeysKey());
    }
}
