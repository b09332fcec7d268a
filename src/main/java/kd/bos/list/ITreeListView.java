package kd.bos.list;

import kd.bos.entity.datamodel.ITreeListModel;

/**
 * The tree beside a list, whose chosen node narrows the list.
 */
public interface ITreeListView {

    ITreeListModel getTreeModel();
}
