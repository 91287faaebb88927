/*
 * Adapts CropImageView's crop completion to the controller's onCropped function. Success forwards
 * (true, bitmap) and error forwards (false, null), and both paths then hide the crop overlay. The
 * function is read from the controller at completion time, so the one set last receives the
 * result; with none set, only the overlay is hidden.
 */
package app.camera.crop;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.isseiaoki.simplecropview.callback.CropCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

final class CropResultHandler implements CropCallback {
  @Override
  public void onError(@Nullable Throwable e) {
    Throwable throwable = e;
    // A null error fails here, before the callback runs or the overlay is hidden.
    if (throwable == null) Intrinsics.checkNotNullParameter(throwable, "e");
    Function2<? super Boolean, ? super Bitmap, Unit> onCropped = controller.getOnCropped();
    if (onCropped != null) onCropped.invoke(false, null);
    controller.setBaseViewVisible(false);
  }

  @Override
  public void onSuccess(@Nullable Bitmap cropped) {
    Bitmap croppedResult = cropped;
    if (croppedResult == null) Intrinsics.checkNotNullParameter(croppedResult, "cropped");
    Function2<? super Boolean, ? super Bitmap, Unit> onCropped = controller.getOnCropped();
    if (onCropped != null) onCropped.invoke(true, croppedResult);
    controller.setBaseViewVisible(false);
  }

  private final CropViewController controller;

  CropResultHandler(CropViewController controller) {this.controller = controller;}
}
