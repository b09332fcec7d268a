// Stand-in of the host framework (plain, in memory): listens to a control having bound its data.
package kd.bos.form.events;

public interface AfterBindDataListener {

    void afterBindData(AfterBindDataEvent e);
}
