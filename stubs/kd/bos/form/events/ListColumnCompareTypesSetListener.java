// Stand-in of the host framework (plain, in memory): sets the compare types a list column's filter offers.
package kd.bos.form.events;

public interface ListColumnCompareTypesSetListener {
}
