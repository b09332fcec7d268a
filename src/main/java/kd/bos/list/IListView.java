package kd.bos.list;

import kd.bos.form.IFormView;

/**
 * The view of a list page, on which a BillList is bound.
 */
public interface IListView extends IFormView {

    /**
     * The tree shown beside the list, or null when the list page has no tree.
     */
    ITreeListView getTreeListView();
}
