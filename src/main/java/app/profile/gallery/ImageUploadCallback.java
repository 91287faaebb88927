/*
 * Result handler for a gallery image upload. It turns off the gallery's loader, inserts the
 * returned data as a new image on HTTP 200 or shows the gallery's error message otherwise, and
 * then runs the completion function.
 */
package app.profile.gallery;

import com.eltenia.android.Api.HttpMultiPartPostMain;
import com.eltenia.android.Foreground.Profile.ImageGallery.ImageGalleryMain;

import kotlin.jvm.functions.Function0;

public final class ImageUploadCallback implements HttpMultiPartPostMain.HttpMultiPartPostMainCallback {
    public final ImageGalleryMain gallery;
    public final Function0 completion;

    public void onServerResult(int status, String data) {
        try {
            gallery.callback.onLoader(false);
            if(status == 200) {
                ImageGalleryMain.insertImage(gallery, data);
            }
            else {
                gallery.callback.onErrorMessage();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so it runs even when the status handling throws.
        completion.invoke();
    }

    public void onProgress(byte var1, float var2) {
    }

    public ImageUploadCallback(ImageGalleryMain gallery, Function0 completion) {
        this.gallery = gallery;
        this.completion = completion;
    }
}
