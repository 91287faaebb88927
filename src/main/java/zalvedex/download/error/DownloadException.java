/*
 * Unchecked base exception that the other download errors extend.
 */
package zalvedex.download.error;

public class DownloadException extends RuntimeException {
    public DownloadException(String message, int code) {
        super(message);
    }
}
