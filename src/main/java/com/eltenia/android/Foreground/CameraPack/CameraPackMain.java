/*
 * Camera screen built on CameraPackActivity. The take-media button captures a photo on tap and
 * records video while held, and three cards switch the lens, open the gallery picker and toggle
 * the torch. A shared busy flag blocks a new action while one is running: each action sets it, and
 * in this file only onCameraStateChanged and the end of a photo tap clear it. A photo either goes
 * as a saved bitmap URI to DownloadScope or to BitmapCropTask for cropping, depending on
 * aspectType. Views are fetched through getCachedView, which keeps each found view in a map.
 */
package com.eltenia.android.Foreground.CameraPack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;

import com.iammert.library.cameravideobuttonlib.CameraVideoButton;
import com.eltenia.android.Background.Enums.CameraCropEnum;
import com.eltenia.android.Background.Enums.CameraFromEnum;
import com.eltenia.android.Libs.PopupMain;
import com.eltenia.android.R;

import app.main.ViewIds;
import app.config.AppUtils;
import app.camera.crop.BitmapCropTask;
import app.camera.crop.CameraPackActivity;
import app.camera.crop.CapturedImageCallback;
import app.camera.crop.VideoSaveCallback;

import java.util.ArrayList;
import java.util.HashMap;

import zalvedex.download.file.DownloadScope;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * CameraPackMain
 */
public final class CameraPackMain extends CameraPackActivity implements View.OnClickListener {

    /**
     * Release the busy flag
     */
    @Override
    public void onCameraStateChanged() {
        // A lens switch sets busy and depends on this callback to clear it, so no further switch,
        // gallery pick or photo runs until the camera reports a state change.
        busy = false;
    }

    /**
     * Operations when clicked on some button
     * @param v: (View)
     */
    @Override
    public void onClick(View v) {

        // A null view gives a null id, so none of the branches run.
        final Integer clickedId = (v != null) ? v.getId() : null;
        if (clickedId != null && clickedId == R.id.cameraPackCamChangeButtonView) {

            if (!busy) {

                busy = true;
                // Clearing cameraBound makes the capture handlers refuse photos and recordings
                // until the camera is bound again.
                cameraBound = false;

                Integer lensFacing = null;
                if (cameraSelector != null) {
                    lensFacing = cameraSelector.getLensFacing();
                }
                // Front flips to back, and anything else flips to front, including a null
                // selector: with no selector yet, the new facing is LENS_FACING_FRONT.
                this.lensFacing = ((lensFacing != null && lensFacing == CameraSelector.LENS_FACING_FRONT) ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT);

                this.bindCamera();
            }
        }
        else if (clickedId != null && clickedId == R.id.cameraPackGalleryButtonView) {

            if (!busy) {

                // busy is set before the picker opens and is not cleared here, so further actions
                // wait for it to be cleared.
                busy = true;

                final Intent intent = new Intent(Intent.ACTION_PICK);
                String contentType;
                if (this.videoMode) {
                    // Video is offered in the picker only when videoMode and ffmpegLoaded are
                    // both true. Otherwise only images are offered.
                    contentType = (AppUtils.ffmpegLoaded ? "image/* video/*" : "image/*");
                }
                else {
                    contentType = "image/*";
                }
                intent.setType(contentType);
                // The picker result comes back to the activity tagged with this.requestCode.
                this.startActivityForResult(intent, this.requestCode);
            }
        }
        else if (clickedId != null && clickedId == R.id.cameraPackFlashButtonView) {
            toggleTorch(true);
        }
    }

    /**
     * Operations when view is loaded
     * @param savedInstanceState: (Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Video recording on the button follows videoMode, photo taking is always enabled, and
        // recordings are capped by videoDuration (15000).
        super.onCreate(savedInstanceState);

        ((CameraVideoButton) getCachedView(ViewIds.cameraPackTakeMediaButtonView)).enableVideoRecording = videoMode;
        ((CameraVideoButton) getCachedView(ViewIds.cameraPackTakeMediaButtonView)).enablePhotoTaking = true;
        ((CameraVideoButton) getCachedView(ViewIds.cameraPackTakeMediaButtonView)).setVideoDuration(videoDuration);
        ((CameraVideoButton) getCachedView(ViewIds.cameraPackTakeMediaButtonView)).setActionListener(new CameraVideoButton.ActionListener() {

            // Takes a photo only when the camera is bound and no other action is running.
            public void onSingleTap() {

                if (cameraBound && !busy) {

                    busy = true;

                    final PreviewView previewView = (PreviewView) getCachedView(ViewIds.cameraPackPreviewView);
                    // The photo is the preview's current frame, so it shows what the preview
                    // showed.
                    final Bitmap bitmap_full = previewView.getBitmap();
                    // PreviewView.getBitmap returns null when no frame is available, and in that
                    // case this throws a NullPointerException.
                    if (bitmap_full == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    // The lens in use is passed along so later steps know which camera took the
                    // photo.
                    final CameraFromEnum cameraFrom = (lensFacing == CameraSelector.LENS_FACING_FRONT ? CameraFromEnum.FROM_CAMERA_FRONT : CameraFromEnum.FROM_CAMERA_BACK);
                    // With no crop or the 9:16 aspect, the full bitmap is saved and its URI is
                    // sent as a one-item list to DownloadScope, which reports to
                    // CapturedImageCallback; any other aspect type goes to BitmapCropTask on the
                    // UI thread.
                    if (aspectType == CameraCropEnum.CROP_NONE || aspectType == CameraCropEnum.CROP_ASPECT_9_16) {

                        final CapturedImageCallback capturedImageCallback = new CapturedImageCallback(CameraPackMain.this, cameraFrom);

                        final DownloadScope downloadScope = new DownloadScope(CameraPackMain.this, capturedImageCallback);
                        ArrayList uriList = CollectionsKt.arrayListOf(new Uri[] { saveBitmap(bitmap_full) });
                        downloadScope.downloadFiles(uriList);
                    }
                    else {

                        runOnUiThread(new BitmapCropTask(CameraPackMain.this, bitmap_full, cameraFrom));
                    }

                    // busy is cleared at the end of this handler, whichever path ran.
                    busy = false;
                }
            }

            // Starts a recording only when the camera is bound and no other action is running,
            // then shows the timer panel.
            public void onStartRecord() {

                if (cameraBound && !busy) {

                    busy = true;

                    if (videoCapture != null) {

                        videoCapture.startRecording(videoFile, cameraExecutor, new VideoSaveCallback(CameraPackMain.this));
                    }

                    final LinearLayout cameraPackVideoRecordBaseView = (LinearLayout) getCachedView(ViewIds.cameraPackVideoRecordBaseView);
                    cameraPackVideoRecordBaseView.setVisibility(View.VISIBLE);

                    final Chronometer cameraPackVideoRecordChronometerView = (Chronometer) getCachedView(ViewIds.cameraPackVideoRecordChronometerView);
                    // Setting the base to the current elapsedRealtime makes the chronometer count
                    // from zero.
                    cameraPackVideoRecordChronometerView.setBase(SystemClock.elapsedRealtime());
                    cameraPackVideoRecordChronometerView.start();
                }
            }

            // Stops the recording, stops the chronometer and hides its panel; unlike the start, it
            // does not check cameraBound or busy.
            public void onEndRecord() {

                if (videoCapture != null) {
                    videoCapture.stopRecording();
                }

                final Chronometer cameraPackVideoRecordChronometerView = (Chronometer) getCachedView(ViewIds.cameraPackVideoRecordChronometerView);
                cameraPackVideoRecordChronometerView.stop();

                final LinearLayout cameraPackVideoRecordBaseView = (LinearLayout) getCachedView(ViewIds.cameraPackVideoRecordBaseView);
                cameraPackVideoRecordBaseView.setVisibility(View.GONE);
            }

            public void onDurationTooShortError() {

                // The short video is dropped: the recording, the chronometer and its panel stop.
                discardVideo = true;
                onEndRecord();
                PopupMain.Companion.get(CameraPackMain.this).show(false, getString(R.string.video_short_text));
            }
        });

        ((CardView) getCachedView(ViewIds.cameraPackCamChangeButtonView)).setOnClickListener(this);
        ((CardView) getCachedView(ViewIds.cameraPackGalleryButtonView)).setOnClickListener(this);
        ((CardView) getCachedView(ViewIds.cameraPackFlashButtonView)).setOnClickListener(this);
    }

    /**
     * service busy?
     */
    public boolean busy = false;

    /**
     * video recording time
     */
    public final int videoDuration = 15000;

    /**
     * Get view
     * @param i: (Integer)
     * @return
     */
    public HashMap viewCache;

    /**
     * Creates the map on first use and calls findViewById at most once for each id that resolves
     * to a view. A null result is stored too, but because get then returns null, the lookup is
     * repeated on the next call.
     */
    public View getCachedView(int i) {

            if (viewCache == null) {
                viewCache = new HashMap();
            }

            View view = (View) viewCache.get(i);

            if (view == null) {
                view = findViewById(i);
                viewCache.put(i, view);
            }

            return view;
    }
}
