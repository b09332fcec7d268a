/*
 * A column of a bill list. It is bound to one list field (the key of the value it shows), belongs
 * to a grid view or a column group (its parent view key), and carries what the user changed on it
 * (visibility, width, order) on top of what the designer set.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.container.Container;

public interface IListColumn {

    String getListFieldKey();

    /**
     * The key of the grid view or column group the column sits in.
     */
    String getParentViewKey();

    Container getParent();

    void setParent(Container parent);

    void setContext(ListColumnContext context);

    void setWidth(LocaleString width);

    void setSeq(int seq);

    /**
     * The position the user gave the column among its siblings, or null when none was given.
     */
    Integer getSeq();

    /**
     * The visibility bit mask that applies now: the user's when set, else the designer's.
     */
    int getUserVisible();

    /**
     * Whether the bit of the given mask that belongs to this kind of page is set: bit 1 for a list,
     * bit 2 for a lookup list, bit 8 for any other page.
     */
    boolean getListColumnVisible(boolean isList, boolean isLookUp, int visibleValue);

    /**
     * Takes over the user's setting of this column (visible, width, seq); null drops it.
     */
    void applyUserSetting(Map<String, Object> setting);

    /**
     * True when the list must not show the column at all: its field is black-listed, or it is the
     * main organisation field while the system has only one organisation.
     */
    boolean isHiddenByContext(EntityType entityType);

    /**
     * True when the user may not read the column's field.
     */
    boolean isCanNotRead(EntityType entityType);

    /**
     * The extra dimensions of the flex field the column shows, or null when it shows none.
     */
    ExtendedFlexDimensions getFlexDimensions();

    void setFlexDimensions(ExtendedFlexDimensions flexDimensions);

    /**
     * The column in the stored column-setting format, with the user's values where there are any.
     */
    Map<String, Object> getListColumnConfigMap(MainEntityType entityType);

    /**
     * The column in the stored column-setting format, with the designer's values only.
     */
    Map<String, Object> getFactoryConfigMap(MainEntityType entityType);

    /**
     * Adds the list field(s) the column needs to the set, keyed by list field key; a key already in
     * the set is left as it is.
     */
    void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean detailIncludeParent, boolean isList,
        boolean isLookUp);
}
