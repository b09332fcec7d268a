// Stand-in of the host framework (plain, in memory): the framework's runtime exception with an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    private final Object[] args;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
        this.args = args;
    }

    public KDException(String message) {
        super(message);
        this.errorCode = BosErrorCode.systemError;
        this.args = new Object[0];
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getArgs() {
        return args;
    }

    private static String format(ErrorCode errorCode, Object[] args) {
        String pattern = errorCode == null ? null : errorCode.getMessage();
        if (pattern == null || pattern.isEmpty()) {
            return args == null || args.length == 0 ? (errorCode == null ? null : errorCode.getCode())
                    : String.valueOf(args[0]);
        }
        return args == null || args.length == 0 ? pattern : String.format(pattern, args);
    }
}
