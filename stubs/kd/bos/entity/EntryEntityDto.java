// Stand-in of the host framework (plain, in memory): an entry entity a filter panel can use.
package kd.bos.entity;

public class EntryEntityDto {

    private String key;

    public EntryEntityDto() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
