// Stand-in of the host framework (plain, in memory): the view of a list page on a mobile client.
package kd.bos.form;

import kd.bos.list.IMobileListView;

public class StandInMobileListView extends StandInListView implements IMobileListView {

    public StandInMobileListView(FormShowParameter formShowParameter) {
        super(formShowParameter);
    }
}
