// Stand-in of the host framework (plain, in memory): the string cache of one page, kept across requests.
package kd.bos.form;

public interface IPageCache {

    String getPageId();

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
