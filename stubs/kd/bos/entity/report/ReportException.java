// Stand-in of the host framework (plain, in memory): a report message with the way it is shown to the user.
package kd.bos.entity.report;

public class ReportException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ReportException(ShowType showType, String message) {
        super(message);
    }

    public enum ShowType {
        SHOW_TIP_NOTIFICATION, SHOW_MESSAGE, SHOW_NOTIFICATION_MSG
    }
}
