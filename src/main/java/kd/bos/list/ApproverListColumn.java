/*
 * The list column of the people a bill currently waits on for approval. Its values do not come
 * from a field of the bill, so where the list sorts or filters by this column it uses the bill's
 * creator field instead (see BillList.getCreaterFieldName).
 */
package kd.bos.list;

public class ApproverListColumn extends ListColumn {
}
