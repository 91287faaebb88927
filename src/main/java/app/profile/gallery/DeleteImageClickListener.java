/*
 * Dialog click handler that deletes one gallery image on the server. It turns the gallery's loader
 * on and sends the image name as img_name to AppProfile/deleteImageFromGallery. On the reply it
 * turns the loader off, then either removes the entry at the stored position or shows the
 * gallery's error message.
 */
package app.profile.gallery;

import android.content.DialogInterface;

import com.eltenia.android.Foreground.Profile.ImageGallery.ImageGalleryMain;

import java.util.TreeMap;

import app.network.api.ApiRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DeleteImageClickListener implements DialogInterface.OnClickListener {
    public final ImageGalleryMain gallery;
    public final String imageName;
    public final int position;

    public final void onClick(DialogInterface dialog, int which) {

        this.gallery.callback.onLoader(true);

        TreeMap<String, Object> params = new TreeMap<>();
        params.put("img_name", this.imageName);

        // A two-argument Kotlin function handed to ApiRequest. The generic invoke unboxes the
        // status to an int, casts the reply to a String and passes both to the typed overload.
        final class ResultHandler extends Lambda implements Function2 {
            @Override
            public Object invoke(Object data, Object client_time) {
                this.invoke(((Number) data).intValue(), (String) client_time);
                return Unit.INSTANCE;
            }

            public final void invoke(int status, String data) {
                // A null reply body throws here, so the loader stays on and the list is not
                // touched.
                if (data == null) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    throw null;
                } else {
                    try {
                        gallery.callback.onLoader(false);
                        if(status == 200) {
                            // Removal goes by the position captured when the listener was built;
                            // imageName is used only for the request.
                            ImageGalleryMain.removeImageAt(gallery, position);
                        } else {
                            gallery.callback.onErrorMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            ResultHandler() {
                super(2);
            }
        }

        new ApiRequest(params, new ResultHandler()).execute(new String[]{"AppProfile/deleteImageFromGallery"});
    }

    public DeleteImageClickListener(ImageGalleryMain gallery, String imageName, int position) {
        this.gallery = gallery;
        this.imageName = imageName;
        this.position = position;
    }
}
