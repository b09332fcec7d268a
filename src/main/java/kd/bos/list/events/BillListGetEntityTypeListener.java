package kd.bos.list.events;

import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;

/**
 * Asked when a list loads its entity type; a listener may hand back another type through the
 * args, which the list then uses.
 */
public interface BillListGetEntityTypeListener {

    void getEntityType(GetEntityTypeEventArgs e);
}
