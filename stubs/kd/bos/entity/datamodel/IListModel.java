// Stand-in of the host framework (plain, in memory): the data model behind a list (query, counts, totals).
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.events.ColumnDescEvent;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.permission.api.FieldControlRules;

public interface IListModel {

    /** The name of the entity whose rows are listed. */
    void setEntityId(String entityId);

    void setDataEntityType(EntityType dataEntityType);

    void setPageId(String pageId);

    /** Kept as given: listeners added to the list later are told too. */
    void setBeforePackageDataListeners(List<BeforePackageDataListener> beforePackageDataListeners);

    /** Kept as given: listeners added to the list later are told too. */
    void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners);

    void setLookup(boolean lookup);

    void setListUserOption(ListUserOption listUserOption);

    void setMaxReturnData(int maxReturnData);

    /** The provider reading the rows; the model starts with its own. */
    ListDataProvider getProvider();

    void setProvider(ListDataProvider provider);

    ListModelContext getListModelContext();

    void setListModelContext(ListModelContext listModelContext);

    void setRegisterPropertyListeners(List<IRegisterPropertyListener> registerPropertyListeners);

    /** Fields selected besides the list fields (e.g. for header filters). */
    void setSelectFields(List<String> selectFields);

    /** Like {@link #setSelectFields(List)}, for fields not compared with the columns. */
    void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare);

    /** True to order by the entity's key when the filter gives no order. */
    void setDefaultOrder(boolean defaultOrder);

    void setRouteKey(String routeKey);

    void setAchiveKey(String achiveKey);

    /** The user's field-control rules: values of fields no rule lets the user read are left out. */
    void setFieldCotnrolRules(FieldControlRules fieldControlRules);

    /** Gives the provider the parameter's filters (as a new list) and its order. */
    void setFilterParameter(FilterParameter filterParameter);

    /** True to add the key fields to the client's rows. */
    void setNeedKeyFields(boolean needKeyFields);

    void setNeedResum(boolean needResum);

    void setListFields(List<ListField> listFields);

    /** True to read the rows without packing them for the client. */
    void setSkipPackageData(boolean skipPackageData);

    /** True while all rows are being selected: only the key fields are read. */
    void setSelectedAllRows(boolean selectedAllRows);

    /**
     * Adds a listener that gives the description of a template-text column; the column's cells
     * are its template text with each "{field}" replaced by the row's value of that field.
     */
    void addTemplateTextColumnListeners(Consumer<ColumnDescEvent<ListTemplateTextColumnDesc>> listener);

    /** Adds a listener that gives the description of an operation column; its cells list the operation items. */
    void addOperationColumnListeners(Consumer<ColumnDescEvent<ListOperationColumnDesc>> listener);

    /**
     * Reads the rows [start, start + limit) and packs them for the client: "rows" (one list of
     * cells per row: the provider's visible select fields, then the template-text and operation
     * columns) and "dataIndex" (column key, '.' as '_', to position); "iscustomquery" is set when a
     * replacing provider read them. The map may be changed.
     */
    Map<String, Object> getData(int start, int limit);

    /** Reads the rows [start, start + limit) for an export or print; see {@link #getQueryResult()}. */
    void queryExportData(int start, int limit);

    /** The result of the last read; never null. */
    QueryResult getQueryResult();

    /** The number of rows that pass the filters. */
    int getRealCount();

    /** The number of rows that pass the filters (compared with the list's maximum by the caller). */
    int queryMaxCount();

    /** The number of distinct bills among the rows that pass the filters. */
    int getBillDataCount();

    /** The number of matching rows found by the last read. */
    int getDataCount();

    /** Like {@link #getData(int, int)} with a first row counted from 1. */
    Map<String, Object> getQingData(int startRow, int limit);

    /** The totals of the summed list fields over the rows that pass the filters. */
    List<SummaryResult> getSummaryResults();
}
