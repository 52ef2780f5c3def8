/*
 * Carries an ErrorCode, whose name is also the exception's message.
 */
package ad.spot.core;

public class AdException extends Exception {
    public final ErrorCode code;

    public AdException(ErrorCode code) {
        super(code.name());
        this.code = code;
    }
}
