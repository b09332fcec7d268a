// Stand-in of the host framework (plain, in memory): whether a list field is totalled.
package kd.bos.entity.list;

public enum SummaryType {

    NOT(0, ""),

    SUM(1, "合计");

    private final int value;

    private final String desc;

    SummaryType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /** The stored value: 0 no total, 1 sum (a list column's summary flag). */
    public int getValue() {
        return value;
    }

    /** The label shown in the footer row of a total. */
    public String getDesc() {
        return desc;
    }
}
