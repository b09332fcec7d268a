// Stand-in of the host framework (plain, in memory): the runtime config of a form.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.list.option.ListUserOption;

public class FormConfig {

    private String entityTypeId;

    private String bizAppId;

    private ListUserOption listUserOption;

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    /**
     * The list options set in the designer, the defaults of every user's own options.
     */
    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    private LocaleString caption;

    /** The form's title. */
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
