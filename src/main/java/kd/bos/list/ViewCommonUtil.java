package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

/**
 * Helpers shared by the list's views.
 */
public class ViewCommonUtil {

    /**
     * True when any filter row carries a compare type (a non-blank first "Compare" value).
     */
    public static boolean checkCompare(List<Map<String, List<Object>>> filterValues) {
        for (Map<String, List<Object>> row : filterValues) {
            List<Object> compare = row.get("Compare");
            if (compare != null && !compare.isEmpty() && StringUtils.isNotBlank(compare.get(0))) {
                return true;
            }
        }
        return false;
    }
}
