// Stand-in of the host framework (plain, in memory): settings kept per user and key.
package kd.bos.service;

public interface IUserService {

    /**
     * Null when the user has no setting under the key.
     */
    String getSetting(long userId, String key);

    void setSetting(long userId, String key, String value);
}
