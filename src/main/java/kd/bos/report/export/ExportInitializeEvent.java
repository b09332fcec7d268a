package kd.bos.report.export;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Fired through the report list before an export starts, so that the report's plugins can set how
 * many rows are read per page and which columns merge equal neighbouring cells.
 */
public class ExportInitializeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private int exportPageSize = 5000;

    private final List<String> mergeColumnRules = new ArrayList<>();

    public ExportInitializeEvent(Object source) {
        super(source);
    }

    public int getExportPageSize() {
        return exportPageSize;
    }

    public void setExportPageSize(int exportPageSize) {
        this.exportPageSize = exportPageSize;
    }

    /** Field keys of the columns whose equal neighbouring cells are merged; plugins add to it. */
    public List<String> getMergeColumnRules() {
        return mergeColumnRules;
    }
}
