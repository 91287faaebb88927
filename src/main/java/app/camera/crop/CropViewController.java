/*
 * Drives the crop overlay laid out in the activity's window. The constructor finds views through
 * the decor view's root and sets the frame aspect, JPEG output and a 75 dp minimum frame. It also
 * registers itself as click listener on the cancel, rotate and done buttons. Clicks hide the
 * overlay, rotate the image, or start a crop whose result CropResultHandler passes to onCropped
 * before hiding the overlay. onCropped is the only mutable state; callers set it and then show the
 * overlay with setBaseViewVisible(true).
 */
package app.camera.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.isseiaoki.simplecropview.CropImageView;
import com.eltenia.android.Background.Enums.CameraCropEnum;
import com.eltenia.android.Libs.TextViewWithFont;
import com.eltenia.android.R;

import app.main.ViewIds;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CropViewController implements View.OnClickListener {
  @Override public void onClick(View v) {
    // Clicks with no view are ignored.
    if (v == null) return;
    switch (v.getId()) {
      case R.id.cameraPackCropCancelButtonView: {
        // Cancel only hides the overlay; onCropped is not called, so the caller gets neither a
        // result nor an error.
        setBaseViewVisible(false);
        break;
      }
      case R.id.cameraPackCropRotationButtonView: {
        View mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        ((CropImageView) mView.findViewById(ViewIds.cameraPackCropImageView)).
            rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        break;
      }
      case R.id.cameraPackCropDoneButtonView:
        // Crops the image from its own source Uri; the outcome arrives later through
        // CropResultHandler, which also hides the overlay.
        View mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        ((CropImageView) mView.findViewById(ViewIds.cameraPackCropImageView)).
            crop(((CropImageView) rootView.findViewById(ViewIds.cameraPackCropImageView)).getSourceUri()).
            execute(new CropResultHandler(this));
      default:
        break;
    }
  }

  /**
   * Showing only makes the base view visible. Hiding also clears the image view's background
   * resource (0 removes it) and then sets the base view to GONE, so it takes no layout space.
   */
  final void setBaseViewVisible(boolean visible) {
    if (visible) {
      View mView = rootView;
      Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
      LinearLayout cameraPackCropBasic = mView.findViewById(ViewIds.cameraPackCropBaseView);
      Intrinsics.checkExpressionValueIsNotNull(cameraPackCropBasic, "mView.cameraPackCropBaseView");
      cameraPackCropBasic.setVisibility(View.VISIBLE);
    } else {
      View mView = rootView;
      Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
      CropImageView cameraPackCropImageView = mView.findViewById(ViewIds.cameraPackCropImageView);
      cameraPackCropImageView.setBackgroundResource(0);
      View mView2 = rootView;
      Intrinsics.checkExpressionValueIsNotNull(mView2, "mView");
      LinearLayout cameraPackCropBasic2 = mView2.findViewById(ViewIds.cameraPackCropBaseView);
      Intrinsics.checkExpressionValueIsNotNull(cameraPackCropBasic2, "mView.cameraPackCropBaseView");
      cameraPackCropBasic2.setVisibility(View.GONE);
    }
  }

  @Nullable
  final Function2<? super Boolean, ? super Bitmap, Unit> getOnCropped() {return onCropped;}

  final void setOnCropped(@Nullable Function2<? super Boolean, ? super Bitmap, Unit> func) {
    onCropped = func;
  }

  @Nullable
  private Function2<? super Boolean, ? super Bitmap, Unit> onCropped;

  private final Context context;

  final View rootView;

  /**
   * mContext must be an Activity, since the cast fails otherwise, and the crop views must already
   * be in its window because they are looked up at once.
   */
  CropViewController(Context mContext, CameraCropEnum aspectType) {
    if (aspectType == null) Intrinsics.checkNotNullParameter(aspectType, "aspectType");
    this.context = mContext;
    Window window = ((Activity) mContext).getWindow();
    Intrinsics.checkExpressionValueIsNotNull(window, "(mContext as Activity).window");
    View decorView = window.getDecorView();
    Intrinsics.checkExpressionValueIsNotNull(decorView, "(mContext as Activity).window.decorView");
    this.rootView = decorView.getRootView();

    // Only the square and 9:16 types set a crop mode; any other value leaves the view's existing
    // mode.
    switch (aspectType) {

      case CROP_ASPECT_SQUARE: {
        View mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        CropImageView cropImageView = mView.findViewById(ViewIds.cameraPackCropImageView);
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);

        break;
      }

      case CROP_ASPECT_9_16: {
        View mView = rootView;
        Intrinsics.checkExpressionValueIsNotNull(mView, "mView");
        CropImageView cropImageView = mView.findViewById(ViewIds.cameraPackCropImageView);
        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
        break;
      }
    }
    View mView2 = this.rootView;
    Intrinsics.checkExpressionValueIsNotNull(mView2, "mView");
    ((CropImageView) mView2.findViewById(ViewIds.cameraPackCropImageView)).
        setCompressFormat(Bitmap.CompressFormat.JPEG);
    // The crop frame cannot be dragged smaller than 75 dp on a side.
    View mView3 = this.rootView;
    Intrinsics.checkExpressionValueIsNotNull(mView3, "mView");
    ((CropImageView) mView3.findViewById(ViewIds.cameraPackCropImageView)).setMinFrameSizeInDp(75);

    // One instance handles all three buttons and tells them apart by view id in onClick.
    View mView4 = this.rootView;
    Intrinsics.checkExpressionValueIsNotNull(mView4, "mView");
    ((TextViewWithFont) mView4.findViewById(ViewIds.cameraPackCropCancelButtonView)).setOnClickListener(this);
    View mView5 = this.rootView;
    Intrinsics.checkExpressionValueIsNotNull(mView5, "mView");
    ((TextViewWithFont) mView5.findViewById(ViewIds.cameraPackCropRotationButtonView)).setOnClickListener(this);
    View mView6 = this.rootView;
    Intrinsics.checkExpressionValueIsNotNull(mView6, "mView");
    ((TextViewWithFont) mView6.findViewById(ViewIds.cameraPackCropDoneButtonView)).setOnClickListener(this);
  }
}
