// Stand-in of the host framework (plain, in memory): helpers around show parameters.
package kd.bos.form;

import kd.bos.dataentity.utils.StringUtils;

public class ShowFormHelper {

    private ShowFormHelper() {
    }

    /**
     * The app the shown form belongs to: the parameter's app id, else the app of the form's
     * registered config, else null.
     */
    public static String getBizAppId(FormShowParameter parameter) {
        if (StringUtils.isNotBlank(parameter.getAppId())) {
            return parameter.getAppId();
        }
        FormConfig config = FormMetadataCache.findFormConfig(parameter.getFormId());
        return config == null ? null : config.getBizAppId();
    }
}
