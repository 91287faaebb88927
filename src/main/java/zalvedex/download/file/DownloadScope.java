/*
 * Copies a list of uris into local files on a background dispatcher and reports progress and
 * results to a PhotoTransferCallback on the main thread. downloadFiles launches one IO coroutine
 * that resolves each uri in turn with pathOf. pathOf either keeps a file uri's own path or copies
 * the content into the cache's Download folder through FileCopier. Each callback call is posted
 * back through onMain. The coroutine's job is passed to the copier, so cancelling job stops a copy
 * between buffer writes.
 */
package zalvedex.download.file;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import zalvedex.download.PhotoTransferCallback;
import zalvedex.download.error.UnknownFilePathException;
import zalvedex.download.path.PairPath;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

public final class DownloadScope {

    /**
     * Supplies the ContentResolver and the cache folder that pathOf uses.
     */
    @NonNull
    public final Context context;

    @NonNull
    public final PhotoTransferCallback callback;

    @NonNull
    public final CoroutineScope scope;

    /**
     * Set to true in the constructor and not changed afterwards.
     */
    public final boolean started;

    /**
     * Holds the coroutine of the latest downloadFiles call; a second call replaces the reference
     * and does not cancel the first coroutine.
     */
    public Job job;

    public DownloadScope(@NonNull Context context, @NonNull PhotoTransferCallback callback) {
        this.context = context;
        this.callback = callback;
        // The scope is built in the constructor from a fresh SupervisorJob and Dispatchers.Main.
        CompletableJob supervisor = SupervisorKt.SupervisorJob(null);
        CoroutineContext scopeContext = supervisor.plus(Dispatchers.getMain());
        this.scope = CoroutineScopeKt.CoroutineScope(scopeContext);
        this.started = true;
    }

    /**
     * Off the main thread, gives each uri a file path: a file uri keeps its own file, any other uri
     * is copied into the target folder (the app's cache folder). Then, on the main thread, reports
     * the paths in the order of the uris, with the last error (or null) to callback.notifyResult;
     * notifyStatus gets the percentage done after each uri.
     */
    public final void downloadFiles(@NonNull final List<Uri> uris) {
        job = BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (coroutineScope, continuation) -> {
            final ArrayList<PairPath> paths = new ArrayList<>(uris.size());
            Throwable error = null;
            // This coroutine's own job, passed down so that FileCopier can check for cancellation
            // while copying.
            Job copyJob = JobKt.getJob(coroutineScope.getCoroutineContext());
            for (int index = 0; index < uris.size(); index++) {
                try {
                    // A failing uri adds no entry, so after an error the paths no longer match the
                    // uris one to one.
                    paths.add(pathOf(uris.get(index), index, copyJob));
                } catch (CancellationException e) {
                    // Cancellation, including the one FileCopier raises when copyJob stops, ends
                    // the whole coroutine, so no further progress and no notifyResult are sent.
                    throw e;
                } catch (Exception e) {
                    // Each later failure overwrites the earlier one, so only the last error
                    // reaches notifyResult.
                    error = e;
                }
                // Integer percentage of uris handled, failures included: for 3 uris it reports 33,
                // 66, then 100. An empty list skips the loop, so nothing is divided by zero and
                // only notifyResult is sent, with an empty list and null.
                final int progress = (index + 1) * 100 / uris.size();
                onMain(() -> callback.notifyStatus(progress));
            }
            // Copied into a final local so that the lambda can capture it.
            final Throwable result = error;
            onMain(() -> callback.notifyResult(paths, result));
            return Unit.INSTANCE;
        });
    }

    /**
     * Returns the type and local path for one uri, or throws UnknownFilePathException for a file
     * path that is missing or for a scheme other than file and content.
     */
    private PairPath pathOf(Uri uri, int index, Job copyJob) {
        ContentResolver resolver = context.getContentResolver();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = uri.getPath();
            // A file uri is accepted only if its path exists and is a regular file; its type comes
            // from the extension in the uri string and is null when the extension is unknown.
            if (path == null || !new File(path).isFile()) {
                throw new UnknownFilePathException(String.valueOf(path));
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            return new PairPath(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension), path);
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            throw new UnknownFilePathException(uri.toString());
        }
        String type = resolver.getType(uri);
        // Gives an empty string when the provider returns no row or has no display name column.
        String name = MediaPathResolver.INSTANCE.getPathFromColumn(resolver, uri, OpenableColumns.DISPLAY_NAME, null, null);
        // A name with a slash would point into a subfolder of the target folder, so it is replaced
        // by "file" plus the extension for the type: image/jpeg gives file.jpg.
        if (name.isEmpty() || name.contains("/")) {
            String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
            name = extension != null ? "file." + extension : "file";
        }
        File folder = new File(context.getCacheDir(), "Download");
        folder.mkdirs();
        // The millisecond time and the uri's index keep names apart: two uris named photo.jpg at
        // index 0 and 1 become <millis>_0_photo.jpg and <millis>_1_photo.jpg.
        File target = new File(folder, System.currentTimeMillis() + "_" + index + "_" + name);
        // Throws when copying fails or copyJob is cancelled; in that case the copier has already
        // deleted the partly written file.
        FileCopier.INSTANCE.copyToFile(resolver, target, uri, copyJob);
        return new PairPath(type, target.getPath());
    }

    private void onMain(Runnable action) {
        // An empty context keeps the scope's main dispatcher, so each action runs on the main
        // thread as its own child of the supervisor.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (coroutineScope, continuation) -> {
            action.run();
            return Unit.INSTANCE;
        });
    }
}
