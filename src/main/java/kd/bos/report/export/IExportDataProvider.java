package kd.bos.report.export;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Source of the rows an export writes, read page by page.
 */
public interface IExportDataProvider {

    /** Rows start .. start + size - 1; empty past the end. */
    DynamicObjectCollection getRowData(int start, int size);

    /** True when the files go to the shared file cache, false when they go to the attachment service. */
    boolean isWriteFileByRedis();

    /** True once a read was cut at the export row limit while more rows existed. */
    boolean isExceededExportLimit();
}
