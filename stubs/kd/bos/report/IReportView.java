// Stand-in of the host framework (plain, in memory): the view of a report form, as far as a report list uses it.
package kd.bos.report;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;

/**
 * The view members have the signatures of IFormView, so a form view can implement both.
 */
public interface IReportView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    void showTipNotification(String message);

    void showErrorNotification(String message);

    /** Shows how far a running export has come. */
    void setProgress(int progress);
}
