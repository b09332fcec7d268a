package kd.bos.report.export;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stop requests for running exports, by page and entity.
 */
public class ExportManager {

    private static final Set<String> STOP_REQUESTS = ConcurrentHashMap.newKeySet();

    /** Asks the export running on the page for the entity to stop at its next check. */
    public static void stopExport(String pageId, String entityName) {
        STOP_REQUESTS.add(key(pageId, entityName));
    }

    /** True when a stop was requested; the request is used up, so a later export runs again. */
    public static boolean isStopExport(String pageId, String entityName) {
        return STOP_REQUESTS.remove(key(pageId, entityName));
    }

    private static String key(String pageId, String entityName) {
        return pageId + "|" + entityName;
    }
}
