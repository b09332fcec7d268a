// Stand-in of the host framework (plain, in memory): the framework's error codes that the controls raise.
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "%s");

    public static final ErrorCode paramError = new ErrorCode("bos.paramError", "%s");

    public static final ErrorCode fieldNotExist = new ErrorCode("bos.fieldNotExist", "实体%s中不存在字段%s");

    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "%s");

    public static final ErrorCode tableNotDefined = new ErrorCode("bos.tableNotDefined", "%s");

    public static final ErrorCode sQLRWTimeOut = new ErrorCode("bos.sQLRWTimeOut", "%s");

    public static final ErrorCode reportHeadEmpty = new ErrorCode("bos.reportHeadEmpty", "%s");
}
