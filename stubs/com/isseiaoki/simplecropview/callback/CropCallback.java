// Stand-in for simplecropview's CropCallback (the library is not served): the cropped bitmap, or
// the error, on the main thread.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {

    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
