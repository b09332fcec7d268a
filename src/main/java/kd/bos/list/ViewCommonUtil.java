/*
 * Helpers a list and the filter panel share: column visibility on a kind of page, the columns a
 * list control holds, and the entities of a bill (its head and entries) that a list shows.
 * An entity is described by an EntryEntityDto: its key (the head by the entity name), the key of
 * the entity holding it, and its primary key field as a list query names it.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;

public final class ViewCommonUtil {

    private ViewCommonUtil() {
    }

    /**
     * Reads the visibility bit of the page kind from a column's bit mask: 1 on a list, 2 on a
     * lookup list, 8 on any other page.
     */
    public static boolean getListColumnVisible(boolean isList, boolean isLookUp, int visibleValue) {
        int mask = !isList ? ListColumn.VISIBLE_NOT_LIST : isLookUp ? ListColumn.VISIBLE_LOOKUP : ListColumn.VISIBLE_LIST;
        return (visibleValue & mask) != 0;
    }

    /**
     * The columns and column groups of a list control, taken from its grid views (column groups
     * are searched for their columns too), for the create-columns listeners to change.
     */
    public static BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs(Container list) {
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(list);
        for (Control item : list.getItems()) {
            if (item instanceof ListGridView && !(item instanceof QingView)) {
                collectColumns((Container) item, args);
            }
        }
        return args;
    }

    /**
     * The entities whose fields the columns show: the head when a column shows a head field, and
     * every entry a column shows a field of, with the entries above it; in the order the bill
     * nests them, the head first.
     */
    public static List<EntryEntityDto> getValidEntryListByListColumn(EntityType entityType, List<IListColumn> listColumns) {
        Set<String> shownEntities = new HashSet<>();
        for (IListColumn listColumn : listColumns) {
            IDataEntityType fieldEntity = getFieldEntity(entityType, listColumn.getListFieldKey());
            if (fieldEntity == null) {
                continue;
            }
            shownEntities.add(fieldEntity.getName());
            for (IDataEntityType parent = fieldEntity.getParent(); parent != null && parent != entityType; parent = parent.getParent()) {
                shownEntities.add(parent.getName());
            }
        }
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
        for (EntryEntityDto entryEntityDto : getAllEntities(entityType)) {
            if (shownEntities.contains(entryEntityDto.getKey())) {
                entryEntityDtos.add(entryEntityDto);
            }
        }
        return entryEntityDtos;
    }

    /**
     * The key of the first entry among the entities; the entity name (the head) when there is no
     * entry among them.
     */
    public static String getFirstEntryEntity(EntityType entityType, List<EntryEntityDto> entryEntityDtos) {
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            if (!entityType.getName().equalsIgnoreCase(entryEntityDto.getKey())) {
                return entryEntityDto.getKey();
            }
        }
        return entityType.getName();
    }

    /**
     * The selected entity (the first entry when none is selected) among the entities, with the
     * entities above it among them when includeParent is set, the head first. An unknown entity
     * gives the head alone, if it is among them.
     */
    public static List<EntryEntityDto> getEntityEntryList(EntityType entityType, String selectedEntryKey,
            List<EntryEntityDto> entryEntityDtos, boolean includeParent) {
        String entryKey = StringUtils.isBlank(selectedEntryKey) ? getFirstEntryEntity(entityType, entryEntityDtos) : selectedEntryKey;
        List<EntryEntityDto> result = new ArrayList<>();
        EntryEntityDto entryEntityDto = findEntity(entryEntityDtos, entryKey);
        if (entryEntityDto == null) {
            EntryEntityDto head = findEntity(entryEntityDtos, entityType.getName());
            if (head != null) {
                result.add(head);
            }
            return result;
        }
        result.add(entryEntityDto);
        while (includeParent && StringUtils.isNotBlank(entryEntityDto.getParentKey())) {
            entryEntityDto = findEntity(entryEntityDtos, entryEntityDto.getParentKey());
            if (entryEntityDto == null) {
                break;
            }
            result.add(0, entryEntityDto);
        }
        return result;
    }

    /**
     * True when any filter row carries a compare type ("Compare").
     */
    public static boolean checkCompare(List<Map<String, List<Object>>> filterRows) {
        if (filterRows == null) {
            return false;
        }
        for (Map<String, List<Object>> filterRow : filterRows) {
            List<Object> compares = filterRow.get("Compare");
            if (compares != null && compares.stream().anyMatch(c -> c != null && StringUtils.isNotBlank(c.toString()))) {
                return true;
            }
        }
        return false;
    }

    private static void collectColumns(Container container, BeforeCreateListColumnsArgs args) {
        for (Control item : container.getItems()) {
            if (item instanceof IListColumn) {
                args.getListColumns().add((IListColumn) item);
            } else if (item instanceof ListColumnGroup) {
                args.getListGroupColumns().add((ListColumnGroup) item);
                collectColumns((Container) item, args);
            }
        }
    }

    /**
     * The entity (head or entry) holding the field a list field key names, or null.
     */
    private static IDataEntityType getFieldEntity(EntityType entityType, String listFieldKey) {
        IDataEntityProperty property = null;
        if (entityType instanceof MainEntityType) {
            FilterField filterField = FilterField.create((MainEntityType) entityType, listFieldKey);
            property = filterField == null ? null : filterField.getSrcFieldProp();
        }
        if (property == null && listFieldKey != null) {
            property = entityType.findProperty(listFieldKey.split("\\.")[0]);
        }
        return property == null ? null : property.getParent();
    }

    /**
     * The head and every entry of the bill, the head first and each entry before the entries in it.
     */
    private static List<EntryEntityDto> getAllEntities(EntityType entityType) {
        List<EntryEntityDto> entities = new ArrayList<>();
        addEntity(entityType, null, "", entities);
        return entities;
    }

    private static void addEntity(IDataEntityType type, String parentKey, String prefix, List<EntryEntityDto> entities) {
        EntryEntityDto entryEntityDto = new EntryEntityDto();
        entryEntityDto.setKey(type.getName());
        entryEntityDto.setParentKey(parentKey);
        entryEntityDto.setPkFieldName(type.getPrimaryKey() == null ? null : prefix + type.getPrimaryKey().getName());
        entities.add(entryEntityDto);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof ICollectionProperty) {
                addEntity(((ICollectionProperty) property).getItemType(), type.getName(), prefix + property.getName() + ".", entities);
            }
        }
    }

    private static EntryEntityDto findEntity(List<EntryEntityDto> entryEntityDtos, String key) {
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            if (entryEntityDto.getKey() != null && entryEntityDto.getKey().equalsIgnoreCase(key)) {
                return entryEntityDto;
            }
        }
        return null;
    }
}
