// Stand-in of the host framework (plain, in memory): the view of a list page, with an optional tree beside the list.
package kd.bos.form;

import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;

public class StandInListView extends StandInFormView implements IListView {

    private ITreeListView treeListView;

    public StandInListView(FormShowParameter formShowParameter) {
        super(formShowParameter);
    }

    @Override
    public ITreeListView getTreeListView() {
        return treeListView;
    }
}
