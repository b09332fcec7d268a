// Stand-in of the host framework (plain, in memory): told when a filter panel's search switches the list's mode.
package kd.bos.form.control.events;

public interface SwitchModeListener {

    void switchMode(SwitchModeEvent evt);
}
