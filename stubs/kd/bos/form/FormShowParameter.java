// Stand-in of the host framework (plain, in memory): what a form is opened with (form id, page ids, app ids,
// custom parameters, open style, close callback).
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class FormShowParameter {

    private String formId;

    /**
     * Each parameter opens its own page, so a page id is made when the parameter is made.
     */
    private String pageId = UUID.randomUUID().toString().replace("-", "");

    private String rootPageId;

    private String appId;

    private String serviceAppId;

    private String checkRightAppId;

    private FormConfig formConfig;

    private final Map<String, Object> customParams = new LinkedHashMap<>();

    private final OpenStyle openStyle = new OpenStyle();

    private CloseCallBack closeCallBack;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    /**
     * The config set on the parameter, else the registered config of its form id (see
     * FormMetadataCache.getFormConfig).
     */
    public FormConfig getFormConfig() {
        return formConfig != null ? formConfig : FormMetadataCache.getFormConfig(formId);
    }

    public void setFormConfig(FormConfig formConfig) {
        this.formConfig = formConfig;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    /**
     * The live map of custom parameters.
     */
    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
