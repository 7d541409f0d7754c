// Stand-in for the platform's base unchecked exception (kd.bos.exception.KDException).
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }
}
