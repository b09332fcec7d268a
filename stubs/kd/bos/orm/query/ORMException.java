// Stand-in of the host framework (plain, in memory): an error of the data store (unknown field,
// bad query, too many IN values).
package kd.bos.orm.query;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class ORMException extends KDException {

    private static final long serialVersionUID = 1L;

    /** A query the store cannot run (for example an unknown field). */
    public static final ErrorCode ormError = new ErrorCode("ORMException", "%s");

    /** An IN filter with more values than the store accepts. */
    public static final ErrorCode excessiveInParameters = new ErrorCode("ORMException.excessiveInParameters",
        "IN filter with %s values exceeds the limit of %s.");

    public ORMException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
