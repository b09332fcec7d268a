// Stand-in of the host framework (plain, in memory): told when a filter panel searches, before the query is built for good.
package kd.bos.form.control.events;

public interface SearchClickListener {

    void click(SearchClickEvent evt);
}
