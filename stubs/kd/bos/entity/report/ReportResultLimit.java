// Stand-in of the host framework (plain, in memory): whether a report query stopped at its row limit.
package kd.bos.entity.report;

public class ReportResultLimit {

    private final boolean exceedLimitCount;

    public ReportResultLimit(boolean exceedLimitCount) {
        this.exceedLimitCount = exceedLimitCount;
    }

    public boolean isExceedLimitCount() {
        return exceedLimitCount;
    }
}
