/*
 * Runnable that deletes the app's base media directory, with everything in it, using the owning
 * profile fragment's context. A missing directory is left alone. A null context throws a null
 * pointer exception. That exception and any other are caught and printed, so run never throws to
 * its caller.
 */
package app.profile;

import android.content.Context;

import java.io.File;

import app.config.AppUtils;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

public final class CacheClearTask implements Runnable {
    public final ProfileFragment owner;

    public CacheClearTask(ProfileFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        try {
            AppUtils appUtils = AppUtils.INSTANCE;
            Context context = owner.getContext();
            if(context != null) {
                Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
                File mediaDir = appUtils.getBaseMediaDirectory(context);
                if(mediaDir.exists()) {
                    FilesKt.deleteRecursively(mediaDir);
                }
            }
            else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
