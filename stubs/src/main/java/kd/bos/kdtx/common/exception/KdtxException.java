/* Stand-in for the host platform: a failure inside a distributed (TCC) transaction. */
package kd.bos.kdtx.common.exception;

public class KdtxException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KdtxException(Throwable cause) {
        super(cause);
    }
}
