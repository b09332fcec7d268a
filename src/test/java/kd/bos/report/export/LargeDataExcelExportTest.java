package kd.bos.report.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;

class LargeDataExcelExportTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own View, page id,
     * tips and progress.
     */
    private final View view = new View();

    private ReportList reportList(int rowCount) {
        DynamicObjectType type = new DynamicObjectType("demo_salesreport");
        DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
        for (int i = 1; i <= rowCount; i++) {
            DynamicObject row = rows.addNew();
            row.set("name", "Item " + i);
            row.set("qty", i);
            row.set("amount", new BigDecimal(i + ".25"));
        }
        AbstractReportListModel model = new AbstractReportListModel("model-page", "reportlistap");
        model.getColumns().add(new ReportColumn("name", "Name"));
        model.getColumns().add(new ReportColumn("qty", "Qty"));
        model.getColumns().add(new ReportColumn("amount", "Amount"));
        // At most 10 rows go in each sheet, so 25 rows make three files.
        model.getByBatchInfo().setMaxExcelRowCountPerSheet(10);
        model.setRows(rows);
        ReportList reportList = new ReportList(view, model);
        // The export page size of 4 differs from the 10-row sheet limit, so the file bounds cannot
        // simply follow the page bounds.
        reportList.addExportListener(e -> ((ExportInitializeEvent) e).setExportPageSize(4));
        return reportList;
    }

    @Test
    void exportsOneXlsxFilePerBatch() throws Exception {
        ReportList reportList = reportList(25);
        String url = new LargeDataExcelExport(reportList).largeDataExportExcel();
        // The report cache for the model's page id "model-page" holds 99 once the export returns.
        assertEquals(99, reportList.getReportCache().getProgress("model-page"));

        List<String> names = new ArrayList<>();
        List<List<Object>> sheets = new ArrayList<>();
        // The URL points to a zip archive; each entry is one xlsx file and is read whole before
        // the next entry.
        try (ZipInputStream zip = new ZipInputStream(URI.create(url).toURL().openStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                names.add(entry.getName());
                sheets.add(read(new ByteArrayInputStream(zip.readAllBytes())));
            }
        }
        // File names share a base that starts with the View's caption "Sales"; the later files add
        // _1 and _2.
        String base = names.get(0).replace(".xlsx", "");
        assertTrue(base.startsWith("Sales_"), base);
        assertEquals(List.of(base + ".xlsx", base + "_1.xlsx", base + "_2.xlsx"), names);
        // These are inclusive row ranges per file: 10 rows, 10 rows, then the last 5 of 25.
        int[][] ranges = {{1, 10}, {11, 20}, {21, 25}};
        for (int f = 0; f < 3; f++) {
            List<Object> expected = new ArrayList<>(List.of(List.of("Name", "Qty", "Amount")));
            for (int i = ranges[f][0]; i <= ranges[f][1]; i++) {
                // Excel keeps numbers as doubles, so qty 3 reads back as 3.0 and amount 3.25 as
                // 3.25, which a .25 fraction keeps exact.
                expected.add(List.of("Item " + i, (double) i, i + 0.25));
            }
            assertEquals(expected, sheets.get(f));
        }
    }

    @Test
    void noRowsShowsTipAndReturnsEmpty() {
        // With zero rows the export returns an empty string and shows exactly one tip.
        assertEquals("", new LargeDataExcelExport(reportList(0)).largeDataExportExcel());
        assertEquals(List.of("暂无数据，请先进行查询再尝试导出。"), view.tips);
    }

    @Test
    void stopRequestReturnsEmpty() {
        // The stop is requested for this View's page id and the report's entity before the export
        // starts.
        ExportManager.stopExport(view.getPageId(), "demo_salesreport");
        assertEquals("", new LargeDataExcelExport(reportList(25)).largeDataExportExcel());
        // No progress value reaches the view when the export is stopped.
        assertEquals(List.of(), view.progress);
    }

    private static List<Object> read(InputStream in) throws Exception {
        List<Object> rows = new ArrayList<>();
        try (XSSFWorkbook wb = new XSSFWorkbook(in)) {
            for (Row row : wb.getSheet("sheet1")) {
                List<Object> cells = new ArrayList<>();
                for (Cell cell : row) {
                    // Numeric cells are read as double and all other cells as text; the header row
                    // is read the same way as the data rows.
                    cells.add(cell.getCellType() == CellType.NUMERIC ? cell.getNumericCellValue() : cell.getStringCellValue());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    private static class View implements IReportView {

        final FormShowParameter showParameter = new FormShowParameter();

        final IPageCache pageCache = new PageCache(showParameter.getPageId());

        final List<String> tips = new ArrayList<>();

        final List<Integer> progress = new ArrayList<>();

        View() {
            FormConfig config = new FormConfig();
            config.setCaption(new LocaleString("Sales"));
            showParameter.setFormConfig(config);
        }

        public String getPageId() {
            return showParameter.getPageId();
        }

        public FormShowParameter getFormShowParameter() {
            return showParameter;
        }

        public IPageCache getPageCache() {
            return pageCache;
        }

        public void showTipNotification(String message) {
            tips.add(message);
        }

        public void showErrorNotification(String message) {
            // Throws so that any error the export reports fails the test at once.
            throw new AssertionError(message);
        }

        public void setProgress(int value) {
            progress.add(value);
        }
    }
}
