// Stand-in of the host framework (plain, in memory): a column of a report list.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {

    private boolean hide;

    public boolean isHide() {
        return hide;
    }
}
