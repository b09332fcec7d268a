// Stand-in of the host framework (plain, in memory): how a report is queried and exported batch by batch.
package kd.bos.entity.report;

public class ReportBatchQueryInfo {

    private int maxExcelRowCountPerSheet = 1000000;

    public int getMaxExcelRowCountPerSheet() {
        return maxExcelRowCountPerSheet;
    }

    public void setMaxExcelRowCountPerSheet(int maxExcelRowCountPerSheet) {
        this.maxExcelRowCountPerSheet = maxExcelRowCountPerSheet;
    }
}
