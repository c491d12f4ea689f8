// Stand-in for the Kingdee Cosmic class kd.bos.exception.KDBizException: unchecked business exception.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(Throwable cause, ErrorCode code, Object... args) {
        super(message(code, args), cause);
    }

    private static String message(ErrorCode code, Object[] args) {
        if (args == null || args.length == 0) {
            return code == null ? null : code.getMessage();
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(arg);
        }
        return sb.toString();
    }
}
