/*
 * What a list control and the filter panel beside it share about the page: the bill form shown,
 * its entry entities, whether the page is a lookup, the fields to hide, the compare types offered
 * per field, the flex field dimensions, and what the filter panel last built (the query filters,
 * the main organisations chosen and which special fields the filter holds). The opener of the page
 * sets the page flags; the list and the filter panel fill in the rest.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;

public class ControlContext {

    private String billFormId;

    private boolean lookup;

    private boolean singleOrgMode;

    private boolean clearSelection;

    /**
     * Never null; the list clears and refills it in place.
     */
    private List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

    /**
     * Fields (by their first name segment) neither the list nor the filter may show.
     */
    private final Set<String> blackFields = new HashSet<>();

    /**
     * Compare types offered per field name, over those the field itself offers.
     */
    private final Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>();

    private final Map<String, ExtendedFlexDimensions> extendedFlexDimensionsList = new LinkedHashMap<>();

    private Set<String> canNotReadFields = new HashSet<>();

    private FilterParameter clientQueryFilterParameter;

    /**
     * Never null: an empty parameter until the fast search builds one.
     */
    private FilterParameter fastQueryFilterParameter = new FilterParameter();

    private Map<String, String> selectFieldsCaptionMap = new HashMap<>();

    private boolean containMainOrg;

    private boolean mainOrgNoLimit;

    private boolean containBillStatus;

    private boolean containUsedStatus;

    private List<Long> selectedMainOrgIds = new ArrayList<>();

    private String entryEntity;

    public ControlContext() {
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /**
     * True when the list is opened to look up (pick) rows for a field.
     */
    public boolean isLookup() {
        return lookup;
    }

    public void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    /**
     * True when the system runs with a single organisation, so organisation fields are hidden.
     */
    public boolean isSingleOrgMode() {
        return singleOrgMode;
    }

    /**
     * True when binding the list must start again from page 1 without a selection.
     */
    public boolean isClearSelection() {
        return clearSelection;
    }

    public List<EntryEntityDto> getEntryEntityDtos() {
        return entryEntityDtos;
    }

    public void setEntryEntityDtos(List<EntryEntityDto> entryEntityDtos) {
        this.entryEntityDtos = entryEntityDtos != null ? entryEntityDtos : new ArrayList<>();
    }

    public Set<String> getBlackFields() {
        return blackFields;
    }

    public Map<String, List<CompareType>> getFieldCompareTypeMap() {
        return fieldCompareTypeMap;
    }

    /**
     * The flex field dimensions the list shows, by flex field key; never null.
     */
    public Map<String, ExtendedFlexDimensions> getExtendedFlexDimensionsList() {
        return extendedFlexDimensionsList;
    }

    public void setCanNotReadFields(Set<String> canNotReadFields) {
        this.canNotReadFields = canNotReadFields != null ? canNotReadFields : new HashSet<>();
    }

    /**
     * The filter the filter panel built from what the user entered; null before it built one.
     */
    public FilterParameter getClientQueryFilterParameter() {
        return clientQueryFilterParameter;
    }

    public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
        this.clientQueryFilterParameter = clientQueryFilterParameter;
    }

    public FilterParameter getFastQueryFilterParameter() {
        return fastQueryFilterParameter;
    }

    public void setFastQueryFilterParameter(FilterParameter fastQueryFilterParameter) {
        this.fastQueryFilterParameter = fastQueryFilterParameter != null ? fastQueryFilterParameter : new FilterParameter();
    }

    public void setSelectFieldsCaptionMap(Map<String, String> selectFieldsCaptionMap) {
        this.selectFieldsCaptionMap = selectFieldsCaptionMap != null ? selectFieldsCaptionMap : new HashMap<>();
    }

    public void setContainMainOrg(boolean containMainOrg) {
        this.containMainOrg = containMainOrg;
    }

    public void setMainOrgNoLimit(boolean mainOrgNoLimit) {
        this.mainOrgNoLimit = mainOrgNoLimit;
    }

    public void setContainBillStatus(boolean containBillStatus) {
        this.containBillStatus = containBillStatus;
    }

    public void setContainUsedStatus(boolean containUsedStatus) {
        this.containUsedStatus = containUsedStatus;
    }

    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds != null ? selectedMainOrgIds : new ArrayList<>();
    }

    /**
     * The entry entity the filter panel filters on.
     */
    public String getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    private final List<Consumer<FilterColumn>> filterColumnInitListeners = new ArrayList<>();

    private ControlFilters controlFilters;

    /**
     * Told about each filter column the user adds (live list).
     */
    public List<Consumer<FilterColumn>> getFilterColumnInitListeners() {
        return filterColumnInitListeners;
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
}
