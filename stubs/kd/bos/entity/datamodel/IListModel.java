// Stand-in of the host framework (plain, in memory): the data model behind a list (query, counts, totals).
package kd.bos.entity.datamodel;

public interface IListModel {
}
