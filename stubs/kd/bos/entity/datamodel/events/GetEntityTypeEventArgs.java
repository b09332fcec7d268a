// Stand-in of the host framework (plain, in memory): args through which listeners may replace a list's entity type.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.MainEntityType;

public class GetEntityTypeEventArgs {

    private final MainEntityType originalEntityType;

    private MainEntityType newEntityType;

    public GetEntityTypeEventArgs(MainEntityType originalEntityType) {
        this.originalEntityType = originalEntityType;
    }

    /** The type the list loaded from the metadata cache. */
    public MainEntityType getOriginalEntityType() {
        return originalEntityType;
    }

    /** The type a listener set in its place, or null to keep the original. */
    public MainEntityType getNewEntityType() {
        return newEntityType;
    }

    public void setNewEntityType(MainEntityType newEntityType) {
        this.newEntityType = newEntityType;
    }
}
