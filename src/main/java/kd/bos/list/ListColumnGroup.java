/*
 * A header that groups list columns (and further groups). The columns of a group
 * name the group's key as their parent view key, and the group names its grid view or outer group;
 * a group hidden on a page hides every column under it there.
 */
package kd.bos.list;

import kd.bos.form.container.Container;

public class ListColumnGroup extends Container {

    private int visible = ListColumn.VISIBLE_LIST | ListColumn.VISIBLE_LOOKUP | ListColumn.VISIBLE_NOT_LIST;

    private String parentViewKey;

    /**
     * The visibility bit mask of the group, as for a column (see the ListColumn VISIBLE_ constants);
     * users set no visibility of their own on groups.
     */
    public int getUserVisible() {
        return visible;
    }

    /**
     * The key of the grid view or outer group this group sits in.
     */
    public String getParentViewKey() {
        return parentViewKey;
    }
}
