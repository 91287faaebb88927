/*
 * Handles the answer of the network reachability check for a permission screen. On success it
 * marks the fragment's PermissionChecker as reachable and sets status slot 0 to granted. After 350
 * ms it then runs DelayedStartRunnable, which calls the fragment's onPermissionsGranted. On
 * failure it shows the network error text as a popup through the fragment's appCallback.
 */
package app.permission;

import android.os.Handler;

import com.eltenia.android.AppCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NetworkPermissionHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final PermissionFragment fragment;

    @Override
    public Unit invoke(Boolean networkIsOk) {
        // The screen may have been left before the check answers; then nothing is shown.
        if (this.fragment.getContext() == null) return Unit.INSTANCE;
        boolean isOk = networkIsOk;
        if (isOk) {
            PermissionChecker checker = this.fragment.permissionChecker;
            // This sets the flag on the fragment's checker directly, alongside the value
            // PermissionChecker stores from its own network callback.
            checker.networkReachable = true;
            this.fragment.setPermissionStatus(0, true);
            final PermissionFragment fragment = this.fragment;
            final Handler handler = new Handler();
            Runnable runnable = new DelayedStartRunnable(fragment);
            // The 350 ms delay leaves the granted status on screen before onPermissionsGranted
            // runs.
            handler.postDelayed(runnable, 350L);
        } else {
            PermissionFragment fragment2 = this.fragment;
            AppCallback appCallback = fragment2.appCallback;
            if (appCallback != null) {
                String string = this.fragment.getString(com.eltenia.android.R.string.permission_network_error_text);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.permission_network_error_text)");
                appCallback.onPopupMessage(false, string);
            } else {
                // A null appCallback here means the fragment's lateinit property was never
                // assigned, so this throws instead of silently skipping the popup.
                Intrinsics.throwUninitializedPropertyAccessException("appCallback");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }

    public NetworkPermissionHandler(PermissionFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
