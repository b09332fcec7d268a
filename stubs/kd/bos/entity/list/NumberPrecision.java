// Stand-in of the host framework (plain, in memory): how a summary number is shown.
package kd.bos.entity.list;

import kd.bos.entity.format.FormatObject;

public class NumberPrecision {

    private FormatObject formatObject;

    private boolean stripTrailingZeros;

    public FormatObject getFormatObject() {
        return formatObject;
    }

    public void setFormatObject(FormatObject formatObject) {
        this.formatObject = formatObject;
    }

    public boolean isStripTrailingZeros() {
        return stripTrailingZeros;
    }

    public void setStripTrailingZeros(boolean stripTrailingZeros) {
        this.stripTrailingZeros = stripTrailingZeros;
    }
}
