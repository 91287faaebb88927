/*
 * Stores the image value of a freshly loaded user detail in the local database for the user the
 * fragment shows, through the DAO's updateImage. It throws when the fragment has no context or
 * when the detail or its image is null.
 */
package app.ui.userdetail;

import android.content.Context;

import com.eltenia.android.Background.Models.ModelUserDetail;

import app.database.DatabaseHelper;
import app.database.MessageDao;

import kotlin.jvm.internal.Intrinsics;

public final class SetUserImageRunnable implements Runnable {
    public final UserDetailLoadedCallback callback;
    public final ModelUserDetail detail;

    public SetUserImageRunnable(UserDetailLoadedCallback callback, ModelUserDetail detail) {
        this.callback = callback;
        this.detail = detail;
    }

    public final void run() {
        Context context = callback.fragment.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        MessageDao dao = DatabaseHelper.getInstance(context).dao;
        int userId = callback.fragment.userId;
        // A missing detail and a missing image are treated alike.
        Short image = this.detail != null ? this.detail.getModImage() : null;
        if (image == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        dao.updateImage(userId, image);
    }
}
