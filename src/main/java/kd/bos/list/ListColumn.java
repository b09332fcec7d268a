/*
 * A plain column of a bill list, and the base of the other column kinds. The designer sets its
 * list field key, caption, visibility bit mask, width and the grid view or group it sits in; the
 * user's own visibility, width and position are laid over those per request (see
 * BillListColumnParser) and never change the designer's values. The column turns itself into the
 * list field(s) the list model queries, and into the map the column-setting forms store.
 */
package kd.bos.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class ListColumn extends Control implements IListColumn {

    /** Visibility bit of a list page. */
    public static final int VISIBLE_LIST = 1;

    /** Visibility bit of a lookup list page. */
    public static final int VISIBLE_LOOKUP = 2;

    /** Visibility bit of any other page. */
    public static final int VISIBLE_NOT_LIST = 8;

    static final String LIST_FIELD_KEY = "listFieldKey";
    static final String CAPTION = "caption";
    static final String VISIBLE = "visible";
    static final String WIDTH = "width";
    static final String SEQ = "seq";
    static final String PARENT_VIEW_KEY = "parentViewKey";

    private String listFieldKey;

    private LocaleString caption;

    private int visible = VISIBLE_LIST | VISIBLE_LOOKUP | VISIBLE_NOT_LIST;

    private LocaleString width;

    private String parentViewKey;

    // What follows is the state of one request, never part of the column's metadata.

    private transient Container parent;

    private transient ListColumnContext context;

    private transient Integer userVisible;

    private transient LocaleString userWidth;

    private transient Integer seq;

    private transient ExtendedFlexDimensions flexDimensions;

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    /**
     * The user's width when one is set, else the designer's.
     */
    public LocaleString getWidth() {
        return userWidth != null ? userWidth : width;
    }

    /**
     * Sets the width the user gave the column; the designer's width stays as it is.
     */
    @Override
    public void setWidth(LocaleString width) {
        this.userWidth = width;
    }

    /**
     * The designer's parent view key, or else the key of the container the column was put in.
     */
    @Override
    public String getParentViewKey() {
        if (StringUtils.isNotBlank(parentViewKey)) {
            return parentViewKey;
        }
        return parent == null ? null : parent.getKey();
    }

    @Override
    public Container getParent() {
        return parent;
    }

    @Override
    public void setParent(Container parent) {
        this.parent = parent;
    }

    @Override
    public void setContext(ListColumnContext context) {
        this.context = context;
    }

    @Override
    public Integer getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public int getUserVisible() {
        return userVisible != null ? userVisible : visible;
    }

    @Override
    public boolean getListColumnVisible(boolean isList, boolean isLookUp, int visibleValue) {
        return ViewCommonUtil.getListColumnVisible(isList, isLookUp, visibleValue);
    }

    /**
     * "visible" may come as a number or as the text of one, "width" as any value whose text is the
     * width, "seq" as a number or its text. A missing key leaves the designer's value in force.
     */
    @Override
    public void applyUserSetting(Map<String, Object> setting) {
        Object settingVisible = setting == null ? null : setting.get(VISIBLE);
        Object settingWidth = setting == null ? null : setting.get(WIDTH);
        Object settingSeq = setting == null ? null : setting.get(SEQ);
        this.userVisible = settingVisible == null ? null : Integer.valueOf(settingVisible.toString());
        this.userWidth = settingWidth == null ? null : new LocaleString(settingWidth.toString());
        this.seq = settingSeq == null ? null : Integer.valueOf(settingSeq.toString());
    }

    @Override
    public boolean isHiddenByContext(EntityType entityType) {
        if (context == null) {
            return false;
        }
        if (isBlackField(entityType)) {
            return true;
        }
        String fieldName = getFieldName(entityType);
        return context.isSingleOrgMode() && entityType instanceof MainEntityType
            && fieldName != null && fieldName.equalsIgnoreCase(((MainEntityType)entityType).getMainOrg());
    }

    private boolean isBlackField(EntityType entityType) {
        return context != null && (context.getBlackFields().contains(getListFieldKey())
            || context.getBlackFields().contains(getFieldName(entityType)));
    }

    @Override
    public boolean isCanNotRead(EntityType entityType) {
        if (context == null) {
            return false;
        }
        return context.getCanNotReadFields().contains(getListFieldKey())
            || context.getCanNotReadFields().contains(getFieldName(entityType));
    }

    @Override
    public ExtendedFlexDimensions getFlexDimensions() {
        return flexDimensions;
    }

    @Override
    public void setFlexDimensions(ExtendedFlexDimensions flexDimensions) {
        this.flexDimensions = flexDimensions;
    }

    @Override
    public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
        Map<String, Object> map = createConfigMap(entityType, getUserVisible(), getWidth());
        if (seq != null) {
            map.put(SEQ, seq);
        }
        return map;
    }

    @Override
    public Map<String, Object> getFactoryConfigMap(MainEntityType entityType) {
        return createConfigMap(entityType, visible, width);
    }

    private Map<String, Object> createConfigMap(MainEntityType entityType, int visibleValue, LocaleString widthValue) {
        Map<String, Object> map = new HashMap<>(8);
        map.put(LIST_FIELD_KEY, getListFieldKey());
        map.put(CAPTION, getHeader(findFieldProperty(entityType)).toString());
        map.put(VISIBLE, visibleValue);
        if (widthValue != null) {
            map.put(WIDTH, widthValue.toString());
        }
        String viewKey = getParentViewKey();
        if (viewKey != null) {
            map.put(PARENT_VIEW_KEY, viewKey);
        }
        return map;
    }

    /**
     * Nothing is added for a column without a list field key or with a black-listed field. With
     * detailIncludeParent (the bill rows of a list whose entry rows show in a detail grid), a field of
     * an entry is left to the detail grid. The field of a flex column brings the fields of its
     * extended dimensions along.
     */
    @Override
    public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean detailIncludeParent,
        boolean isList, boolean isLookUp) {
        String key = getListFieldKey();
        if (StringUtils.isBlank(key) || fieldSet.containsKey(key)) {
            return;
        }
        if (isBlackField(entityType)) {
            return;
        }
        IDataEntityProperty property = findFieldProperty(entityType);
        if (detailIncludeParent && property != null && property.getParent() != null && entityType != null
            && !entityType.getName().equalsIgnoreCase(property.getParent().getName())) {
            return;
        }
        boolean isVisible = getListColumnVisible(isList, isLookUp, getUserVisible());
        ListField listField = createListField(property, entityType);
        listField.setVisible(isVisible);
        fieldSet.put(key, listField);
        if (flexDimensions != null) {
            for (FilterField filterField : flexDimensions.getFilterFields().values()) {
                String dimensionKey = filterField.getFullFieldName();
                if (!fieldSet.containsKey(dimensionKey)) {
                    ListField dimensionField = new ListField(dimensionKey, filterField.getSrcFieldProp());
                    dimensionField.setHeader(filterField.getSrcFieldProp() == null ? new LocaleString(dimensionKey)
                        : filterField.getSrcFieldProp().getDisplayName());
                    dimensionField.setVisible(isVisible);
                    fieldSet.put(dimensionKey, dimensionField);
                }
            }
        }
    }

    /**
     * The list field of this column, read from the given property (null for a column whose value
     * does not come from a property of the entity).
     */
    protected ListField createListField(IDataEntityProperty property, EntityType entityType) {
        ListField listField = new ListField(getListFieldKey(), property);
        listField.setHeader(getHeader(property));
        return listField;
    }

    /**
     * The caption, else the property's display name, else the list field key.
     */
    private LocaleString getHeader(IDataEntityProperty property) {
        if (caption != null) {
            return caption;
        }
        if (property != null && property.getDisplayName() != null) {
            return property.getDisplayName();
        }
        return new LocaleString(getListFieldKey());
    }

    private IDataEntityProperty findFieldProperty(EntityType entityType) {
        return findFieldProperty(entityType, getListFieldKey());
    }

    /**
     * The property of the entity a list field key reads: the key itself ("billno",
     * "entryentity.qty"), or for a path into base data ("org.name") the property its first part
     * names; null when the entity has none.
     */
    static IDataEntityProperty findFieldProperty(EntityType entityType, String listFieldKey) {
        if (entityType == null || StringUtils.isBlank(listFieldKey)) {
            return null;
        }
        IDataEntityProperty property = entityType.findProperty(listFieldKey);
        int dot = listFieldKey.indexOf('.');
        if (property == null && dot > 0) {
            property = entityType.findProperty(listFieldKey.substring(0, dot));
        }
        return property;
    }

    /**
     * The name of the column's property, or the first part of its key when it has none.
     */
    private String getFieldName(EntityType entityType) {
        IDataEntityProperty property = findFieldProperty(entityType);
        if (property != null) {
            return property.getName();
        }
        String key = getListFieldKey();
        if (key == null) {
            return null;
        }
        int dot = key.indexOf('.');
        return dot > 0 ? key.substring(0, dot) : key;
    }
}
