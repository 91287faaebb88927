/*
 * Download error whose message names the given path; it passes code 3551.
 */
package zalvedex.download.error;

public final class GooglePhotosPathException extends DownloadException {
    public GooglePhotosPathException(String path) {
        super("has empty google photos with path:  " + path, 3551);
    }
}
