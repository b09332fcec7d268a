// Stand-in of the host framework (plain, in memory): sets the filters and order of a list query.
package kd.bos.form.events;

public interface SetFilterListener {

    void setFilter(SetFilterEvent e);
}
