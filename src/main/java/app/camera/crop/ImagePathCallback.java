/*
 * Transfer callback for a cropped image. It reaches the BitmapCropTask through the
 * CropDoneCallback it was created with and finishes that task's activity with the task's source
 * and MEDIA_IMAGE. The first returned path becomes the image path and the video path is empty.
 * Status updates are ignored.
 */
package app.camera.crop;

import com.eltenia.android.Background.Enums.CameraMediaTypeEnum;

import java.util.List;

import zalvedex.download.PhotoTransferCallback;
import zalvedex.download.path.PairPath;
import kotlin.jvm.internal.Intrinsics;

final class ImagePathCallback implements PhotoTransferCallback {

  private final BitmapCropTask.CropDoneCallback cropAction;

  @Override public void notifyResult(List<PairPath> listPath, Throwable err) {
    // listPath must be non-null and non-empty, since element 0 supplies the path.
    if (listPath == null) Intrinsics.checkNotNullParameter(listPath, "listPath");
    BitmapCropTask task = cropAction.getTask();
    CameraPackActivity.finishWithResult(task.getActivity(), task.getFrom(), CameraMediaTypeEnum.MEDIA_IMAGE,
        listPath.get(0).path, "");
  }

  @Override public void notifyStatus(int status) {
    //  ничего не делаем
  }

  ImagePathCallback(BitmapCropTask.CropDoneCallback action) {this.cropAction = action;}
}
