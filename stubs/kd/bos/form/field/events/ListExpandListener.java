// Stand-in of the host framework (plain, in memory): listens to rows of a list being expanded.
package kd.bos.form.field.events;

public interface ListExpandListener {

    void expandClick(ListExpandEvent e);
}
