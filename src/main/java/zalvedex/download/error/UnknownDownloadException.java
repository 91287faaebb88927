/*
 * Download error whose message names the given path; it passes code 3553.
 */
package zalvedex.download.error;

public final class UnknownDownloadException extends DownloadException {
    public UnknownDownloadException(String path) {
        super("has unknown exception with path:  " + path, 3553);
    }
}
