// Stand-in of the host framework (plain, in memory): one item of a drop-down list, a caption shown for a value.
package kd.bos.form.field;

public class ComboItem {

    private final String value;

    public ComboItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
