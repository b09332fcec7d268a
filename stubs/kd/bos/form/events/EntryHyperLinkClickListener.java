// Stand-in of the host framework (plain, in memory): listens to hyperlink clicks on entry rows.
package kd.bos.form.events;

public interface EntryHyperLinkClickListener {

    void hyperLinkClick(EntryHyperLinkClickEvent e);
}
