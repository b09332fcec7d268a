package kd.bos.report.export;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;

/**
 * What an export reads from the report list: its columns and its batch settings.
 */
public class ReportListProxy {

    private final ReportList reportList;

    public ReportListProxy(ReportList reportList) {
        this.reportList = reportList;
    }

    /** The report's columns in display order, hidden ones included. */
    public List<AbstractReportColumn> getColumnList(AbstractReportListModel listModel) {
        return new ArrayList<>(listModel.getColumns());
    }

    /** The columns bound to a field; with includeFlexColumns also the dimension columns of flex fields. */
    public List<ReportColumn> getReportColumnList(List<AbstractReportColumn> columns, boolean includeFlexColumns) {
        List<ReportColumn> result = new ArrayList<>();
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) column;
                result.add(reportColumn);
                if (includeFlexColumns) {
                    result.addAll(reportColumn.getFlexColumns());
                }
            }
        }
        return result;
    }

    public ReportBatchQueryInfo getByBatchInfo() {
        return reportList.getAbstractReportModel().getByBatchInfo();
    }
}
