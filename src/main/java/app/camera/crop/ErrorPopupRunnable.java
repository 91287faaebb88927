/*
 * Shows text in the activity's PopupMain popup when run, passing false as the first argument;
 * VideoSaveCallback posts it with runOnUiThread.
 */
package app.camera.crop;

import com.eltenia.android.Libs.PopupMain;

final class ErrorPopupRunnable implements Runnable {
  ErrorPopupRunnable(CameraPackActivity activity, String text) {

    this.activity = activity;
    this.text = text;
  }

  @Override public final void run() {
    PopupMain.Companion.get(this.activity).show(false, text);
  }

  private final CameraPackActivity activity;

  private final String text;
}
