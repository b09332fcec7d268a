// Stand-in of the host framework (plain, in memory): the report's cache of export progress, messages and result limits, by page.
package kd.bos.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.report.ReportException;
import kd.bos.entity.report.ReportResultLimit;

public class ReportCache {

    private final Map<String, Integer> progress = new ConcurrentHashMap<>();

    private final Map<String, ReportException> exceptions = new ConcurrentHashMap<>();

    private final Map<String, ReportResultLimit> resultLimits = new ConcurrentHashMap<>();

    public void setProgress(String pageId, int percent) {
        progress.put(pageId, percent);
    }

    public Integer getProgress(String pageId) {
        return progress.get(pageId);
    }

    public void setException(String pageId, ReportException exception) {
        exceptions.put(pageId, exception);
    }

    public ReportResultLimit getReportResultLimit(String pageId, String ctrlId) {
        return resultLimits.get(pageId + "." + ctrlId);
    }
}
