// Stand-in of the host framework (plain, in memory): args through which listeners add columns before a list builds them.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;
import kd.bos.list.ListColumnGroup;

/**
 * Holds the columns a list is about to build, as live lists: the list fills them from its column
 * controls, and the create-columns listeners may add or remove columns before the list uses them.
 */
public class BeforeCreateListColumnsArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<IListColumn> listColumns = new ArrayList<>();

    private final transient List<ListColumnGroup> listGroupColumns = new ArrayList<>();

    private final transient List<IListColumn> mergeListColumns = new ArrayList<>();

    private final transient List<IListColumn> dynamicTextListColumns = new ArrayList<>();

    /**
     * @param source the list whose columns these are
     */
    public BeforeCreateListColumnsArgs(Object source) {
        super(source);
    }

    /** The plain columns. */
    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    /** The column groups (headers over several columns). */
    public List<ListColumnGroup> getListGroupColumns() {
        return listGroupColumns;
    }

    /** The columns whose cells are merged across the rows of one bill. */
    public List<IListColumn> getMergeListColumns() {
        return mergeListColumns;
    }

    /** The columns whose text is set at run time. */
    public List<IListColumn> getDynamicTextListColumns() {
        return dynamicTextListColumns;
    }
}
