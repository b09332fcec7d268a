package kd.bos.report.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.TempFile;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportException;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.fileservice.AttachmentFileService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;

/**
 * Base of the report exports: the report's columns and export settings, the data provider, and
 * storing the written workbooks as downloadable files.
 */
public abstract class AbstractReportExport {

    /** The most rows any export writes, in units of ROWS_PER_LIMIT_UNIT (ten thousand) rows. */
    static final int MAX_EXPORT_LIMIT = 100;

    static final int ROWS_PER_LIMIT_UNIT = 10000;

    protected static final Log log = LogFactory.getLog(AbstractReportExport.class);

    protected ReportList reportList;

    protected ReportListProxy reportListProxy;

    protected ExportInitializeEvent exportInitializeEvent;

    /** Rows exported so far. */
    protected int exportRowCount;

    protected IExportDataProvider exportDataProvider;

    /** The row limit of the running export, in units of ten thousand rows. */
    protected int maxExportLimit;

    /** Lets the report's plugins set the page size and merge rules before the export starts. */
    protected void exportInitialize() {
        ExportInitializeEvent event = new ExportInitializeEvent(reportList);
        reportList.fireExportEvent(event);
        exportInitializeEvent = event;
    }

    protected ReportListProxy getReportListProxy() {
        if (reportListProxy == null) {
            reportListProxy = new ReportListProxy(reportList);
        }
        return reportListProxy;
    }

    /** The visible columns; map gets, for each of them, whether it is a flex-field column to split. */
    protected List<AbstractReportColumn> getExportColumn(List<AbstractReportColumn> columns, Map<String, Boolean> map) {
        List<AbstractReportColumn> exportColumns = new ArrayList<>();
        for (AbstractReportColumn column : columns) {
            if (column.isHide()) {
                continue;
            }
            exportColumns.add(column);
            if (column instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) column;
                map.put(reportColumn.getFieldKey(), !reportColumn.getFlexColumns().isEmpty());
            }
        }
        return exportColumns;
    }

    /**
     * The most rows to export: the requested limit (in ten thousand rows), or the system limit when
     * none is requested or it asks for more; the limit used is kept in maxExportLimit.
     */
    protected int getMaxExportSize(Integer requestedLimit) {
        maxExportLimit = requestedLimit == null ? MAX_EXPORT_LIMIT : Math.min(requestedLimit, MAX_EXPORT_LIMIT);
        return maxExportLimit * ROWS_PER_LIMIT_UNIT;
    }

    /** The title with the characters file names do not allow replaced, plus the time of the export. */
    protected String getFilename(String title) {
        String name = StringUtils.isBlank(title) ? "export" : title.replaceAll("[\\\\/:*?\"<>|]", "_");
        return name + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** The columns the exporter writes: a flex-field column (marked in map) becomes its visible dimension columns. */
    protected List<AbstractReportColumn> getFlexSplitColumns(List<AbstractReportColumn> exportColumns, Map<String, Boolean> map) {
        List<AbstractReportColumn> columns = new ArrayList<>();
        for (AbstractReportColumn column : exportColumns) {
            if (column instanceof ReportColumn && Boolean.TRUE.equals(map.get(((ReportColumn) column).getFieldKey()))) {
                for (ReportColumn flexColumn : ((ReportColumn) column).getFlexColumns()) {
                    if (!flexColumn.isHide()) {
                        columns.add(flexColumn);
                    }
                }
            } else {
                columns.add(column);
            }
        }
        return columns;
    }

    protected IExportDataProvider getExportDataProvider(AbstractReportListModel listModel) {
        if (exportDataProvider == null) {
            exportDataProvider = new ExportDataFromCache(listModel);
        }
        return exportDataProvider;
    }

    /** Finishes the written sheet: its header row stays in view while scrolling. */
    protected void endExport(IExporter<AbstractReportColumn> exporter, int times) {
        exporter.getWb().getSheetAt(0).createFreezePane(0, 1);
    }

    /** Stores the workbook as fileName.xlsx in the shared file cache and returns its URL. */
    protected String writeFile(SXSSFWorkbook wb, String fileName) throws IOException {
        File file = writeTempFile(wb);
        try (InputStream in = new FileInputStream(file)) {
            return TempFileCache.saveAsUrl(fileName + ".xlsx", in);
        } finally {
            Files.deleteIfExists(file.toPath());
        }
    }

    /** Stores the workbook at path in the attachment service and returns its URL. */
    protected String writeFile2AttachmentFileService(SXSSFWorkbook wb, String fileName, String path) throws IOException {
        File file = writeTempFile(wb);
        try (InputStream in = new FileInputStream(file)) {
            return AttachmentFileService.upload(path, in);
        } finally {
            Files.deleteIfExists(file.toPath());
        }
    }

    /** A path of its own for each exported file, in a folder per day. */
    protected String getExportFilePath(String fileName) {
        return String.join("/", "export", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE),
                UUID.randomUUID().toString(), fileName);
    }

    /**
     * The URL of the one file, or, for several files or when alwaysZip is set, of fileName.zip
     * holding them all.
     */
    protected String saveExportFileAsUrl(String fileName, List<String> urls, boolean alwaysZip) {
        if (urls.size() == 1 && !alwaysZip) {
            return urls.get(0);
        }
        try {
            File zip = TempFile.createTempFile(fileName, ".zip");
            try {
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    for (String url : urls) {
                        String path = URI.create(url).getPath();
                        out.putNextEntry(new ZipEntry(path.substring(path.lastIndexOf('/') + 1)));
                        try (InputStream in = URI.create(url).toURL().openStream()) {
                            in.transferTo(out);
                        }
                        out.closeEntry();
                    }
                }
                try (InputStream in = new FileInputStream(zip)) {
                    return TempFileCache.saveAsUrl(fileName + ".zip", in);
                }
            } finally {
                Files.deleteIfExists(zip.toPath());
            }
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
    }

    /** A tip is shown as a tip notification, any other message as an error notification. */
    protected void showNotification(String message, ReportException.ShowType showType) {
        if (showType == ReportException.ShowType.SHOW_TIP_NOTIFICATION) {
            reportList.getView().showTipNotification(message);
        } else {
            reportList.getView().showErrorNotification(message);
        }
    }

    /** The page under which the report cache keeps the model's results: the model's own page, else the view's. */
    protected String getPageId(String pageId) {
        return StringUtils.isNotBlank(pageId) ? pageId : reportList.getView().getPageId();
    }

    private static File writeTempFile(Workbook wb) throws IOException {
        File file = TempFile.createTempFile("export", ".xlsx");
        try (OutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        return file;
    }
}
