/*
 * Receives the result of a photo transfer and ends CameraPackActivity through its static
 * finishWithResult, passing the stored source and the image media type. Status updates from the
 * transfer are ignored, so the activity reacts only once the result arrives.
 */
package app.camera.crop;

import com.eltenia.android.Background.Enums.CameraFromEnum;
import com.eltenia.android.Background.Enums.CameraMediaTypeEnum;

import java.util.List;

import zalvedex.download.PhotoTransferCallback;
import zalvedex.download.path.PairPath;
import kotlin.jvm.internal.Intrinsics;

/**
 * Finishes the activity with the copied camera photo as an image result, tagged with the source
 * given at construction.
 */
public final class CapturedImageCallback implements PhotoTransferCallback {

  private final CameraPackActivity activity;

  /**
   * Only the first path is used and err is ignored. An empty list throws before finishing.
   */
  @Override public void notifyResult(List<PairPath> listPath, Throwable err) {
    // Throws with the name listPath when it is null, before any list access.
    if (listPath == null) Intrinsics.checkNotNullParameter(listPath, "listPath");
    // The last argument is always an empty string for images.
    CameraPackActivity.finishWithResult(activity, from, CameraMediaTypeEnum.MEDIA_IMAGE,
        listPath.get(0).path, "");
  }

  @Override public void notifyStatus(int statusCode) {
    //  ничего не делаем
  }

  private final CameraFromEnum from;

  public CapturedImageCallback(CameraPackActivity activity, CameraFromEnum from) {
    this.activity = activity;
    this.from = from;
  }
}
