/*
 * Turns the columns a BillListColumnParser shows into what the column-setting and sort-setting
 * forms work with: the user's column settings (one map per column: listFieldKey, caption, visible,
 * width, seq, parentViewKey), the designer's settings of the same columns, and the fields the user
 * may sort the list by.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

public class ListFieldControlParser {

    /** Key of a posted column: the list field key with dots turned into underscores. */
    private static final String POSTED_KEY = "k";

    /** Width of a posted column. */
    private static final String POSTED_WIDTH = "w";

    private static final String FIELD_NAME = "fieldName";

    private final BillListColumnParser columnParser;

    private final FlexListColumnDecorater flexListColumnDecorater;

    public ListFieldControlParser(BillListColumnParser columnParser, FlexListColumnDecorater flexListColumnDecorater) {
        this.columnParser = columnParser;
        this.flexListColumnDecorater = flexListColumnDecorater;
    }

    /**
     * The user's settings after the posted columns ({k, w} maps, in the order the user now sees
     * them) are merged in: one map per shown column, the posted columns first in posted order and
     * the others after them in their current order, seq counting from 0 and a posted width replacing
     * the column's width. Stored settings of columns not shown now (another entry, another grid
     * view) are kept at the end as they are.
     */
    public List<Map<String, Object>> getBackListColumns(List<Map<String, Object>> postedColumns) {
        List<IListColumn> columns = columnParser.getListGridViewColumns(new ArrayList<>());
        Map<String, Map<String, Object>> posted = new LinkedHashMap<>();
        for (Map<String, Object> postedColumn : postedColumns) {
            Object key = postedColumn.get(POSTED_KEY);
            if (key != null) {
                posted.put(key.toString().toLowerCase(), postedColumn);
            }
        }
        List<IListColumn> ordered = new ArrayList<>(columns.size());
        for (String postedKey : posted.keySet()) {
            for (IListColumn column : columns) {
                if (postedKey.equals(getPostedKey(column)) && !ordered.contains(column)) {
                    ordered.add(column);
                }
            }
        }
        for (IListColumn column : columns) {
            if (!ordered.contains(column)) {
                ordered.add(column);
            }
        }
        MainEntityType entityType = getMainEntityType();
        List<Map<String, Object>> backListColumns = new ArrayList<>(ordered.size());
        Set<String> keys = new HashSet<>();
        for (int seq = 0; seq < ordered.size(); seq++) {
            IListColumn column = ordered.get(seq);
            Map<String, Object> map = column.getListColumnConfigMap(entityType);
            Map<String, Object> postedColumn = posted.get(getPostedKey(column));
            if (postedColumn != null && postedColumn.get(POSTED_WIDTH) != null) {
                map.put(ListColumn.WIDTH, postedColumn.get(POSTED_WIDTH).toString());
            }
            map.put(ListColumn.SEQ, seq);
            backListColumns.add(map);
            keys.add(String.valueOf(column.getListFieldKey()).toLowerCase());
        }
        for (Map<String, Object> setting : columnParser.getListFieldsControlColumns()) {
            Object key = setting.get(ListColumn.LIST_FIELD_KEY);
            if (key != null && keys.add(key.toString().toLowerCase())) {
                backListColumns.add(setting);
            }
        }
        return backListColumns;
    }

    /**
     * The designer's settings of the shown columns, in designer order, seq counting from 0.
     */
    public List<Map<String, Object>> createFactorySetColumnSetting() {
        List<IListColumn> columns = columnParser.getListGridViewColumns(new ArrayList<>());
        List<IListColumn> designerOrder = new ArrayList<>(columns.size());
        for (IListColumn column : columnParser.getListColumns()) {
            if (columns.contains(column)) {
                designerOrder.add(column);
            }
        }
        MainEntityType entityType = getMainEntityType();
        List<Map<String, Object>> factoryColumns = new ArrayList<>(designerOrder.size());
        for (int seq = 0; seq < designerOrder.size(); seq++) {
            Map<String, Object> map = designerOrder.get(seq).getFactoryConfigMap(entityType);
            map.put(ListColumn.SEQ, seq);
            factoryColumns.add(map);
        }
        return factoryColumns;
    }

    /**
     * The fields the list can be sorted by, each a {fieldName, caption} map in display order: the
     * shown columns whose value is a field of the entity the user may read, each followed by the
     * extended dimensions of its flex field.
     */
    public List<Map<String, Object>> createSortSetting(MainEntityType entityType) {
        flexListColumnDecorater.setFlexListColumnFlexDimensions(columnParser.getPermListColumns());
        List<Map<String, Object>> sortFields = new ArrayList<>();
        Set<String> fieldNames = new HashSet<>();
        for (IListColumn column : columnParser.getShowListColumns()) {
            String key = column.getListFieldKey();
            if (ListColumn.findFieldProperty(entityType, key) == null || column.isCanNotRead(entityType)
                || !fieldNames.add(key)) {
                continue;
            }
            sortFields.add(createSortField(key, column.getListColumnConfigMap(entityType).get(ListColumn.CAPTION)));
            if (column.getFlexDimensions() != null) {
                for (FilterField filterField : column.getFlexDimensions().getFilterFields().values()) {
                    String dimensionKey = filterField.getFullFieldName();
                    if (fieldNames.add(dimensionKey)) {
                        sortFields.add(createSortField(dimensionKey, filterField.getSrcFieldProp() == null ? dimensionKey
                            : filterField.getSrcFieldProp().getDisplayName().toString()));
                    }
                }
            }
        }
        return sortFields;
    }

    private Map<String, Object> createSortField(String fieldName, Object caption) {
        Map<String, Object> sortField = new HashMap<>(4);
        sortField.put(FIELD_NAME, fieldName);
        sortField.put(ListColumn.CAPTION, caption);
        return sortField;
    }

    private String getPostedKey(IListColumn column) {
        return column.getListFieldKey() == null ? null : column.getListFieldKey().replace('.', '_').toLowerCase();
    }

    private MainEntityType getMainEntityType() {
        return columnParser.getEntityType() instanceof MainEntityType ? (MainEntityType)columnParser.getEntityType() : null;
    }
}
