// Stand-in of the host framework (plain, in memory): the result of a report query loaded in batches.
package kd.bos.entity.report;

public class ReportByBatchTaskResult {

    private final int rowCount;

    private final BatchLoadInfo batchLoadInfo;

    public ReportByBatchTaskResult(int rowCount, BatchLoadInfo batchLoadInfo) {
        this.rowCount = rowCount;
        this.batchLoadInfo = batchLoadInfo;
    }

    /** Rows loaded so far. */
    public int getRowCount() {
        return rowCount;
    }

    public BatchLoadInfo getBatchLoadInfo() {
        return batchLoadInfo;
    }

    public static class BatchLoadInfo {

        private final boolean allBatchLoaded;

        private final int estimateTotalRowCount;

        public BatchLoadInfo(boolean allBatchLoaded, int estimateTotalRowCount) {
            this.allBatchLoaded = allBatchLoaded;
            this.estimateTotalRowCount = estimateTotalRowCount;
        }

        public boolean isAllBatchLoaded() {
            return allBatchLoaded;
        }

        public int getEstimateTotalRowCount() {
            return estimateTotalRowCount;
        }
    }
}
