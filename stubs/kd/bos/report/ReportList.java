// Stand-in of the host framework (plain, in memory): the list control of a report form, over its view and its report model.
package kd.bos.report;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.export.ReportExcelExporter;

public class ReportList {

    private final IReportView view;

    private final AbstractReportListModel model;

    private final List<Consumer<EventObject>> exportListeners = new ArrayList<>();

    public ReportList(IReportView view, AbstractReportListModel model) {
        this.view = view;
        this.model = model;
    }

    public IReportView getView() {
        return view;
    }

    /** The report's model; its data entity type is the type of the report's rows. */
    public AbstractReportListModel getModel() {
        return model;
    }

    public AbstractReportListModel getAbstractReportModel() {
        return model;
    }

    public ReportCache getReportCache() {
        return model.getReportCache();
    }

    /** The class name of the exporter that writes the report into a sheet. */
    public String getExcelExporter() {
        return ReportExcelExporter.class.getName();
    }

    /** Report plugins listen to the events of an export, for example to set its page size. */
    public void addExportListener(Consumer<EventObject> listener) {
        exportListeners.add(listener);
    }

    public void fireExportEvent(EventObject event) {
        for (Consumer<EventObject> listener : exportListeners) {
            listener.accept(event);
        }
    }
}
