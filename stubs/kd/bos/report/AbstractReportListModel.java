// Stand-in of the host framework (plain, in memory): a report list's model holding its columns and its query result, all batches loaded.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;

public class AbstractReportListModel {

    private final String pageId;

    private final String ctrlId;

    private final ReportCache reportCache = new ReportCache();

    private final List<AbstractReportColumn> columns = new ArrayList<>();

    private final ReportBatchQueryInfo byBatchInfo = new ReportBatchQueryInfo();

    private DynamicObjectCollection rows = new DynamicObjectCollection();

    public AbstractReportListModel(String pageId, String ctrlId) {
        this.pageId = pageId;
        this.ctrlId = ctrlId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getCtrlId() {
        return ctrlId;
    }

    public ReportCache getReportCache() {
        return reportCache;
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public ReportBatchQueryInfo getByBatchInfo() {
        return byBatchInfo;
    }

    /** Keeps the query result. */
    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    /** The type of the result's rows. */
    public DynamicObjectType getDataEntityType() {
        return rows.getDynamicObjectType();
    }

    public ReportByBatchTaskResult getReportTaskResult() {
        return new ReportByBatchTaskResult(rows.size(), new ReportByBatchTaskResult.BatchLoadInfo(true, rows.size()));
    }

    /** Rows start .. start + size - 1 of the result; fewer or none past its end. */
    public DynamicObjectCollection getRowData(int start, int size) {
        DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        if (start < rows.size()) {
            page.addAll(rows.subList(start, Math.min(rows.size(), start + size)));
        }
        return page;
    }

    /** Where report plugins adjust the rows before they are exported; the plain model keeps them as they are. */
    public void preProcessExportData(List<AbstractReportColumn> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider) {
    }
}
