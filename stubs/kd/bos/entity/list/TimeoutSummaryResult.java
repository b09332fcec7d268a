// Stand-in of the host framework (plain, in memory): a summary value computed after the list query timed out.
package kd.bos.entity.list;

public class TimeoutSummaryResult extends SummaryResult {
}
