/*
 * Checks the camera, audio and storage runtime permissions once, then starts a network
 * reachability check and reports one combined result. The constructor tests each permission group
 * and clears the group's flag if any permission in it is not granted. It then starts
 * NetworkCheckTask, whose answer reaches NetworkResultCallback. That callback stores the
 * reachability and passes true to callback only when the network is reachable and all three groups
 * are allowed. The permission flags are fixed at construction, so a permission granted later needs
 * a new instance.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.collections.CollectionsKt;

public final class PermissionChecker {
    public final Context context;
    public final Function1<Boolean, Unit> callback;
    public final List<String> cameraPermissions = CollectionsKt.listOf("android.permission.CAMERA");
    public final List<String> audioPermissions = CollectionsKt.listOf(new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"});
    public final List<String> storagePermissions = CollectionsKt.listOf(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    public boolean cameraAllowed = true;
    public boolean audioAllowed = true;
    public boolean storageAllowed = true;
    public boolean networkReachable;

    public final boolean isGranted(String permission) {
        // Runtime permissions only exist from API 23 (M); on older versions every permission
        // counts as granted without asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionChecker(Context context, Function1<? super Boolean, Unit> callback) {
        this.context = context;
        this.callback = (Function1<Boolean, Unit>) callback;

        // One denied permission is enough to clear a group's flag, and nothing sets it back to
        // true; an empty list would leave the flag true.
        Iterator<String> cameraIterator = this.cameraPermissions.iterator();
        while (cameraIterator.hasNext()) if (!isGranted(cameraIterator.next())) this.cameraAllowed = false;

        Iterator<String> audioIterator = this.audioPermissions.iterator();
        while (audioIterator.hasNext()) if (!isGranted(audioIterator.next())) this.audioAllowed = false;

        Iterator<String> storageIterator = this.storagePermissions.iterator();
        while (storageIterator.hasNext()) if (!isGranted(storageIterator.next())) this.storageAllowed = false;

        final class NetworkResultCallback extends Lambda implements Function1 {
            @Override
            public final Object invoke(Object success) {
                // networkReachable holds the network result, not a permission result.
                networkReachable = (Boolean) success;
                // Example: reachable true, camera true, audio false gives withAudio false, so the
                // final result is false whatever storage is.
                boolean withCamera = networkReachable && cameraAllowed;
                boolean withAudio = withCamera && audioAllowed;
                boolean finalResult = (withAudio && storageAllowed);
                PermissionChecker.this.callback.invoke(finalResult);
                return Unit.INSTANCE;
            }

            NetworkResultCallback() {
                super(1);
            }
        }
        NetworkCheckTask checker = new NetworkCheckTask(new NetworkResultCallback());
        // The connect attempt runs off the main thread; the result reaches NetworkResultCallback
        // from onPostExecute on the main thread.
        checker.execute(new String[]{});
    }
}
