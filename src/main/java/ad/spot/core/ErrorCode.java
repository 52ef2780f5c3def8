package ad.spot.core;

public enum ErrorCode {
    /** A malformed request or argument. */
    PARAM,
    /** The HTTP request failed or did not answer 2xx. */
    NETWORK,
    /** The answer was not the JSON or image expected. */
    RESPONSE
}
