/*
 * The primary keys a linked query (opening a list from related bills) is limited to. The list
 * cache keeps them as text between requests, and the filter panel adds toQFilter() to the query
 * while the collection is not empty.
 */
package kd.bos.list;

import java.util.ArrayList;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;

public class LinkQueryPkIdCollection extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * The primary key property of a list's main entity.
     */
    private static final String PK_PROPERTY = "id";

    public LinkQueryPkIdCollection() {
    }

    /**
     * Base64 of Java serialization, so the keys come back with their types (a Long stays a Long).
     */
    public String serialize() {
        return SerializationUtils.serializeToBase64(this);
    }

    public static LinkQueryPkIdCollection deSerialize(String text) {
        return (LinkQueryPkIdCollection) SerializationUtils.deSerializeFromBase64(text);
    }

    /**
     * "id in (the held keys)", over a copy so later changes to this collection leave it alone.
     */
    public QFilter toQFilter() {
        return new QFilter(PK_PROPERTY, "in", new ArrayList<>(this));
    }
}
