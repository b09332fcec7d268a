// Stand-in of the host framework (plain, in memory): listens to a control about to bind its data.
package kd.bos.form.events;

import java.util.EventObject;

public interface BeforeBindDataListener {

    void beforeBindData(EventObject e);
}
