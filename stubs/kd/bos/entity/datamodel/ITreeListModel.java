// Stand-in of the host framework (plain, in memory): the model of a tree beside a list, with its current node.
package kd.bos.entity.datamodel;

public interface ITreeListModel {

    /**
     * The id of the node chosen in the tree, null when none is.
     */
    Object getCurrentNodeId();
}
