/* Stand-in for the host platform: a business exception shown to the user. */
package kd.bos.exception;

import java.text.MessageFormat;

public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDBizException(String message) {
        super(message);
        this.errorCode = new ErrorCode("bos.bizError", message);
    }

    /** 消息为错误码的消息（有参数时按参数格式化） */
    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String message = errorCode == null ? null : errorCode.getMessage();
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        return MessageFormat.format(message, args);
    }
}
