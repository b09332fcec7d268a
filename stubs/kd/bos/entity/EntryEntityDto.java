// Stand-in of the host framework (plain, in memory): an entity of a bill (its head or an entry) a list or filter panel can show: key, parent and key field.
package kd.bos.entity;

public class EntryEntityDto {

    private String key;

    private String parentKey;

    private String pkFieldName;

    public EntryEntityDto() {
    }

    public EntryEntityDto(EntryEntityDto other) {
        this.key = other.key;
        this.parentKey = other.parentKey;
        this.pkFieldName = other.pkFieldName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The key of the entity holding this one; blank for the bill head itself. */
    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    /** The primary key field as a list query names it, e.g. "entryentity.id". */
    public String getPkFieldName() {
        return pkFieldName;
    }

    public void setPkFieldName(String pkFieldName) {
        this.pkFieldName = pkFieldName;
    }
}
