/*
 * Turns a list's summary results into the footer rows the client shows: each row maps a summed
 * field's list field key to its total as text. The first row holds the totals; a multi-currency
 * field that has a total per currency (several results for the field) puts its further totals in
 * the rows after it, one per currency. Fields the user may not read are left out.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;

public final class SumDataViewHelper {

    private SumDataViewHelper() {
    }

    /**
     * The footer rows, mutable, or an empty list when no readable field has a total. Totals come
     * from the results; a summed field the results lack takes its total from the float-bottom data
     * cached with the page. Only the group sum fields get rows beyond the first.
     */
    public static List<Map<String, Object>> assembleSumResults(List<SummaryResult> summaryResults,
            List<SummaryResult> cachedFloatBottomData, List<String> groupSumFields, Set<String> canNotReadFields,
            MainEntityType entityType) {
        Map<String, List<SummaryResult>> resultsByField = new LinkedHashMap<>();
        addSums(resultsByField, summaryResults, false);
        addSums(resultsByField, cachedFloatBottomData, true);

        QFilterPropertyNameConverter nameConverter = new QFilterPropertyNameConverter(entityType);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<SummaryResult>> fieldResults : resultsByField.entrySet()) {
            String fieldName = fieldResults.getKey();
            if (canNotReadFields != null
                    && (canNotReadFields.contains(fieldName) || canNotReadFields.contains(nameConverter.getRealFieldKey(fieldName)))) {
                continue;
            }
            int rowCount = groupSumFields != null && groupSumFields.contains(fieldName) ? fieldResults.getValue().size() : 1;
            for (int i = 0; i < rowCount; i++) {
                SummaryResult result = fieldResults.getValue().get(i);
                while (rows.size() <= i) {
                    rows.add(new LinkedHashMap<>());
                }
                rows.get(i).put(fieldName, result.getValue() == null ? "" : result.toString());
            }
        }
        return rows;
    }

    /**
     * Adds the summed results by field; with onlyMissing, only for fields not added yet.
     */
    private static void addSums(Map<String, List<SummaryResult>> resultsByField, List<SummaryResult> results, boolean onlyMissing) {
        if (results == null) {
            return;
        }
        Set<String> present = new HashSet<>(resultsByField.keySet());
        for (SummaryResult result : results) {
            if (result.getSummary() != SummaryType.SUM.getValue() || result.getFieldName() == null
                    || onlyMissing && present.contains(result.getFieldName())) {
                continue;
            }
            resultsByField.computeIfAbsent(result.getFieldName(), k -> new ArrayList<>()).add(result);
        }
    }
}
