/*
 * A container control that sits directly under a bill list (a grid view) and is told which list
 * it belongs to whenever the list attaches its children.
 */
package kd.bos.list;

import kd.bos.form.control.AbstractGrid;

public interface IListChild {

    /**
     * The bill list the child belongs to (typed by the list's base class).
     */
    void setParent(AbstractGrid parent);
}
