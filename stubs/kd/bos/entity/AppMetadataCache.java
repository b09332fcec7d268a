// Stand-in of the host framework (plain, in memory): the registry of applications. A caller
// registers them with putAppInfo.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    /** Registers an application under its number and its id. */
    public static void putAppInfo(AppInfo app) {
        APPS.put(app.getNumber(), app);
        APPS.put(app.getId(), app);
    }

    /** The application with this number or id, or null. */
    public static AppInfo getAppInfo(String numberOrId) {
        return numberOrId == null ? null : APPS.get(numberOrId);
    }
}
