// Stand-in of the host framework (plain, in memory): a control holding child controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();

    /**
     * The live list of children; callers add, remove and reorder through it.
     */
    public List<Control> getItems() {
        return items;
    }
}
