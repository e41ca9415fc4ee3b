/* Host stand-in: a business rule's exception, shown to the user with its message. */
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
