// Stand-in of the host framework (plain, in memory): a user service keeping each user's settings in a map.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInUserService implements IUserService {

    private final Map<Long, Map<String, String>> settings = new ConcurrentHashMap<>();

    @Override
    public String getSetting(long userId, String key) {
        Map<String, String> userSettings = settings.get(userId);
        return userSettings == null ? null : userSettings.get(key);
    }

    /**
     * A null value removes the setting.
     */
    @Override
    public void setSetting(long userId, String key, String value) {
        Map<String, String> userSettings = settings.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
        if (value == null) {
            userSettings.remove(key);
        } else {
            userSettings.put(key, value);
        }
    }
}
