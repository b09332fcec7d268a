// Stand-in of the host framework (plain, in memory): what a filter column's base data picker (F7) is opened with.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.filter.FilterColumn;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.orm.query.QFilter;

public class FilterF7Helper {

    private final String refEntityId;

    private final String fieldName;

    private final boolean multi;

    private final String refPropKey;

    private final String clientMethodName;

    private String entityTypeId;

    private boolean mainOrg;

    private String currentBillEntityTypeId;

    private String orgFieldName;

    private String appId;

    private String checkRightAppId;

    private FilterColumn filterColumn;

    private IBasedataField basedataField;

    private BasedataEntityType basedataEntityType;

    private List<QFilter> commonFilterInitFilters = new ArrayList<>();

    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    private List<QFilter> qfilters = new ArrayList<>();

    private String caption;

    /**
     * @param refEntityId the base data entity picked from
     * @param refPropKey the property of the base data the field shows
     * @param clientMethodName the client method the picked values go back to
     */
    public FilterF7Helper(String refEntityId, String fieldName, boolean multi, String refPropKey, String clientMethodName) {
        this.refEntityId = refEntityId;
        this.fieldName = fieldName;
        this.multi = multi;
        this.refPropKey = refPropKey;
        this.clientMethodName = clientMethodName;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    /** The entity holding the field. */
    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public void setMainOrg(boolean mainOrg) {
        this.mainOrg = mainOrg;
    }

    /** The list's entity. */
    public void setCurrentBillEntityTypeId(String currentBillEntityTypeId) {
        this.currentBillEntityTypeId = currentBillEntityTypeId;
    }

    public void setOrgFieldName(String orgFieldName) {
        this.orgFieldName = orgFieldName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public FilterColumn getFilterColumn() {
        return filterColumn;
    }

    public void setFilterColumn(FilterColumn filterColumn) {
        this.filterColumn = filterColumn;
    }

    public IBasedataField getBasedataField() {
        return basedataField;
    }

    public void setBasedataProp(IBasedataField basedataProp) {
        this.basedataField = basedataProp;
    }

    public void setBasedataEntityType(BasedataEntityType basedataEntityType) {
        this.basedataEntityType = basedataEntityType;
    }

    /** QFilters plugins attached to a common filter column. */
    public void setCommonFilterInitFilters(List<QFilter> commonFilterInitFilters) {
        this.commonFilterInitFilters = commonFilterInitFilters;
    }

    public void setBeforeF7SelectListeners(List<BeforeFilterF7SelectListener> beforeF7SelectListeners) {
        this.beforeF7SelectListeners = beforeF7SelectListeners;
    }

    /** The filters of the rows offered. */
    public List<QFilter> getQfilters() {
        return qfilters;
    }

    public void setQfilters(List<QFilter> qfilters) {
        this.qfilters = qfilters;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
