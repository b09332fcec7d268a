// Stand-in of the host framework (plain, in memory): writes report rows into a sheet of a streaming workbook, page by page.
package kd.bos.export;

import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.report.ReportList;

public interface IExporter<T> {

    void setWb(SXSSFWorkbook wb);

    SXSSFWorkbook getWb();

    void setCaption(String caption);

    void setSearchCondition(String searchCondition);

    /** Flags by column field key (true: a flex-field column). */
    void setMap(Map<String, Boolean> map);

    void setSheetName(String sheetName);

    /** Field keys of the columns whose equal neighbouring cells are merged. */
    void setMergeColumnRules(List<String> mergeColumnRules);

    /** Rows per page. */
    void setSize(int size);

    /** Index of the page the next export call writes. */
    void setLoopTimes(int loopTimes);

    void setReportList(ReportList reportList);

    void export(List<T> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider);
}
