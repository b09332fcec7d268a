// Stand-in of the host framework (plain, in memory): asks the base data controllers of an entity for their core filters, for a
// list page or a lookup.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient FormShowParameter formShowParameter;

    private final BasedataControllerSourceEnum sourceEnum;

    private final transient List<QFilter> qfilters = new ArrayList<>();

    public BaseDataCustomControllerEvent(Object source, FormShowParameter formShowParameter,
            BasedataControllerSourceEnum sourceEnum) {
        super(source);
        this.formShowParameter = formShowParameter;
        this.sourceEnum = sourceEnum;
    }

    /**
     * The show parameter of the page listing the base data.
     */
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public BasedataControllerSourceEnum getSourceEnum() {
        return sourceEnum;
    }

    /**
     * The filters the controllers add, live; empty at first.
     */
    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
