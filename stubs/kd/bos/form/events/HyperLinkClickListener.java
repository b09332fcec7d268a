// Stand-in of the host framework (plain, in memory): listens to hyperlink clicks of a grid.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent e);
}
