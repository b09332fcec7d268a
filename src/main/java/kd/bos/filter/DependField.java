package kd.bos.filter;

/**
 * A dependency of one filter column on another: the values offered by the column (fieldName) are
 * limited by the value chosen in the column it depends on (dependFieldName), read through the
 * join property.
 */
public class DependField {

    private final String dependFieldName;

    private final String joinPropertyName;

    public DependField(String fieldName, String dependFieldName, String joinPropertyName) {
        this.dependFieldName = dependFieldName;
        this.joinPropertyName = joinPropertyName;
    }

    /**
     * The plain field name of the column depended on; the filter panel keys its dependency maps by
     * this name.
     */
    public String getDependFieldName() {
        return dependFieldName;
    }

    /**
     * The field of the list's entity through which the depended value is read.
     */
    public String getJoinPropertyName() {
        return joinPropertyName;
    }
}
