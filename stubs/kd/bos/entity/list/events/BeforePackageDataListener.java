// Stand-in of the host framework (plain, in memory): told before a list model packs a page of rows
// for the client; it may change the rows.
package kd.bos.entity.list.events;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface BeforePackageDataListener {

    /** The rows of the page about to be packed, each holding its values under the selected field names. */
    void beforePackageData(DynamicObjectCollection pageData);
}
