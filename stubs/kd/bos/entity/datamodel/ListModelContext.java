// Stand-in of the host framework (plain, in memory): the per-query settings a list hands to its
// list model (page, app, ordering and totalling options).
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class ListModelContext {

    private String rootPageId;

    private String appId;

    private String checkRightAppId;

    private BillListConfig billListConfig = new BillListConfig();

    private boolean formHeaderOrder;

    private boolean keepEntrySeqOrder;

    private boolean defaultOrderByForce;

    private List<String> mulCurrencyFields;

    private final List<String> plainTextCols = new ArrayList<>();

    private Long mainOrgId;

    private boolean asyncSum = true;

    private boolean comeFromCtsy;

    private QueryType exportQueryType;

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public void setBillListConfig(BillListConfig billListConfig) {
        this.billListConfig = billListConfig;
    }

    public void setFormHeaderOrder(boolean formHeaderOrder) {
        this.formHeaderOrder = formHeaderOrder;
    }

    public void setKeepEntrySeqOrder(boolean keepEntrySeqOrder) {
        this.keepEntrySeqOrder = keepEntrySeqOrder;
    }

    /** True to order only by the default order, ignoring the filter's order (export/print). */
    public boolean isDefaultOrderByForce() {
        return defaultOrderByForce;
    }

    public void setDefaultOrderByForce(boolean defaultOrderByForce) {
        this.defaultOrderByForce = defaultOrderByForce;
    }

    public void setMulCurrencyFields(List<String> mulCurrencyFields) {
        this.mulCurrencyFields = mulCurrencyFields;
    }

    /** Keys of the columns whose cells are sent as plain text; callers add to it. */
    public List<String> getPlainTextCols() {
        return plainTextCols;
    }

    public void setMainOrgId(Long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }

    public void setAsyncSum(boolean asyncSum) {
        this.asyncSum = asyncSum;
    }

    public void setComeFromCtsy(boolean comeFromCtsy) {
        this.comeFromCtsy = comeFromCtsy;
    }

    /** The query type an export or print asks for; null when not set. */
    public QueryType getExportQueryType() {
        return exportQueryType;
    }

    public void setExportQueryType(QueryType exportQueryType) {
        this.exportQueryType = exportQueryType;
    }
}
