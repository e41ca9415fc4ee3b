/* Host stand-in: the platform's runtime exception; its message is the error code's message with the arguments filled in. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    protected KDException(String message) {
        super(message);
        this.errorCode = new ErrorCode("", message);
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String message = errorCode == null ? null : errorCode.getMessage();
        return message != null && args != null && args.length > 0 ? String.format(message, args) : message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
