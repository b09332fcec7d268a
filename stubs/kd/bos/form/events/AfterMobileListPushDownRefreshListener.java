// Stand-in of the host framework (plain, in memory): listens to a mobile list having refreshed after a pull-down.
package kd.bos.form.events;

public interface AfterMobileListPushDownRefreshListener {

    void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent e);
}
