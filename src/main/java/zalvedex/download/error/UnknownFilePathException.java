/*
 * Thrown by DownloadScope when a uri gives no usable file path; passes code 3552.
 */
package zalvedex.download.error;

public final class UnknownFilePathException extends DownloadException {
    public UnknownFilePathException(String path) {
        super("has unknown file path with path:  " + path, 3552);
    }
}
