package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;

/**
 * What the controls of one list page share for a request: the page's settings (bill form, single
 * org mode, blacklisted fields, compare types changed for this request, column init listeners)
 * and what the filter panel worked out for the list's query.
 */
public class ControlContext {

    private String billFormId;

    private boolean singleOrgMode;

    private final Set<String> blackFields = new HashSet<>();

    private final Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>();

    private final List<Consumer<FilterColumn>> filterColumnInitListeners = new ArrayList<>();

    private FilterParameter clientQueryFilterParameter;

    private FilterParameter fastQueryFilterParameter = new FilterParameter();

    private Map<String, String> selectFieldsCaptionMap = new HashMap<>();

    private boolean containMainOrg;

    private boolean mainOrgNoLimit;

    private boolean containBillStatus;

    private boolean containUsedStatus;

    private List<Long> selectedMainOrgIds = new ArrayList<>();

    private ControlFilters controlFilters;

    private String entryEntity;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isSingleOrgMode() {
        return singleOrgMode;
    }

    public void setSingleOrgMode(boolean singleOrgMode) {
        this.singleOrgMode = singleOrgMode;
    }

    /**
     * Fields (first name segment) the user may not filter on (live set).
     */
    public Set<String> getBlackFields() {
        return blackFields;
    }

    /**
     * Compare types changed for this request, by field name (live map).
     */
    public Map<String, List<CompareType>> getFieldCompareTypeMap() {
        return fieldCompareTypeMap;
    }

    /**
     * Told about each filter column added by the user (live list).
     */
    public List<Consumer<FilterColumn>> getFilterColumnInitListeners() {
        return filterColumnInitListeners;
    }

    /**
     * The filter panel's query parameter, or null before a search.
     */
    public FilterParameter getClientQueryFilterParameter() {
        return clientQueryFilterParameter;
    }

    public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
        this.clientQueryFilterParameter = clientQueryFilterParameter;
    }

    /**
     * The fast search parameter; empty until the panel sets one.
     */
    public FilterParameter getFastQueryFilterParameter() {
        return fastQueryFilterParameter;
    }

    public void setFastQueryFilterParameter(FilterParameter fastQueryFilterParameter) {
        this.fastQueryFilterParameter = fastQueryFilterParameter;
    }

    /**
     * The caption of each queried filter field.
     */
    public Map<String, String> getSelectFieldsCaptionMap() {
        return selectFieldsCaptionMap;
    }

    public void setSelectFieldsCaptionMap(Map<String, String> selectFieldsCaptionMap) {
        this.selectFieldsCaptionMap = selectFieldsCaptionMap;
    }

    public boolean isContainMainOrg() {
        return containMainOrg;
    }

    public void setContainMainOrg(boolean containMainOrg) {
        this.containMainOrg = containMainOrg;
    }

    public boolean isMainOrgNoLimit() {
        return mainOrgNoLimit;
    }

    public void setMainOrgNoLimit(boolean mainOrgNoLimit) {
        this.mainOrgNoLimit = mainOrgNoLimit;
    }

    public boolean isContainBillStatus() {
        return containBillStatus;
    }

    public void setContainBillStatus(boolean containBillStatus) {
        this.containBillStatus = containBillStatus;
    }

    public boolean isContainUsedStatus() {
        return containUsedStatus;
    }

    public void setContainUsedStatus(boolean containUsedStatus) {
        this.containUsedStatus = containUsedStatus;
    }

    /**
     * The main orgs the filter chose that the user may see.
     */
    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
    }

    /**
     * The rows the filter panel last applied.
     */
    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    public void setControlFilters(ControlFilters controlFilters) {
        this.controlFilters = controlFilters;
    }

    /**
     * The entry entity the filter panel filters the list by.
     */
    public String getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }
}
