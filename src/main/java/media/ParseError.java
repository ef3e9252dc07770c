package media;

import java.io.IOException;

/**
 * The content being parsed is not what it should be.
 */
public class ParseError extends IOException {
    private ParseError(String message, Throwable cause) {
        super(message, cause);
    }

    public static ParseError malformed(String message, Throwable cause) {
        return new ParseError(message, cause);
    }
}
