// Stand-in for the Kingdee Cosmic class kd.bos.exception.BosErrorCode: platform error codes.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("bos", "Platform error.");
}
