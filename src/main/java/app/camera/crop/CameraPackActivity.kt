/*
 * Serves as the abstract base for a camera screen: it binds a CameraX preview and video capture to
 * the activity lifecycle, and supports pinch zoom and a torch toggle. Intent extras read in
 * onCreate set the JPEG quality, the video mode, the crop aspect and the output directory. Media
 * returned to onActivityResult is routed by its URI: images are shown in the crop controller and
 * saved as a JPEG before transfer, while videos are transferred and handed to finishWithResult.
 * Subclasses implement onCameraStateChanged, which runs after each successful bind and after every
 * activity result.
 */
package app.camera.crop

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.ScaleGestureDetector
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.core.ZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.ListenableFuture
import com.isseiaoki.simplecropview.CropImageView
import com.eltenia.android.Background.Enums.CameraCropEnum
import com.eltenia.android.Background.Enums.CameraFromEnum
import com.eltenia.android.Background.Enums.CameraMediaTypeEnum
import com.eltenia.android.Background.Enums.CameraOutDirectoryEnum
import com.eltenia.android.Background.Enums.MimeTypeEnum
import com.eltenia.android.Libs.PopupMain
import com.eltenia.android.R
import app.config.AppUtils
import zalvedex.download.PhotoTransferCallback
import zalvedex.download.file.DownloadScope
import zalvedex.download.path.PairPath
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@SuppressLint("RestrictedApi", "ClickableViewAccessibility")
abstract class CameraPackActivity : AppCompatActivity(), ScaleGestureDetector.OnScaleGestureListener {

  @JvmField var videoMode = false
  /**
   * Becomes true once a bind attempt gets past unbindAll or finds no provider, and is reset to
   * false in onDestroy.
   */
  @JvmField var cameraBound = false
  @JvmField var discardVideo = false
  lateinit var scaleDetector: ScaleGestureDetector
  /**
   * Both file paths are fixed once per onCreate, so every saveBitmap call overwrites the same JPEG
   * file.
   */
  lateinit var videoFile: File
  lateinit var mediaFileJPG: File
  lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
  lateinit var cameraExecutor: ExecutorService
  @JvmField var cameraProvider: ProcessCameraProvider? = null
  var camera: Camera? = null
  @JvmField var cameraSelector: CameraSelector? = null
  @JvmField var videoCapture: VideoCapture? = null
  lateinit var cameraPackCrop: CropViewController
  /**
   * JPEG quality passed to Bitmap.compress; it defaults to 100 when the "bitmap_compress" extra is
   * absent.
   */
  var compressQuality: Int = 100
  @JvmField var aspectType: CameraCropEnum = CameraCropEnum.CROP_NONE
  var directoryType: CameraOutDirectoryEnum = CameraOutDirectoryEnum.BASE_DIRECTORY
  /**
   * Read at each bindCamera, so a new value only takes effect after the camera is bound again.
   */
  @JvmField var lensFacing = CameraSelector.LENS_FACING_BACK
  /**
   * Compared in onActivityResult to accept only the result of an activity started with this code.
   */
  @JvmField val requestCode = 849

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.layout_camera_pack)
    compressQuality = intent.getIntExtra("bitmap_compress", 100)
    videoMode = intent.getBooleanExtra("video_mod", false)
    // These casts throw when the "aspect_type" or "directory_type" extra is missing, so callers
    // must supply both.
    aspectType = intent.getSerializableExtra("aspect_type") as CameraCropEnum
    directoryType = intent.getSerializableExtra("directory_type") as CameraOutDirectoryEnum
    val directory = when (directoryType) {
      CameraOutDirectoryEnum.BASE_DIRECTORY -> AppUtils.getBaseMediaDirectory(this)
      CameraOutDirectoryEnum.MESSAGE_DIRECTORY -> AppUtils.getMessageDirectory(this)
      CameraOutDirectoryEnum.STORY_DIRECTORY -> AppUtils.getStoryDirectory(this)
    }
    videoFile = File(directory, AppUtils.createFileName(MimeTypeEnum.MIME_TYPE_MP4.mimeType))
    mediaFileJPG = File(directory, AppUtils.createFileName(MimeTypeEnum.MIME_TYPE_JPEG.mimeType))
    cameraPackCrop = CropViewController(this, aspectType)
    cameraProviderFuture = ProcessCameraProvider.getInstance(this)
    cameraExecutor = Executors.newSingleThreadExecutor()
    scaleDetector = ScaleGestureDetector(this, this)
    // Returning true consumes every touch, so the preview only reacts through the pinch gestures
    // fed to scaleDetector.
    findViewById<PreviewView>(R.id.cameraPackPreviewView).setOnTouchListener { _, motionEvent ->
      scaleDetector.onTouchEvent(motionEvent)
      true
    }
  }

  override fun onStart() {
    super.onStart()
    // Binding runs on every start; bindCamera clears earlier use cases before binding new ones.
    bindCamera()
  }

  override fun onStop() {
    super.onStop()
    // The torch is switched off whenever the activity stops.
    toggleTorch(isOpen = false)
  }

  override fun onDestroy() {
    super.onDestroy()
    cameraBound = false
    androidx.camera.core.CameraX.shutdown()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)
    if (resultCode == AppCompatActivity.RESULT_OK && requestCode == this.requestCode && intent != null) {
      // A successful result without a data URI throws here.
      val uri = intent.data ?: throw NullPointerException()
      when {
        // The branch is chosen by substring and checked in order: a URI containing both words
        // takes the image path, and a URI containing neither does nothing except call
        // onCameraStateChanged.
        uri.toString().contains("image") -> {
          runOnUiThread {
            // The callback is installed before the image is shown, so the crop result goes through
            // saveBitmap and then the transfer. A successful crop with a null bitmap throws.
            cameraPackCrop.onCropped = { isOk: Boolean, bitmap: Bitmap? ->
              if (isOk) {
                DownloadScope(this, GalleryPathCallback(this)).downloadFiles(
                    arrayListOf(saveBitmap(bitmap ?: throw NullPointerException()))
                )
              } else {
                PopupMain(this).show(isOk, getString(R.string.later_error_text))
              }
            }
            cameraPackCrop.rootView.findViewById<CropImageView>(R.id.cameraPackCropImageView).setImageURI(uri)
            cameraPackCrop.setBaseViewVisible(true)
          }
        }
        uri.toString().contains("video") -> {
          DownloadScope(this, object : PhotoTransferCallback {
            override fun notifyResult(listPath: MutableList<PairPath>, throwable: Throwable?) {
              // The transfer error is not checked; when nothing was copied the empty path finishes
              // with the error popup.
              finishWithResult(this@CameraPackActivity, CameraFromEnum.FROM_GALLERY, CameraMediaTypeEnum.MEDIA_VIDEO, "", listPath.firstOrNull()?.path ?: "")
            }

            override fun notifyStatus(progress: Int) {}
          }).downloadFiles(arrayListOf(uri))
        }
      }
    }
    // This runs for every result, including cancelled ones and ones with other request codes.
    onCameraStateChanged()
  }

  /**
   * Writes the bitmap to mediaFileJPG and returns a file URI for it; the finally block closes the
   * stream even if compress throws.
   */
  fun saveBitmap(bitmap: Bitmap): Uri {
    val os: OutputStream?
    os = FileOutputStream(mediaFileJPG)
    try {
      bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, os)
      os.flush()
    } finally {
      os.close()
    }
    return Uri.fromFile(mediaFileJPG)
  }

  /**
   * The listener runs on the main thread once the provider future completes, or soon after if it
   * has already completed.
   */
  fun bindCamera() = cameraProviderFuture.addListener({
    val preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()
    cameraProvider = cameraProviderFuture.get()
    cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
    try {
      cameraProvider?.let {
        // Unbinding first keeps repeated onStart calls from stacking use cases on the lifecycle.
        it.unbindAll()
        videoCapture = VideoCapture.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
            .setTargetRotation(findViewById<PreviewView>(R.id.cameraPackPreviewView).display.rotation).build()
        camera = it.bindToLifecycle(this, cameraSelector!!, preview, videoCapture)
        // After each bind the torch is forced off and its icon is reset.
        toggleTorch(false)
        preview.setSurfaceProvider(findViewById<PreviewView>(R.id.cameraPackPreviewView).createSurfaceProvider())
        cameraBound = true
        onCameraStateChanged()
      } ?: let {
        cameraBound = true
        onCameraStateChanged()
      }
    } catch (exceptionFinal: Exception) {
      exceptionFinal.printStackTrace()
    }
  }, ContextCompat.getMainExecutor(this))

  // With isOpen, a torch that is off is switched on (not on the front lens) and one that is on is switched off.
  fun toggleTorch(isOpen: Boolean) {
    val camera = camera ?: return
    if (isOpen && camera.cameraInfo.torchState.value != 1) {
      if (cameraSelector?.lensFacing != CameraSelector.LENS_FACING_FRONT) {
        camera.cameraControl.enableTorch(true)
        findViewById<ImageView>(R.id.cameraPackFlashButtonIconView).setBackgroundResource(R.drawable.torch_on_icon)
      }
      return
    }
    // This is reached when isOpen is false or the torch is already on; a front-lens request with
    // isOpen returns earlier with no change.
    camera.cameraControl.enableTorch(false)
    findViewById<ImageView>(R.id.cameraPackFlashButtonIconView).setBackgroundResource(R.drawable.torch_off_icon)
  }

  override fun onScale(scaleGestureDetector: ScaleGestureDetector?): Boolean {
    try {
      camera ?: let { return true }
      val zoomState: LiveData<ZoomState> = camera!!.getCameraInfo().getZoomState()
      val currentZoomValue = zoomState.value?.zoomRatio ?: throw NullPointerException()
      // The new ratio is the current ratio scaled by the gesture; for example, 2.0 × 1.1 gives
      // 2.2. A missing zoom state throws above and is caught below.
      camera!!.cameraControl.setZoomRatio(currentZoomValue * scaleGestureDetector!!.scaleFactor)
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
    return true
  }

  /**
   * Returning true lets the detector keep delivering onScale for this gesture.
   */
  override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector?): Boolean = true

  override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector?) {}

  /**
   * Subclasses update their UI here, reading fields such as cameraBound and camera.
   */
  abstract fun onCameraStateChanged()

  companion object {
    @JvmStatic
    fun finishWithResult(activity: CameraPackActivity, cameraFromEnum: CameraFromEnum, cameraMediaTypeEnum: CameraMediaTypeEnum,
                         imageData: String, videoData: String) {
      with(Intent()) {
        // With both paths empty, the error popup is shown and the result is RESULT_CANCELED with
        // no extras. Otherwise all four extras go back with RESULT_OK, and the activity finishes
        // in both cases.
        if (videoData.isEmpty() && imageData.isEmpty()) {
          PopupMain(activity).show(false, activity.getString(R.string.later_error_text))
          activity.setResult(AppCompatActivity.RESULT_CANCELED, this)
        } else {
          putExtra("media_from", cameraFromEnum)
          putExtra("media_type", cameraMediaTypeEnum)
          putExtra("image_data", imageData)
          putExtra("video_data", videoData)
          activity.setResult(AppCompatActivity.RESULT_OK, this)
        }
        activity.finish()
      }
    }
  }
}
