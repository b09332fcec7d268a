// Stand-in of the host framework (plain, in memory): a field that refers to a bill.
package kd.bos.entity.property;

public interface IRefBillField {

    String getName();

    /** The name of the referenced bill entity type. */
    String getBillEntityId();

    /** The key of the referenced bill's status field. */
    String getBillStatus();

    /** Whether only audited bills may be chosen. */
    boolean isShowOnlyAudited();
}
