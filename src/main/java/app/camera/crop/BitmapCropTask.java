/*
 * Passes a captured bitmap to the activity's crop overlay. Once the user finishes cropping, it
 * either saves and transfers the cropped image or shows an error popup. run registers a
 * CropDoneCallback on the CropViewController, puts the bitmap into the CropImageView and makes the
 * overlay visible. The controller later invokes that callback through CropResultHandler. On
 * success the activity saves the cropped bitmap and its Uri goes to a DownloadScope, and
 * ImagePathCallback finishes the activity with the resulting path and the source kept in from.
 */
package app.camera.crop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;

import com.isseiaoki.simplecropview.CropImageView;
import com.eltenia.android.Background.Enums.CameraFromEnum;
import com.eltenia.android.Libs.PopupMain;
import com.eltenia.android.R;

import java.util.ArrayList;

import app.main.ViewIds;
import zalvedex.download.file.DownloadScope;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BitmapCropTask implements Runnable {

  @Override public final void run() {
    // cameraPackCrop must already be set on the activity; a null value throws
    // UninitializedPropertyAccessException before anything is shown.
    CropViewController cameraPackCrop = activity.cameraPackCrop;
    if (cameraPackCrop == null) Intrinsics.throwUninitializedPropertyAccessException("cameraPackCrop");

    Bitmap bitmapData = this.bitmap;
    CropDoneCallback callback = new CropDoneCallback();
    // A null bitmap fails here with an exception, so the overlay is never shown without an image.
    if (bitmapData == null) Intrinsics.checkNotNullParameter(bitmapData, "bitmapData");
    // The controller holds a single callback, so assigning here replaces any callback left by an
    // earlier task before the overlay becomes visible.
    cameraPackCrop.setOnCropped(callback);
    View mView = cameraPackCrop.rootView;
    Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
    CropImageView cropImageView = (CropImageView) mView.findViewById(ViewIds.cameraPackCropImageView);
    Intrinsics.checkExpressionValueIsNotNull(cropImageView, "mView.cameraPackCropImageView");
    cropImageView.setImageBitmap(bitmapData);
    cameraPackCrop.setBaseViewVisible(true);
  }

  final CameraPackActivity getActivity() {return activity;}

  private final CameraPackActivity activity;

  final CameraFromEnum getFrom() {return from;}

  private final CameraFromEnum from;

  private final Bitmap bitmap;

  /**
   * Two-argument function (success flag, cropped bitmap) that the controller calls when a crop
   * ends; the 2 passed to Lambda is that arity.
   */
  final class CropDoneCallback extends Lambda<Unit> implements Function2<Boolean, Bitmap, Unit> {

    CropDoneCallback() {
      super(2);
    }

    @Override public Unit invoke(Boolean result, Bitmap croppedBitmap) {
      handleCropResult(result, croppedBitmap);
      return Unit.INSTANCE;
    }

    final BitmapCropTask getTask() {return BitmapCropTask.this;}

    /**
     * result true means the crop succeeded and resizedBitmap must be present; false shows the
     * later_error_text message instead.
     */
    final void handleCropResult(boolean result, Bitmap resizedBitmap) {

      if (result) {
        ImagePathCallback callback = new ImagePathCallback(this);

        if (activity == null) Intrinsics.checkNotNullParameter(activity, "context");
        DownloadScope scope = new DownloadScope(activity, callback);
        // A success that arrives without a bitmap fails here with a null-pointer exception.
        if (resizedBitmap == null) Intrinsics.throwNpe();
        // The scope receives a one-element list holding the Uri of the bitmap just saved by the
        // activity.
        ArrayList<Uri> uris = CollectionsKt.arrayListOf(
            new Uri[] { activity.saveBitmap(resizedBitmap) }
        );
        // The job is kept on the scope.
        scope.downloadFiles(uris);

      } else {

        PopupMain popupMain = PopupMain.Companion.get(activity);
        String string = activity.getString(R.string.later_error_text);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.later_error_text)");
        popupMain.show(false, string);
      }
    }
  }

  /**
   * bitmap may be null when constructed, but run rejects it.
   */
  public BitmapCropTask(CameraPackActivity activity, @Nullable Bitmap bitmap, CameraFromEnum from) {
    this.activity = activity;
    this.bitmap = bitmap;
    this.from = from;
  }
}
