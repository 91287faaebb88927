/*
 * Transfer callback for images picked from the gallery. When the transfer reports its result, it
 * finishes the owning activity with FROM_GALLERY, MEDIA_IMAGE, the first returned path as the
 * image path and an empty video path. Status updates are ignored.
 */
package app.camera.crop;

import com.eltenia.android.Background.Enums.CameraFromEnum;
import com.eltenia.android.Background.Enums.CameraMediaTypeEnum;

import java.util.List;

import zalvedex.download.PhotoTransferCallback;
import zalvedex.download.path.PairPath;
import kotlin.jvm.internal.Intrinsics;

final class GalleryPathCallback implements PhotoTransferCallback {
  @Override
  public void notifyResult(List<PairPath> listPath, Throwable err) {
    if (listPath == null) Intrinsics.checkNotNullParameter(listPath, "listPath");
    // Only element 0 is read, so listPath must be non-null and hold at least one entry.
    CameraPackActivity.finishWithResult(owner, CameraFromEnum.FROM_GALLERY,
        CameraMediaTypeEnum.MEDIA_IMAGE, listPath.get(0).path, "");
  }

  @Override public void notifyStatus(int statusCode) {
    //  ничего не делаем
  }

  private final CameraPackActivity owner;

  GalleryPathCallback(CameraPackActivity owner) {this.owner = owner;}
}
