/* Stand-in for the host platform: a failed TCC try; its cause is a KdtxException holding the real cause. */
package kd.bos.kdtx.common.exception;

public class TCCTryException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TCCTryException(Throwable cause) {
        super(cause);
    }
}
