// Stand-in of the host framework (plain, in memory): a plain exporter writing a header row and the rows' cell values.
package kd.bos.export;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.report.ReportList;

public class ReportExcelExporter implements IExporter<AbstractReportColumn> {

    private SXSSFWorkbook wb;

    private String sheetName;

    private int size;

    private int loopTimes;

    private String caption;

    private String searchCondition;

    private Map<String, Boolean> map;

    private List<String> mergeColumnRules;

    private ReportList reportList;

    private final Map<Integer, CellStyle> decimalStyles = new HashMap<>();

    public void setWb(SXSSFWorkbook wb) {
        this.wb = wb;
    }

    public SXSSFWorkbook getWb() {
        return wb;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSearchCondition(String searchCondition) {
        this.searchCondition = searchCondition;
    }

    public void setMap(Map<String, Boolean> map) {
        this.map = map;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public void setMergeColumnRules(List<String> mergeColumnRules) {
        this.mergeColumnRules = mergeColumnRules;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLoopTimes(int loopTimes) {
        this.loopTimes = loopTimes;
    }

    public void setReportList(ReportList reportList) {
        this.reportList = reportList;
    }

    /** Row 0 holds the captions; page n starts at row 1 + n * size. */
    public void export(List<AbstractReportColumn> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider) {
        if (columns.isEmpty()) {
            throw new KDException(BosErrorCode.reportHeadEmpty, "no column to export");
        }
        Sheet sheet = wb.getSheet(sheetName);
        if (loopTimes == 0) {
            Row header = sheet.createRow(0);
            for (int c = 0; c < columns.size(); c++) {
                header.createCell(c).setCellValue(((ReportColumn) columns.get(c)).getCaption());
            }
        }
        int rowIndex = 1 + loopTimes * size;
        for (DynamicObject rowData : data) {
            Row row = sheet.createRow(rowIndex++);
            for (int c = 0; c < columns.size(); c++) {
                String fieldKey = ((ReportColumn) columns.get(c)).getFieldKey();
                Object value = rowData.get(fieldKey);
                if (value != null) {
                    setCellValue(row.createCell(c), value, numberFormatProvider.getColfmt().get(fieldKey));
                }
            }
        }
    }

    private void setCellValue(Cell cell, Object value, Integer scale) {
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
            if (scale != null && scale > 0) {
                cell.setCellStyle(decimalStyles.computeIfAbsent(scale, this::decimalStyle));
            }
            return;
        }
        String text = value.toString();
        if (text.length() > SpreadsheetVersion.EXCEL2007.getMaxTextLength()) {
            throw new KDException(BosErrorCode.paramError, "cell text longer than Excel allows");
        }
        cell.setCellValue(text);
    }

    private CellStyle decimalStyle(int scale) {
        CellStyle style = wb.createCellStyle();
        style.setDataFormat(wb.createDataFormat().getFormat("0." + "0".repeat(scale)));
        return style;
    }
}
