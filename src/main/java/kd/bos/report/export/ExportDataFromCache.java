package kd.bos.report.export;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.report.AbstractReportListModel;

/**
 * Reads the export's rows page by page from the report model's cached query result, never past
 * the export row limit.
 */
public class ExportDataFromCache implements IExportDataProvider {

    /** Reports with at most this many rows are small enough for the shared file cache. */
    static final int MAX_ROWS_WRITTEN_BY_REDIS = 10000;

    private final AbstractReportListModel listModel;

    private boolean exceededExportLimit;

    public ExportDataFromCache(AbstractReportListModel listModel) {
        this.listModel = listModel;
    }

    @Override
    public DynamicObjectCollection getRowData(int start, int size) {
        int limit = AbstractReportExport.MAX_EXPORT_LIMIT * AbstractReportExport.ROWS_PER_LIMIT_UNIT;
        if (start + size > limit) {
            // Rows past the limit are never exported; remember whether there are any.
            exceededExportLimit |= !listModel.getRowData(limit, 1).isEmpty();
            size = Math.max(0, limit - start);
        }
        return listModel.getRowData(start, size);
    }

    @Override
    public boolean isWriteFileByRedis() {
        return listModel.getReportTaskResult().getRowCount() <= MAX_ROWS_WRITTEN_BY_REDIS;
    }

    @Override
    public boolean isExceededExportLimit() {
        return exceededExportLimit;
    }
}
