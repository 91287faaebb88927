/*
 * Handles the end of a video recording. On error it updates camera state, shows the message in a
 * popup on the UI thread and finishes the activity with RESULT_CANCELED. On success it deletes the
 * file and keeps the screen open when discardVideo is set. Otherwise it unbinds all camera use
 * cases on the UI thread and transfers the file through a DownloadScope. It then finishes with the
 * returned path as the video path, tagged front or back from lensFacing.
 */
package app.camera.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.VideoCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.eltenia.android.Background.Enums.CameraFromEnum;
import com.eltenia.android.Background.Enums.CameraMediaTypeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zalvedex.download.PhotoTransferCallback;
import zalvedex.download.file.DownloadScope;
import zalvedex.download.path.PairPath;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class VideoSaveCallback implements VideoCapture.OnVideoSavedCallback {

  private final CameraPackActivity activity;

  @Override public void onError(int i, @Nullable String s, @Nullable Throwable throwable) {
    String message = s;
    // A null message fails here, so no popup is shown and the activity is neither given a result
    // nor finished.
    if (message == null) Intrinsics.checkNotNullParameter(message, "message");

    activity.onCameraStateChanged();
    activity.runOnUiThread(new ErrorPopupRunnable(activity, message));
    // The cancelled result is set before finish so the caller receives it with an empty Intent.
    activity.setResult(Activity.RESULT_CANCELED, new Intent());
    activity.finish();
  }

  @Override public void onVideoSaved(File file) {
    File videoFile = file;
    if (videoFile == null) Intrinsics.checkNotNullParameter(videoFile, "file");
    // A too-short video is deleted and the screen stays open.
    if (activity.discardVideo) {
      // The flag is cleared first so the next recording is kept unless it is flagged again.
      activity.discardVideo = false;
      videoFile.delete();
      activity.onCameraStateChanged();
      return;
    }

    activity.runOnUiThread(new Runnable() {
      public final void run() {
        // The provider may still be null here, in which case nothing is unbound.
        ProcessCameraProvider cameraProvider = activity.cameraProvider;
        if (cameraProvider != null) cameraProvider.unbindAll();
      }
    });
    // LENS_FACING_FRONT maps to FROM_CAMERA_FRONT and any other value maps to back.
    final CameraFromEnum from = activity.lensFacing == CameraSelector.LENS_FACING_FRONT ? CameraFromEnum.FROM_CAMERA_FRONT :
        CameraFromEnum.FROM_CAMERA_BACK;
    final PhotoTransferCallback callback = new PhotoTransferCallback() {
      @Override
      public void notifyResult(List<PairPath> listPath, Throwable err) {
        if (listPath == null) Intrinsics.checkNotNullParameter(listPath, "listPath");
        // The transferred path fills the video slot and the image path is empty, the reverse of
        // the image callbacks.
        CameraPackActivity
            .finishWithResult(activity, from, CameraMediaTypeEnum.MEDIA_VIDEO, "", listPath.get(0).path);
      }

      @Override public void notifyStatus(int statusCode) {}
    };

    // finishWithResult runs only when the scope calls notifyResult, whereas onCameraStateChanged
    // below is called as soon as downloadFiles returns.
    DownloadScope scope = new DownloadScope(activity, callback);
    ArrayList<Uri> uris = CollectionsKt.arrayListOf(
        new Uri[] { Uri.fromFile(videoFile) }
    );
    scope.downloadFiles(uris);

    activity.onCameraStateChanged();
  }

  public VideoSaveCallback(CameraPackActivity activity) {this.activity = activity;}
}
