// Stand-in of the host framework (plain, in memory): error codes of the sharded database layer.
package kd.bos.exception;

public class XDBErrorCode {

    public static final ErrorCode exceedShardingTableQueryLimit = new ErrorCode("xdb.exceedShardingTableQueryLimit", "%s");
}
