// Stand-in of the host framework (plain, in memory): form configs and list metadata by form id, as registered.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class FormMetadataCache {

    private static final Map<String, FormConfig> FORM_CONFIGS = new ConcurrentHashMap<>();

    private static final Map<String, FormConfig> LIST_FORM_CONFIGS = new ConcurrentHashMap<>();

    private static final Map<String, FormConfig> MOB_LIST_FORM_CONFIGS = new ConcurrentHashMap<>();

    private static final Map<String, Map<String, Object>> LIST_METAS = new ConcurrentHashMap<>();

    private static final Map<String, Map<String, Object>> MOB_LIST_METAS = new ConcurrentHashMap<>();

    private FormMetadataCache() {
    }

    public static void putFormConfig(String formId, FormConfig config) {
        FORM_CONFIGS.put(formId, config);
    }

    /**
     * The list metadata of a form: control type name (e.g. "BillList") to its JSON text.
     */
    public static void putListMeta(String formId, Map<String, Object> meta) {
        LIST_METAS.put(formId, meta);
    }

    /**
     * Throws KDException (metaNotFound) for a form id with no registered config.
     */
    public static FormConfig getFormConfig(String formId) {
        FormConfig config = findFormConfig(formId);
        if (config == null) {
            throw new KDException(BosErrorCode.metaNotFound, "form " + formId + " has no config");
        }
        return config;
    }

    static FormConfig findFormConfig(String formId) {
        return formId == null ? null : FORM_CONFIGS.get(formId);
    }

    /**
     * The config of the list form of a bill, null when none is registered.
     */
    public static FormConfig getListFormConfig(String formId) {
        return formId == null ? null : LIST_FORM_CONFIGS.get(formId);
    }

    public static FormConfig getMobListFormConfig(String formId) {
        return formId == null ? null : MOB_LIST_FORM_CONFIGS.get(formId);
    }

    /**
     * Null when none is registered.
     */
    public static Map<String, Object> getListMeta(String formId) {
        return formId == null ? null : LIST_METAS.get(formId);
    }

    public static Map<String, Object> getMobListMeta(String formId) {
        return formId == null ? null : MOB_LIST_METAS.get(formId);
    }
}
