/*
 * Exports a report list to Excel in batches, each batch written to its own xlsx file of at most
 * the configured rows per sheet, and then hands all batch file URLs to saveExportFileAsUrl.
 * largeDataExportExcel drives the loop: it checks for a stop request, calls
 * largeDataExportExcelPerBatch with the next row offset, adds up the exported rows and decides
 * from the row limit and the report's batch load state when to stop. Each batch reads rows page by
 * page from the export data provider, formats them, streams them into an SXSSF workbook and stores
 * the file in Redis or the attachment service. Progress is written both to the report cache and to
 * the report view.
 */
package kd.bos.report.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportException;
import kd.bos.entity.report.ReportResultLimit;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.sdk.annotation.SdkInternal;

import org.apache.poi.util.TempFile;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Excel导出,支持大数据量，当前批次excel生成完毕再导出下一批次
 */
public class LargeDataExcelExport extends AbstractReportExport {

    public LargeDataExcelExport(ReportList reportList) {
        this.reportList = reportList;
    }

    @SdkInternal
    public String largeDataExportExcel() {
        // Must run first: the per-batch method reads exportInitializeEvent for merge rules and the
        // page size.
        exportInitialize();

        AbstractReportListModel listModel = reportList.getAbstractReportModel();
        // 显示信息（监控，批次信息）
        ReportByBatchTaskResult reportTaskResult = (ReportByBatchTaskResult)listModel.getReportTaskResult();

        List<AbstractReportColumn> columns = getReportListProxy().getColumnList(listModel);
        List<ReportColumn> cols = reportListProxy.getReportColumnList(columns, true);
        Map<String, Boolean> map = new HashMap<>();
        // getExportColumn fills map, which is later handed to every exporter and to
        // getFlexSplitColumns, so the same instance must flow through all batches.
        final List<AbstractReportColumn> exportColumns = getExportColumn(columns, map);

        int maxExportSize = getMaxExportSize(null);
        // Marks the current thread's row limit type as a large-data export for code that reads it
        // later from ThreadCache.
        ThreadCache.put("bos_report_limit_type", "largeDataExport");

        // exportRowCount is an inherited field that counts rows across all batches; it is reset so
        // a repeated export starts from zero.
        exportRowCount = 0;
        boolean isLast = false;
        int startIndex = 0;//offset
        int batchCount = 0;
        List<String> urls = new ArrayList<>(10);

        String title = reportList.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
        String fileName = getFilename(title);// 文件名

        // The provider is created once and kept in a field, so the limit check after the loop sees
        // the state left by all batches.
        exportDataProvider = new ExportDataFromCache(listModel);
        while (!isLast) {
            try {
                // 检查导出状态 判断点
                if (ExportManager.isStopExport(reportList.getView().getPageId(), reportList.getModel().getDataEntityType().getName())) {
                    return "";
                }
                String fileNameBatch = fileName;
                // The first file keeps the bare name and later ones get a counter: "Sales",
                // "Sales_1", "Sales_2".
                if (batchCount > 0) {
                    fileNameBatch = fileName + "_" + batchCount;
                }

                reportList.getReportCache().setProgress(listModel.getPageId(), 5);
                // 查询每批次的数据
                ReportBatchQueryInfo byBatchInfo = reportListProxy.getByBatchInfo();
                int maxExcelRows = byBatchInfo.getMaxExcelRowCountPerSheet();
                // The tuple carries success, the batch file URL (blank when the batch had no rows)
                // and the rows written in this batch.
                ThreeTuple<Boolean, String, Integer> batchResult = largeDataExportExcelPerBatch(listModel, byBatchInfo, columns, cols, exportColumns, map, startIndex, maxExcelRows, exportRowCount, fileNameBatch);
                if (batchResult.item1) {
                    int lastRowCountExport = batchResult.item3;
                    exportRowCount += lastRowCountExport;
                    if (StringUtils.isNotBlank(batchResult.item2)) {
                        urls.add(batchResult.item2);
                    }

                    // The limit is checked only between batches, so the last batch can take the
                    // total past maxExportSize.
                    if (exportRowCount >= maxExportSize) {// 最多导出N行
                        isLast = true;
                    } else {
                        // 下一页
                        if (reportTaskResult.getBatchLoadInfo().isAllBatchLoaded()) {
                            //已经加载完了所有批次数据
                            if (startIndex + lastRowCountExport >= reportTaskResult.getRowCount()) {
                                isLast = true;
                            }
                        }
                        startIndex += maxExcelRows;// offset = N*maxExcelRows
                    }
                    int total = reportTaskResult.getBatchLoadInfo().getEstimateTotalRowCount();//估算的报表总行数
                    if (total > 0) {
                        // Example: 30000 rows exported of an estimated 120000 gives 25. Values
                        // over 100, and the final batch, are shown as 99, so this loop never
                        // reports 100.
                        int progress = ((exportRowCount * 100) / total);
                        if (progress > 100)
                            progress = 99;
                        if (isLast)
                            progress = 99;
                        reportList.getReportCache().setProgress(listModel.getPageId(), progress);

                    }
                    batchCount++;
                } else {
                    // A failed batch with a message becomes an exception; without one (the
                    // per-batch method already showed a notification) the export quietly returns
                    // "".
                    if (StringUtils.isNotBlank(batchResult.item2)) {
                        throw new KDException(batchResult.item2);
                    }
                    return "";
                }
            } catch (KDBizException kde) {
                // Business exceptions pass through unchanged; anything else is logged and rethrown
                // as a system error, which also ends the loop.
                throw kde;
            } catch (Exception e) {
                isLast = true;
                log.error(e);
                throw new KDException(e, BosErrorCode.systemError);
            }
        }
        // No rows at all produces a tip and no file.
        if (exportRowCount == 0) {
            String msg = ResManager.loadKDString("暂无数据，请先进行查询再尝试导出。", "ReportList_0", "bos-form-core");
            showNotification(msg, ReportException.ShowType.SHOW_TIP_NOTIFICATION);
            return "";
        }
        ReportResultLimit resultLimit = listModel.getReportCache().getReportResultLimit(getPageId(listModel.getPageId()), listModel.getCtrlId());
        // Either the provider or the cached result limit can flag an overrun; the message is only
        // stored in the report cache and the partial files are still saved below.
        if (exportDataProvider.isExceededExportLimit() || (resultLimit != null && resultLimit.isExceedLimitCount())) {
            //导出超出限制时，将提示消息记录在缓存中
            log.info("获取数据超过限制行数，limitCount={}", maxExportSize);
            reportList.getReportCache().setException(reportList.getView().getPageId(),
                    new ReportException(ReportException.ShowType.SHOW_MESSAGE,
                            String.format(ResManager.loadKDString("本次导出超行数上限（%1$s万行），\r\n%2$s万行内数据导出成功，超出部分未导出。", "DataExcelExport_0", "bos-form-core"), maxExportLimit, maxExportLimit))
            );
        }

        // All batch URLs are combined under the base file name; the returned text is the method's
        // result.
        return saveExportFileAsUrl(fileName, urls, false);
    }

    /**
     * @return 导出是否成功，导出xlsx url 导出的数量
     */
    @SdkInternal
    protected ThreeTuple<Boolean, String, Integer> largeDataExportExcelPerBatch(AbstractReportListModel listModel, ReportBatchQueryInfo byBatchInfo, List<AbstractReportColumn> columns, List<ReportColumn> cols, List<AbstractReportColumn> exportColumns, Map<String, Boolean> map, int startIndex, int excelMaxrow, int exportedRowCount, String fileName) {
        SXSSFWorkbook wb = null;
        try {
            int rowCount = 0;
            // A new exporter of the class named by the report list is created for every batch, so
            // exporter state never carries over between files.
            IExporter<AbstractReportColumn> exporter = (IExporter<AbstractReportColumn>)Class.forName(reportList.getExcelExporter()).newInstance();
            // A window of -1 keeps rows in memory until flushRows is called, so this method
            // decides when rows go to the temporary file.
            wb = new SXSSFWorkbook(-1);
            // The temp file strategy must be set before createSheet, because a streaming sheet
            // opens its temporary file when it is created.
            TempFile.setTempFileCreationStrategy(new LargeExcelTempDirStrategy());
            SXSSFSheet sheet = wb.createSheet("sheet1");
            exporter.setWb(wb);
            exporter.setCaption(reportList.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue());
            exporter.setSearchCondition(reportList.getView().getPageCache().get("searchCondition"));
            exporter.setMap(map);
            exporter.setSheetName("sheet1");
            exporter.setMergeColumnRules(this.exportInitializeEvent.getMergeColumnRules());

            int size = this.exportInitializeEvent.getExportPageSize();//每次导出条数
            // 本批次需要的分页次数
            int times = excelMaxrow / size;
            boolean hasMod = false;
            if (excelMaxrow % size != 0) {
                times++;
                hasMod = true;
            }
            exporter.setSize(size);
            boolean isFlexFieldSplit = false;
            List<AbstractReportColumn> flexSplitColumns = new ArrayList<>();

            for (int i = 0; i < times; i++) {
                exporter.setLoopTimes(i);
                int rowSize = size;
                if (i == times - 1 && hasMod) {
                    rowSize = excelMaxrow - (i * size);// 最后一页
                }
                // Pages are taken from the batch's start offset, so page i of a batch starting at
                // 100000 reads from 100000 + i * size.
                DynamicObjectCollection data = getExportDataProvider(listModel).getRowData(startIndex + i * size, rowSize);

                // An empty page ends the batch early; flushing keeps rows already written.
                if (data == null || data.size() == 0) {
                    // 读取不到数据，提前结束
                    sheet.flushRows();
                    break;
                }
                //处理数值型字段的数据格式化
                NumberFormatProvider numberFormatProvider = ReportColumn.initNumberFormatProvider(data, cols);

                listModel.preProcessExportData(exportColumns, data, numberFormatProvider);

                // The flex-field split columns are worked out once per batch, on the first
                // non-empty page, after preProcessExportData has run on it.
                if (!isFlexFieldSplit) {
                    flexSplitColumns = getFlexSplitColumns(exportColumns, map);
                    exporter.setReportList(reportList);// 灵活域导出
                    isFlexFieldSplit = true;
                }
                exporter.export(flexSplitColumns, data, numberFormatProvider);
                rowCount += data.size();

                // Flushing after every page writes its rows to the temp file, so memory holds at
                // most one page of rows.
                sheet.flushRows();

                // 显示导出进度
                IReportView reportView = (IReportView)reportList.getView();
                // Reports the rows finished before this page, counting earlier batches through
                // exportedRowCount.
                reportView.setProgress(exportedRowCount + i * size);

                // A short page means the data source is exhausted, so no further pages are
                // requested.
                if (data.size() < size)// 本批次没有更多的数据
                    break;
            }
            // endExport receives the planned page count, even when the loop stopped early.
            endExport(exporter, times);

            String url = "";
            // Nothing is written for an empty batch, so the URL stays "" and the caller adds
            // nothing.
            if (rowCount > 0) {//有数据才对输出xlsx
                if (getExportDataProvider(listModel).isWriteFileByRedis()) {
                    url = writeFile(wb, fileName);
                } else {
                    // 文件写入服务器
                    String path = getExportFilePath(fileName + ".xlsx");
                    url = writeFile2AttachmentFileService(wb, fileName + ".xlsx", path);
                }
            }

            return new ThreeTuple<Boolean, String, Integer>(true, url, rowCount);
        } catch (KDBizException e) {
            throw e;
        } catch (KDException e) {
            // A header with every column hidden, or a cell longer than Excel allows, shows a
            // notification and returns a failure tuple with a null URL, which the caller turns
            // into an empty result; other errors are rethrown as system errors.
            if (e.getErrorCode().equals(BosErrorCode.reportHeadEmpty)) {
                String errorMessage = ResManager.loadKDString("报表字段全部隐藏时，无法导出。", "ReportList_2", "bos-form-core");
                showNotification(errorMessage, ReportException.ShowType.SHOW_NOTIFICATION_MSG);
                return new ThreeTuple<Boolean, String, Integer>(false, null, 0);
            } else if (e.getErrorCode().equals(BosErrorCode.paramError)) {
                showNotification(ResManager.loadKDString("检测到单元格字符超出Excel限制，导出失败。", "GridExcelExporter_2", "bos-form-mvc"), ReportException.ShowType.SHOW_NOTIFICATION_MSG);
                return new ThreeTuple<Boolean, String, Integer>(false, null, 0);
            } else {
                throw new KDException(e, BosErrorCode.systemError, e.getMessage());
            }
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.systemError);
        } finally {
            if (wb != null) {
                wb.dispose();
            }
        }
    }

    /**
     * Reads the cached result limit for the model's own page and control id; false when no limit
     * was recorded.
     */
    private boolean isExceedLimitCount() {
        AbstractReportListModel reportModel = reportList.getAbstractReportModel();
        ReportResultLimit limit = reportModel.getReportCache().getReportResultLimit(reportModel.getPageId(), reportModel.getCtrlId());
        if (limit != null) {
            return limit.isExceedLimitCount();
        }
        return false;
    }
}
