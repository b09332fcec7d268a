// Stand-in of the host framework (plain, in memory): listens to a list scrolling.
package kd.bos.form.events;

public interface ScrollListListener {

    void scroll(ScrollListEvent e);
}
