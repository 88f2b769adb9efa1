/*
 * Checked error type that carries only a detail message; it extends Throwable directly rather than
 * Exception.
 */
package app.error;

public class IrcException extends Throwable {

    public IrcException(final String detailMessage) {
        super(detailMessage);
    }

}
