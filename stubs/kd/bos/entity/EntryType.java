// Stand-in of the host framework (plain, in memory): the type of the rows of an entry (a child
// table of a bill); its parent is the bill's type.
package kd.bos.entity;

public class EntryType extends EntityType {

    private static final long serialVersionUID = 1L;

    public EntryType(String name) {
        super(name);
    }
}
