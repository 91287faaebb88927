/*
 * Copies a content uri into a local file with cooperative cancellation, and cuts a path down to
 * the folders below a named root. copyToFile reads in 1024-byte blocks and checks the given Job
 * before and between blocks. It closes the output stream and then the input stream, and on any
 * exception deletes the target file before rethrowing the exception unchanged. pathAfterFolder
 * decodes a few percent escapes, splits the path on slashes and rejoins a range of segments using
 * TrailingSlashMapper.
 */
package zalvedex.download.file;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.util.Log;

import kotlinx.coroutines.Job;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FileCopier {

    public static final FileCopier INSTANCE;

    /**
     * Example: path "a/Download%2Fx%2Fy.jpg" with root "Download" decodes to "a/Download/x/y.jpg"
     * and splits into a, Download, x, y.jpg. It keeps the segments after Download up to but not
     * including the last one, so the result is "x/". A blank root, or a root not found in the
     * path, gives "".
     */
    @NonNull
    public static String pathAfterFolder(@NonNull FileCopier receiver, @Nullable String path, @Nullable String folderRoot, int mask) {
        // Only bit 2 of mask matters; with it set, the root defaults to "Download", else the given
        // root is used.
        if ((mask & 2) != 0) {
            folderRoot = "Download";
        }
        if (folderRoot == null) {
            // Reached only when the mask bit is clear and no root was given; the Kotlin check
            // throws before the throw null line runs.
            Intrinsics.checkNotNullParameter(folderRoot, "folderRoot");
            throw null;
        }
        // Only %2F, %20 and %3A are decoded; any other escape stays as it is.
        List<String> splitPath = StringsKt.split(StringsKt.replace(StringsKt.replace(StringsKt.replace(path, "%2F", "/", false), "%20", " ", false), "%3A", ":", false), new String[]{"/"}, false, 0);
        int index = splitPath.indexOf(folderRoot);
        // The separator is empty because the transform already ends each segment with a slash; a
        // limit of -1 means nothing is truncated.
        return !StringsKt.isBlank(folderRoot) & index != -1 ? CollectionsKt.joinToString(splitPath.subList(index + 1, CollectionsKt.getLastIndex(splitPath)), "", "", "", -1, "...", TrailingSlashMapper.INSTANCE) : "";
    }

    /**
     * Returns true whenever no exception escapes, including when openInputStream returns null and
     * nothing is written.
     */
    public final boolean copyToFile(@NonNull final ContentResolver contentResolver, @NonNull File file, @NonNull Uri uri, @Nullable final Job coroutineSupervisorJob) {
        try {
            InputStream inputStream = contentResolver.openInputStream(uri);
            if (inputStream != null) {
                Throwable inputError = null;
                try {
                    InputStream it = inputStream;
                    // Logs the byte count the stream reports as readable without blocking, which
                    // need not be the total size.
                    Log.v(INSTANCE.getClass().getSimpleName(), String.valueOf(it.available()));
                    FileOutputStream outputStream = new FileOutputStream(file);
                    Throwable outputError = null;
                    try {
                        // Checked before the first read, so a job cancelled earlier leaves only an
                        // empty file, which the outer catch deletes.
                        if (coroutineSupervisorJob != null && !coroutineSupervisorJob.isActive()) {
                            // getCancellationException returns a CancellationException, which is
                            // an Exception, so the outer catch deletes the file and rethrows it.
                            throw coroutineSupervisorJob.getCancellationException();
                        }
                        byte[] buffer = new byte[1024];
                        int read = it.read(buffer);
                        Log.v(INSTANCE.getClass().getSimpleName(), "Copying " + file.getName());
                        while (read != -1) {
                            if (coroutineSupervisorJob != null && !coroutineSupervisorJob.isActive()) {
                                throw coroutineSupervisorJob.getCancellationException();
                            }
                            // Writes only the bytes read in this pass, which can be fewer than
                            // 1024.
                            outputStream.write(buffer, 0, read);
                            read = it.read(buffer);
                        }
                    } catch (Throwable t) {
                        outputError = t;
                        // Recorded so that closeFinally adds any failure on close to this error as
                        // suppressed instead of replacing it.
                        throw t;
                    } finally {
                        CloseableKt.closeFinally(outputStream, outputError);
                    }
                } catch (Throwable t) {
                    inputError = t;
                    throw t;
                } finally {
                    // Runs after the inner finally, so the output stream is already closed when
                    // the input stream closes.
                    CloseableKt.closeFinally(inputStream, inputError);
                }
            }
        } catch (Exception e) {
            // Removes the partial file; throwables that are not Exceptions skip this step.
            FilesKt.deleteRecursively(file);
            Log.w(getClass().getSimpleName(), "Task canceled with exception " + e.getMessage() + " and file " + file.getName() + " deleted");
            // rethrow lets checked exceptions pass unchanged through a method that declares none.
            throw rethrow(e);
        }
        Log.v(getClass().getSimpleName(), "File and Path copied - " + file.getName());
        return true;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The declared RuntimeException return type lets callers write throw rethrow(e); the
        // method never returns normally.
        throw (T) thrown;
    }

    static {
        INSTANCE = new FileCopier();
    }
}
