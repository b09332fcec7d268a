/*
 * Works out which columns one grid view of a bill list shows, from the flat lists of all list
 * columns and column groups (each naming the grid view or group it sits in by its parent view key).
 * A column is shown when it sits in the grid view (directly or through groups), its field belongs
 * to the bill head or to one of the entries the list shows now, and neither the black list nor the
 * single-organisation mode hides it. The user's column settings (visible, width, seq per list field
 * key) are laid over the columns, and seq orders the columns among their siblings. The result is
 * the item tree that replaces the grid view's items (groups holding their shown columns, a group
 * with none left out) and the flat list of shown columns in display order. Everything is read the
 * first time a result is asked for, so later changes to the setters need a new parser.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.filter.CompareType;
import kd.bos.form.control.Control;

public class BillListColumnParser {

    private final String listGridViewKey;

    private final List<IListColumn> listColumns;

    private final List<ListColumnGroup> groupColumns;

    private List<Map<String, Object>> listFieldsControlColumns = Collections.emptyList();

    private ListGridView listGridView;

    private List<EntryEntityDto> detailGridEntityEntryEntities = Collections.emptyList();

    private EntityType entityType;

    private boolean includeParent = true;

    /**
     * Null: no entry has been chosen, so the fields of every entry count.
     */
    private List<EntryEntityDto> selectedEntryEntityDtos;

    private Set<String> blackFields = Collections.emptySet();

    /**
     * The compare types this request offers per field for filtering. Kept with the rest of the
     * request state; which columns show does not depend on it.
     */
    private Map<String, List<CompareType>> fieldCompareTypeMap;

    private boolean detailEntry;

    private List<Control> permListColumns;

    private List<IListColumn> showListColumns;

    /**
     * The position of each shown column and group among its siblings, while the tree is built.
     */
    private final Map<Object, Integer> orders = new IdentityHashMap<>();

    public BillListColumnParser(String listGridViewKey, List<IListColumn> listColumns,
        List<ListColumnGroup> groupColumns) {
        this.listGridViewKey = listGridViewKey == null ? "" : listGridViewKey;
        this.listColumns = listColumns == null ? Collections.emptyList() : listColumns;
        this.groupColumns = groupColumns == null ? Collections.emptyList() : groupColumns;
    }

    public void setListFieldsControlColumns(List<Map<String, Object>> listFieldsControlColumns) {
        this.listFieldsControlColumns = listFieldsControlColumns == null ? Collections.emptyList() : listFieldsControlColumns;
    }

    public void setListGridView(ListGridView listGridView) {
        this.listGridView = listGridView;
    }

    public void setDetailGridEntityEntryEntities(List<EntryEntityDto> detailGridEntityEntryEntities) {
        this.detailGridEntityEntryEntities =
            detailGridEntityEntryEntities == null ? Collections.emptyList() : detailGridEntityEntryEntities;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public void setIncludeParent(boolean includeParent) {
        this.includeParent = includeParent;
    }

    public void setSelectedEntryEntityDtos(List<EntryEntityDto> selectedEntryEntityDtos) {
        this.selectedEntryEntityDtos = selectedEntryEntityDtos;
    }

    public void setBlackFields(Set<String> blackFields) {
        this.blackFields = blackFields == null ? Collections.emptySet() : blackFields;
    }

    public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
        this.fieldCompareTypeMap = fieldCompareTypeMap;
    }

    public void setDetailEntry(boolean detailEntry) {
        this.detailEntry = detailEntry;
    }

    EntityType getEntityType() {
        return entityType;
    }

    List<IListColumn> getListColumns() {
        return listColumns;
    }

    List<Map<String, Object>> getListFieldsControlColumns() {
        return listFieldsControlColumns;
    }

    /**
     * The shown columns in display order.
     */
    public List<IListColumn> parseShowListColumns() {
        parse();
        return showListColumns;
    }

    /**
     * The items that replace the grid view's items: the grid view's own controls that are neither
     * columns nor groups, then the shown columns and groups in display order.
     */
    public List<Control> getPermListColumns() {
        parse();
        return permListColumns;
    }

    public List<IListColumn> getShowListColumns() {
        parse();
        return showListColumns;
    }

    /**
     * Appends the shown columns to the given list and returns it.
     */
    public List<IListColumn> getListGridViewColumns(List<IListColumn> validListColumns) {
        parse();
        validListColumns.addAll(showListColumns);
        return validListColumns;
    }

    /**
     * All columns whose field belongs to the bill head or to an entry the list shows now, whichever
     * grid view they sit in, in designer order.
     */
    public List<IListColumn> getEntryListColumns() {
        Set<String> entityNames = getShownEntityNames();
        List<IListColumn> entryListColumns = new ArrayList<>(listColumns.size());
        for (IListColumn listColumn : listColumns) {
            if (isOfShownEntity(listColumn, entityNames)) {
                entryListColumns.add(listColumn);
            }
        }
        return entryListColumns;
    }

    /**
     * The list field keys of the columns that sit in the grid view, in designer order. Needs only
     * what the constructor was given.
     */
    public List<String> getListColumnKeys() {
        Map<String, ListColumnGroup> groupMap = getListColumnGroupMap();
        List<String> keys = new ArrayList<>(listColumns.size());
        for (IListColumn listColumn : listColumns) {
            if (StringUtils.isNotBlank(listColumn.getListFieldKey()) && isInGridView(listColumn.getParentViewKey(), groupMap)) {
                keys.add(listColumn.getListFieldKey());
            }
        }
        return keys;
    }

    /**
     * The groups by key; of two groups with one key the later wins.
     */
    public HashMap<String, ListColumnGroup> getListColumnGroupMap() {
        HashMap<String, ListColumnGroup> groupMap = new HashMap<>(groupColumns.size());
        for (ListColumnGroup group : groupColumns) {
            groupMap.put(group.getKey(), group);
        }
        return groupMap;
    }

    private void parse() {
        if (permListColumns != null) {
            return;
        }
        applyUserSettings();
        List<Control> items = new ArrayList<>();
        if (listGridView != null) {
            for (Control item : listGridView.getItems()) {
                if (!(item instanceof IListColumn) && !(item instanceof ListColumnGroup)) {
                    items.add(item);
                }
            }
        }
        Set<String> entityNames = getShownEntityNames();
        items.addAll(buildItems(listGridViewKey, entityNames, 0));
        permListColumns = items;
        showListColumns = new ArrayList<>();
        collectColumns(items, showListColumns);
    }

    /**
     * A setting matches a column by list field key, ignoring case; of two settings for one key the
     * later wins. A column without a setting drops what an earlier parse laid over it.
     */
    private void applyUserSettings() {
        Map<String, Map<String, Object>> settings = new HashMap<>(listFieldsControlColumns.size());
        for (Map<String, Object> setting : listFieldsControlColumns) {
            Object key = setting.get(ListColumn.LIST_FIELD_KEY);
            if (key != null) {
                settings.put(key.toString().toLowerCase(), setting);
            }
        }
        for (IListColumn listColumn : listColumns) {
            String key = listColumn.getListFieldKey();
            listColumn.applyUserSetting(key == null ? null : settings.get(key.toLowerCase()));
        }
    }

    /**
     * The shown columns and groups directly under the given view, each group filled with its own
     * shown items, ordered by the user's seq or else the designer position; a group takes the place
     * of its first item. The depth bound stops a circle of groups naming each other.
     */
    private List<Control> buildItems(String viewKey, Set<String> entityNames, int depth) {
        List<Control> items = new ArrayList<>();
        for (int i = 0; i < listColumns.size(); i++) {
            IListColumn listColumn = listColumns.get(i);
            if (listColumn instanceof Control && isChildOf(listColumn.getParentViewKey(), viewKey)
                && isOfShownEntity(listColumn, entityNames) && !isHidden(listColumn)) {
                items.add((Control)listColumn);
                orders.put(listColumn, listColumn.getSeq() != null ? listColumn.getSeq() : i);
            }
        }
        if (depth < groupColumns.size()) {
            for (ListColumnGroup group : groupColumns) {
                if (isChildOf(group.getParentViewKey(), viewKey)) {
                    List<Control> groupItems = buildItems(group.getKey(), entityNames, depth + 1);
                    if (!groupItems.isEmpty()) {
                        group.getItems().clear();
                        group.getItems().addAll(groupItems);
                        items.add(group);
                        orders.put(group, orders.get(groupItems.get(0)));
                    }
                }
            }
        }
        items.sort((a, b) -> Integer.compare(orders.get(a), orders.get(b)));
        return items;
    }

    private void collectColumns(List<Control> items, List<IListColumn> columns) {
        for (Control item : items) {
            if (item instanceof IListColumn) {
                columns.add((IListColumn)item);
            } else if (item instanceof ListColumnGroup) {
                collectColumns(((ListColumnGroup)item).getItems(), columns);
            }
        }
    }

    /**
     * A blank parent view key counts as the grid view itself.
     */
    private boolean isChildOf(String parentViewKey, String viewKey) {
        if (StringUtils.isBlank(parentViewKey)) {
            return listGridViewKey.equalsIgnoreCase(viewKey);
        }
        return parentViewKey.equalsIgnoreCase(viewKey);
    }

    private boolean isInGridView(String parentViewKey, Map<String, ListColumnGroup> groupMap) {
        String viewKey = parentViewKey;
        for (int depth = 0; depth <= groupColumns.size(); depth++) {
            if (isChildOf(viewKey, listGridViewKey)) {
                return true;
            }
            ListColumnGroup group = groupMap.get(viewKey);
            if (group == null) {
                return false;
            }
            viewKey = group.getParentViewKey();
        }
        return false;
    }

    private boolean isHidden(IListColumn listColumn) {
        String key = listColumn.getListFieldKey();
        IDataEntityProperty property = ListColumn.findFieldProperty(entityType, key);
        return key != null && blackFields.contains(key) || property != null && blackFields.contains(property.getName())
            || listColumn.isHiddenByContext(entityType);
    }

    /**
     * The names (lower case) of the entities whose fields the list shows now, or null for all: the
     * bill head, with the entries of the detail grid when the rows of a detail grid are wanted, else
     * with the chosen entries.
     */
    private Set<String> getShownEntityNames() {
        if (entityType == null) {
            return null;
        }
        List<EntryEntityDto> entries;
        if (detailEntry && !includeParent) {
            entries = detailGridEntityEntryEntities;
        } else if (selectedEntryEntityDtos != null) {
            entries = selectedEntryEntityDtos;
        } else {
            return null;
        }
        Set<String> names = new HashSet<>();
        names.add(entityType.getName().toLowerCase());
        for (EntryEntityDto entry : entries) {
            names.add(entry.getKey().toLowerCase());
        }
        return names;
    }

    /**
     * A column whose value comes from no property of the entity counts as shown.
     */
    private boolean isOfShownEntity(IListColumn listColumn, Set<String> entityNames) {
        if (entityNames == null) {
            return true;
        }
        IDataEntityProperty property = ListColumn.findFieldProperty(entityType, listColumn.getListFieldKey());
        return property == null || property.getParent() == null
            || entityNames.contains(property.getParent().getName().toLowerCase());
    }
}
