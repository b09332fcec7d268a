// Stand-in of the host framework (plain, in memory): the type of a query (a read-only entity
// joined from other entities) that a list can show.
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {

    private static final long serialVersionUID = 1L;

    public QueryEntityType(String name) {
        super(name);
    }
}
