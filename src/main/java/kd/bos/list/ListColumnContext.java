/*
 * What the columns of one list need to know about the current user and organisation setup: the
 * fields the user may not read, the fields black-listed for the list, and whether the system runs
 * with a single organisation (so the main organisation column tells nothing).
 */
package kd.bos.list;

import java.util.Collections;
import java.util.Set;

public class ListColumnContext {

    private final Set<String> canNotReadFields;

    private final Set<String> blackFields;

    private final boolean singleOrgMode;

    /**
     * Null sets are taken as empty.
     */
    public ListColumnContext(Set<String> canNotReadFields, Set<String> blackFields, boolean singleOrgMode) {
        this.canNotReadFields = canNotReadFields == null ? Collections.emptySet() : canNotReadFields;
        this.blackFields = blackFields == null ? Collections.emptySet() : blackFields;
        this.singleOrgMode = singleOrgMode;
    }

    public Set<String> getCanNotReadFields() {
        return canNotReadFields;
    }

    public Set<String> getBlackFields() {
        return blackFields;
    }

    public boolean isSingleOrgMode() {
        return singleOrgMode;
    }
}
