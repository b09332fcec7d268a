// Stand-in of the host framework (plain, in memory): the registry of applications.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    /** The application with this number or id, or null. */
    public static AppInfo getAppInfo(String numberOrId) {
        return numberOrId == null ? null : APPS.get(numberOrId);
    }
}
