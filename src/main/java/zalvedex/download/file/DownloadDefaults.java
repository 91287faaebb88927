/*
 * Singleton holder that has no members apart from its shared instance.
 */
package zalvedex.download.file;

public final class DownloadDefaults {

    public static final DownloadDefaults instance = new DownloadDefaults();

}
