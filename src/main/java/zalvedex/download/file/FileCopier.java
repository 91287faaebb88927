package zalvedex.download.file;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import h.a.v0;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import o.s.b.i_2;

public final class FileCopier {

    public static final FileCopier INSTANCE;

    @NonNull
    public static String pathAfterFolder(@NonNull FileCopier receiver, @Nullable String path, @Nullable String folderRoot, int mask) {
        // Only bit 2 of mask matters; with it set, the root is always "Download".
        if ((mask & 2) != 0) {
            folderRoot = "Download";
        } else {
            // The passed folder root is not used
            folderRoot = null;
        }
        if (folderRoot == null) {
            i_2.g("folderRoot");
            throw null;
        }
        List splitPath = o.x.e.y(o.x.e.v(o.x.e.v(o.x.e.v(path, "%2F", "/", false, 4), "%20", " ", false, 4), "%3A", ":", false, 4), new String[]{"/"}, false, 0, 6);
        // indexOf takes the first segment equal to the root, so later repeats of the same name are
        // ignored.
        int index = splitPath.indexOf(folderRoot);
        // Segments after the root are joined, each ending in a slash from TrailingSlashMapper. The
        // result is "" when the root is not among the segments.
        return !o.x.e.m(folderRoot) & index != -1 ? o.n.f_2.l(splitPath.subList(index + 1, o.n.f_2.i(splitPath)), "", null, null, 0, null, TrailingSlashMapper.INSTANCE, 30) : "";
    }

    /**
     * Copies the stream behind uri into file in 1024-byte chunks, checking the job between chunks.
     * It returns true, or rethrows after the cleanup in the catch.
     */
    public final boolean copyToFile(@NonNull final ContentResolver contentResolver, @NonNull File file, @NonNull Uri uri, @Nullable final v0 coroutineSupervisorJob) {
        try {
            InputStream inputStream = contentResolver.openInputStream(uri);
            // A null stream skips the copy entirely, and the method still returns true.
            if (inputStream != null) {
                Throwable inputError = null;
                try {
                    InputStream it = inputStream;
                    // available() is only logged; it does not bound the copy.
                    i.a.a.b.a.v(INSTANCE, String.valueOf(it.available()));
                    FileOutputStream outputStream = new FileOutputStream(file);
                    Throwable outputError = null;
                    try {
                        // Checked before any byte is written. By this point the FileOutputStream
                        // has already created or truncated the file.
                        if (coroutineSupervisorJob != null && !coroutineSupervisorJob.isActive()) {
                            throw coroutineSupervisorJob.A();
                        }
                        // A 2500-byte source takes three reads, of 1024, 1024 and 452 bytes,
                        // before read returns -1.
                        byte[] buffer = new byte[1024];
                        int read = it.read(buffer);
                        i.a.a.b.a.v(INSTANCE, "Copying " + file.getName());
                        while (read != -1) {
                            // Cancellation is polled once per chunk, so at most one more chunk is
                            // written after the job stops.
                            if (coroutineSupervisorJob != null && !coroutineSupervisorJob.isActive()) {
                                throw coroutineSupervisorJob.A();
                            }
                            outputStream.write(buffer, 0, read);
                            read = it.read(buffer);
                        }
                    } catch (Throwable t) {
                        outputError = t;
                        throw t;
                    } finally {
                        o.h_2.m(outputStream, outputError);
                    }
                } catch (Throwable t) {
                    inputError = t;
                    throw t;
                } finally {
                    o.h_2.m(inputStream, inputError);
                }
            }
        } catch (Exception e) {
            // This catch covers Exceptions only, so an Error skips this cleanup and log. The job's
            // cancellation exception does pass through here and is rethrown unchanged.
            o.r.c.a(file);
            i.a.a.b.a.w(this, "Task canceled with exception " + e.getMessage() + " and file " + file.getName() + " deleted");
            throw rethrow(e);
        }
        i.a.a.b.a.v(this, "File and Path copied - " + file.getName());
        return true;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown with its own type.
        throw (T) thrown;
    }

    static {
        FileCopier copier = new FileCopier();
        INSTANCE = copier;
    }
}
