// Stand-in of the host framework (plain, in memory): listens to a view of a list being chosen.
package kd.bos.form.control.events;

public interface ActiveViewListener {

    void activeView(ActiveViewEvent e);
}
