// Stand-in of the host framework (plain, in memory): told when a filter panel has built its query.
package kd.bos.form.control.events;

public interface AfterSearchClickListener {

    void click(SearchClickEvent evt);
}
