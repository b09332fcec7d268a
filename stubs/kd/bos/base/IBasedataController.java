// Stand-in of the host framework (plain, in memory): a plug-in of a base data entity that controls how its data is filtered.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.ModifyFilterValuesControllerEvent;

public interface IBasedataController {

    /** May change the filter rows of a search over fields of the base data. */
    void modifyFilterValues(ModifyFilterValuesControllerEvent evt);

    /** May add core filters (evt.getQfilters()) that every list or lookup of the base data applies. */
    void buildBaseDataCoreFilter(BaseDataCustomControllerEvent evt);
}
