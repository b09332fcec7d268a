// Stand-in of the host framework (plain, in memory): the data model of a page.
package kd.bos.entity.datamodel;

public interface IDataModel {

    /**
     * The current user's setting under the key, null when there is none.
     */
    String getCurrUserSetting(String key);

    void setCurrUserSetting(long userId, String key, String value);
}
