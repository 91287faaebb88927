/*
 * Robolectric tests that drive the story flow end to end: the editor (TalriVoMain) starts the
 * camera screen (CameraPackMain) for a result, and the camera's answer is fed back into the
 * editor, which saves the story to shared preferences. Helpers build these activities, send them
 * synthetic single- and multi-finger touches, and advance the main looper until a condition holds.
 * The nested Gallery provider answers the gallery picker. StoryUploadService is run by invoking
 * onHandleWork through reflection, with a ResultReceiver collecting its status codes. ffmpeg and
 * ffprobe run as external processes to make input videos and inspect output. Tests share
 * AppUtils.serverUrl, AppState.authCode, Gallery.video and the preferences file, and setUp starts
 * TestBackend before each test.
 */
package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.TestBackend;
import app.config.AppUtils;
import app.main.ViewIds;
import app.state.AppState;
import com.eltenia.android.Background.Enums.CameraCropEnum;
import com.eltenia.android.Background.Enums.CameraFromEnum;
import com.eltenia.android.Background.Enums.CameraMediaTypeEnum;
import com.eltenia.android.Background.Enums.CameraOutDirectoryEnum;
import com.eltenia.android.Background.Enums.StoryStatusEnum;
import com.eltenia.android.Background.IntentService.StoryUploadService;
import com.eltenia.android.Foreground.CameraPack.CameraPackMain;
import com.eltenia.android.Foreground.TalriVo.TalriVoMain;
import server.Token;

/** The story maker: editor start, camera screen, crop overlay, processing and upload. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StoryMakerTest {

    /**
     * Copy of the backend address taken in setUp, kept so a test that points AppUtils.serverUrl
     * elsewhere can put it back.
     */
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        // The backend is started before the URL is read, so serverUrl holds the address
        // TestBackend provides.
        TestBackend.start();
        serverUrl = AppUtils.serverUrl;
        // nanoTime makes the auth code differ from test to test, so requests sealed in request()
        // carry a code no earlier test has used.
        AppState.authCode = "maker" + System.nanoTime();
    }

    /**
     * Polls the condition up to 200 times, each round advancing the main looper 50 ms and then
     * sleeping 50 ms of real time. That is at most about 10 seconds of both clocks. The real sleep
     * lets background threads (capture, file copies, the upload service) make progress, and the
     * looper step delivers whatever they post back. The final assertion fails the test if the
     * condition never held.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Advances only the simulated main-looper clock; unlike idleUntil it gives background threads
     * no real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Opens the camera screen as the story flow would: quality 100, video allowed, the given crop
     * aspect and the story output directory. The 300 ms idle lets posted setup work (camera
     * binding, layout) run before the test touches any view.
     */
    private static CameraPackMain camera(CameraCropEnum aspect) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPackMain.class)
                .putExtra("bitmap_compress", 100)
                .putExtra("video_mod", true)
                .putExtra("aspect_type", aspect)
                .putExtra("directory_type", CameraOutDirectoryEnum.STORY_DIRECTORY);
        CameraPackMain activity = Robolectric.buildActivity(CameraPackMain.class, intent).setup().get();
        idle(300);
        return activity;
    }

    /**
     * A single-finger event at (10, 10) with equal down and event times. It is recycled right
     * after dispatch, so views must not keep it.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Waits for the activity to finish, then requires RESULT_OK and returns the intent it sent
     * back; any other result code fails here.
     */
    private static Intent result(Activity activity) throws InterruptedException {
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /**
     * Only setup() is needed: the editor launches the camera for a result on its own, and the test
     * reads that pending request from the shadow.
     */
    @Test
    public void editorStartOpensTheCameraForA916Story() {
        ActivityController<TalriVoMain> editor = Robolectric.buildActivity(TalriVoMain.class).setup();
        ShadowActivity.IntentForResult started = shadowOf(editor.get()).getNextStartedActivityForResult();
        // The request code is compared literally, so the test fails if the editor and this
        // expected value ever differ.
        assertEquals(852, started.requestCode);
        assertEquals(CameraPackMain.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CameraCropEnum.CROP_ASPECT_9_16, started.intent.getSerializableExtra("aspect_type"));
    }

    /**
     * Adds a text overlay with its background left on.
     */
    private static View addText(TalriVoMain editor, int colour) {
        return addText(editor, colour, true);
    }

    /**
     * Runs the text tool: open it, optionally press the background button (which the test below
     * expects to turn the background off), pick a colour by position, type "hello" and confirm.
     * The colour is chosen by child index in the RecyclerView, so index n only matches
     * color_list[n] while every swatch up to n is laid out. The new overlay is read as the last
     * child of the overlay container.
     */
    private static View addText(TalriVoMain editor, int colour, boolean background) {
        editor.findViewById(ViewIds.talriVoTextButtonView).performClick();
        idle(500);
        if (!background) {
            editor.findViewById(ViewIds.talriVoTextContentBackgroundButtonView).performClick();
        }
        androidx.recyclerview.widget.RecyclerView colours = editor.findViewById(ViewIds.talriVoTextContentRecyclerView);
        colours.getChildAt(colour).performClick();
        ((android.widget.TextView) editor.findViewById(ViewIds.talriVoTextContentEditTextView)).setText("hello");
        editor.findViewById(ViewIds.talriVoTextContentDoneButtonView).performClick();
        idle(500);
        android.view.ViewGroup overlays = editor.findViewById(ViewIds.talriVoChildView);
        return overlays.getChildAt(overlays.getChildCount() - 1);
    }

    /**
     * Reads the fill colour from the overlay's GradientDrawable; an overlay with any other kind of
     * background fails the cast.
     */
    private static int background(View overlay) {
        return ((android.graphics.drawable.GradientDrawable) overlay.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void textOverlayKeepsItsBackgroundColourOrWithoutBackgroundTakesTheColourAsText() {
        TalriVoMain editor = Robolectric.buildActivity(TalriVoMain.class).setup().get();
        int[] colours = editor.getResources().getIntArray(com.eltenia.android.R.array.color_list);
        // Two overlays in a row check that adding the second (colour 4) leaves the first's colour
        // (2) unchanged.
        View first = addText(editor, 2);
        View second = addText(editor, 4);
        assertEquals(colours[2], background(first));
        assertEquals(colours[4], background(second));
        // With the background switched off the overlay has no drawable at all, and the chosen
        // colour goes to the text instead.
        android.widget.TextView plain = (android.widget.TextView) addText(editor, 5, false);
        assertEquals(null, plain.getBackground());
        assertEquals(colours[5], plain.getCurrentTextColor());
        assertEquals("hello", plain.getText().toString());
    }

    @Test
    public void hardwareKeysTypeIntoTheTextEditor() throws Exception {
        ActivityController<TalriVoMain> controller = photoEditor();
        // Window focus is granted so the edit field can hold focus and receive the key events.
        controller.windowFocusChanged(true);
        TalriVoMain editor = controller.get();
        editor.findViewById(ViewIds.talriVoTextButtonView).performClick();
        idle(500);
        android.widget.TextView edit = editor.findViewById(ViewIds.talriVoTextContentEditTextView);
        assertTrue(edit.hasFocus());
        // Keys go to the edit field itself, and the field is read back before Done is pressed.
        StoryWallTest.key(edit, android.view.KeyEvent.KEYCODE_H);
        StoryWallTest.key(edit, android.view.KeyEvent.KEYCODE_I);
        assertEquals("hi", edit.getText().toString());
        editor.findViewById(ViewIds.talriVoTextContentDoneButtonView).performClick();
        idle(500);
        android.view.ViewGroup overlays = editor.findViewById(ViewIds.talriVoChildView);
        assertEquals("hi", ((android.widget.TextView) overlays.getChildAt(overlays.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void cameraTapGivesAPhotoAndHoldGivesAVideo() throws Exception {
        CameraPackMain activity = camera(CameraCropEnum.CROP_ASPECT_9_16);
        View button = activity.findViewById(ViewIds.cameraPackTakeMediaButtonView);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        Intent photo = result(activity);
        assertEquals(CameraFromEnum.FROM_CAMERA_BACK, photo.getSerializableExtra("media_from"));
        assertEquals(CameraMediaTypeEnum.MEDIA_IMAGE, photo.getSerializableExtra("media_type"));
        // image_data holds a file path, and the file must decode as a bitmap.
        assertNotNull(BitmapFactory.decodeFile(photo.getStringExtra("image_data")));

        CameraPackMain second = camera(CameraCropEnum.CROP_ASPECT_9_16);
        View hold = second.findViewById(ViewIds.cameraPackTakeMediaButtonView);
        touch(hold, MotionEvent.ACTION_DOWN);
        idle(2000);
        touch(hold, MotionEvent.ACTION_UP);
        Intent video = result(second);
        assertEquals(CameraMediaTypeEnum.MEDIA_VIDEO, video.getSerializableExtra("media_type"));
        assertTrue(new File(video.getStringExtra("video_data")).length() > 0);
    }

    @Test
    public void tooShortHoldStopsTheRecordingAndKeepsTheScreenUsable() throws Exception {
        CameraPackMain activity = camera(CameraCropEnum.CROP_ASPECT_9_16);
        View button = activity.findViewById(ViewIds.cameraPackTakeMediaButtonView);
        touch(button, MotionEvent.ACTION_DOWN);
        idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.cameraPackVideoRecordBaseView).getVisibility());
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, activity.findViewById(ViewIds.cameraPackVideoRecordBaseView).getVisibility());
        assertNotNull(ShadowToast.getLatestToast());
        // The next tap is sent only after busy clears, so no earlier capture is still running when
        // it arrives.
        idleUntil(() -> !activity.busy);
        assertFalse(activity.isFinishing());

        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(CameraMediaTypeEnum.MEDIA_IMAGE, result(activity).getSerializableExtra("media_type"));
    }

    @Test
    public void cropCancelKeepsTheCameraAndDoneGivesTheSquareJpeg() throws Exception {
        CameraPackMain activity = camera(CameraCropEnum.CROP_ASPECT_SQUARE);
        View button = activity.findViewById(ViewIds.cameraPackTakeMediaButtonView);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        // Idling 100 ms lets the crop overlay appear after the capture.
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.cameraPackCropBaseView).getVisibility());
        activity.findViewById(ViewIds.cameraPackCropCancelButtonView).performClick();
        assertEquals(View.GONE, activity.findViewById(ViewIds.cameraPackCropBaseView).getVisibility());
        assertFalse(activity.isFinishing());

        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        idle(100);
        activity.findViewById(ViewIds.cameraPackCropDoneButtonView).performClick();
        Bitmap cropped = BitmapFactory.decodeFile(result(activity).getStringExtra("image_data"));
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    /**
     * Presses the gallery button, checks that a pick intent was started, and answers it with the
     * given URI as if the user had chosen it.
     */
    private static CameraPackMain pick(android.net.Uri uri) {
        CameraPackMain activity = camera(CameraCropEnum.CROP_ASPECT_9_16);
        activity.findViewById(ViewIds.cameraPackGalleryButtonView).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return activity;
    }

    /**
     * Like result(), but also requires the media to be marked as coming from the gallery.
     */
    private static Intent galleryResult(Activity activity) throws InterruptedException {
        Intent result = result(activity);
        assertEquals(CameraFromEnum.FROM_GALLERY, result.getSerializableExtra("media_from"));
        return result;
    }

    /** The phone's gallery: serves one video (none when video is null). */
    public static final class Gallery extends android.content.ContentProvider {
        /**
         * Static so the test can set it before the provider instance exists. Null makes openFile
         * fail, which is how the unreadable-file case is produced.
         */
        static File video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every URI is reported as MP4 video, whatever its path.
            return "video/mp4";
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row naming the file, so a caller asking for the display name gets "clip.mp4" no
            // matter which URI it passes.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {android.provider.OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"clip.mp4"});
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // Without a file set there is nothing to open, and the FileNotFoundException reaches
            // the caller as an unreadable pick.
            if (video == null) {
                throw new java.io.FileNotFoundException(uri.toString());
            }
            return android.os.ParcelFileDescriptor.open(video, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Writes are not supported. insert, delete and update change nothing and report null
            // or zero.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryVideoIsCopiedIntoTheAppFilesAndAnUnreadableOneCancels() throws Exception {
        // The URI's authority "media" is the name the provider is registered under on the next
        // line, so resolving this URI reaches Gallery.
        android.net.Uri uri = android.net.Uri.parse("content://media/external/video/media/7");
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.video = video("video.mp4", "1");
        Intent video = galleryResult(pick(uri));
        assertEquals(CameraMediaTypeEnum.MEDIA_VIDEO, video.getSerializableExtra("media_type"));
        File copy = new File(video.getStringExtra("video_data"));
        // The copy must sit under the app's cache directory and match the source byte for byte,
        // not just refer back to the gallery URI.
        assertTrue(copy.getPath().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(Gallery.video.toPath()),
                java.nio.file.Files.readAllBytes(copy.toPath())));

        // Clearing the file makes the same pick fail to open, and the screen must then finish as
        // cancelled instead of RESULT_OK.
        Gallery.video = null;
        CameraPackMain unreadable = pick(uri);
        idleUntil(unreadable::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unreadable).getResultCode());
    }

    @Test
    public void galleryImageIsTurnedAndCroppedTo916() throws Exception {
        // A 320x180 landscape JPEG. Turned once by the rotation button it becomes 180x320. Since
        // 180/320 = 9/16, the 9:16 crop then keeps the whole turned image, which is why the
        // expected size is exactly 180 wide and 320 high.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "image.jpg");
        try (OutputStream out = new java.io.FileOutputStream(image)) {
            Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A file URI is resolved without the Gallery provider.
        CameraPackMain activity = pick(android.net.Uri.fromFile(image));
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.cameraPackCropBaseView).getVisibility());
        activity.findViewById(ViewIds.cameraPackCropRotationButtonView).performClick();
        activity.findViewById(ViewIds.cameraPackCropDoneButtonView).performClick();
        Intent photo = galleryResult(activity);
        assertEquals(CameraMediaTypeEnum.MEDIA_IMAGE, photo.getSerializableExtra("media_type"));
        Bitmap cropped = BitmapFactory.decodeFile(photo.getStringExtra("image_data"));
        assertEquals(180, cropped.getWidth());
        assertEquals(320, cropped.getHeight());
    }

    /**
     * Builds one MotionEvent with a pointer for each (x, y) pair, with pointer ids 0, 1, … in
     * order. An odd trailing value is ignored because count uses integer division. The remaining
     * arguments leave meta state, buttons, device, edge flags, source and flags at zero and both
     * precisions at 1.
     */
    private static MotionEvent pointers(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * Dispatches the events in order to one view and recycles each after use, so the events built
     * for a gesture cannot be sent twice.
     */
    private static void gesture(View view, MotionEvent... events) {
        for (MotionEvent event : events) {
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * A second finger going down: ACTION_POINTER_DOWN with pointer index 1 packed into the index
     * bits (5 | 1 << 8 = 261).
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void cameraTorchPinchZoomAndSwitchToTheFrontLens() throws Exception {
        CameraPackMain activity = camera(CameraCropEnum.CROP_ASPECT_9_16);
        activity.findViewById(ViewIds.cameraPackFlashButtonView).performClick();
        // The torch state is read from the camera the activity exposes; 1 is the value expected
        // once flash has been pressed on the back lens.
        assertEquals(1, (int) activity.getCamera().getCameraInfo().getTorchState().getValue());

        // Fingers start 300 px apart (x 100 and 400), then move to 400 apart and finally 800
        // apart. The spread grows by 800 / 300 ≈ 2.67, comfortably over the 1.5 zoom ratio
        // required.
        gesture(activity.findViewById(ViewIds.cameraPackPreviewView),
                pointers(MotionEvent.ACTION_DOWN, 100, 300),
                pointers(SECOND_DOWN, 100, 300, 400, 300),
                pointers(MotionEvent.ACTION_MOVE, 50, 300, 450, 300),
                pointers(MotionEvent.ACTION_MOVE, 0, 300, 800, 300));
        assertTrue(activity.getCamera().getCameraInfo().getZoomState().getValue().getZoomRatio() > 1.5f);

        activity.findViewById(ViewIds.cameraPackCamChangeButtonView).performClick();
        // Idling 300 ms lets the lens switch and rebinding complete before flash is pressed again.
        idle(300);
        activity.findViewById(ViewIds.cameraPackFlashButtonView).performClick();
        assertEquals(0, (int) activity.getCamera().getCameraInfo().getTorchState().getValue());
        View button = activity.findViewById(ViewIds.cameraPackTakeMediaButtonView);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(CameraFromEnum.FROM_CAMERA_FRONT, result(activity).getSerializableExtra("media_from"));
    }

    /** The editor as the program opens it, given what the camera screen sent back. */
    private static ActivityController<TalriVoMain> editor(Intent media) {
        // The editor is started normally and then given the supplied media as the camera's answer.
        // The camera screen never runs, so tests can inject any media intent.
        ActivityController<TalriVoMain> controller = Robolectric.buildActivity(TalriVoMain.class).setup();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, media);
        idle(100);
        return controller;
    }

    private static ActivityController<TalriVoMain> photoEditor() throws Exception {
        // Here the real camera screen is run with the exact intent the editor sent, so its extras
        // (aspect, directory) are the editor's own. A tap produces the photo, which is then handed
        // back to the editor.
        ActivityController<TalriVoMain> controller = Robolectric.buildActivity(TalriVoMain.class).setup();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        CameraPackMain camera = Robolectric.buildActivity(CameraPackMain.class, request.intent).setup().get();
        idle(300);
        View button = camera.findViewById(ViewIds.cameraPackTakeMediaButtonView);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        Intent photo = result(camera);
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, photo);
        // Idling 100 ms lets the editor load the returned photo before the caller inspects it.
        idle(100);
        return controller;
    }

    private static android.content.SharedPreferences prefs() {
        // The preferences file the editor writes the saved story into.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.eltenia.android", android.content.Context.MODE_PRIVATE);
    }

    @Test
    public void imageStoryIsSavedAsAScreenshotOfTheEditor() throws Exception {
        TalriVoMain editor = photoEditor().get();
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.talriVoImageView).getVisibility());
        editor.findViewById(ViewIds.talriVoSaveButtonView).performClick();
        // Saving an image story works in the background, so the test waits for the editor to
        // finish instead of checking right after the click.
        idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // For this camera photo the saved entry is expected to show status set, source 1, type 0,
        // a decodable image path and an empty video path.
        assertTrue(prefs().getBoolean("preferences.story_status", false));
        assertEquals(1, prefs().getInt("preferences.story_from", -1));
        assertEquals(0, prefs().getInt("preferences.story_type", -1));
        assertNotNull(BitmapFactory.decodeFile(prefs().getString("preferences.story_image_url", "")));
        assertEquals("", prefs().getString("preferences.story_video_url", null));
    }

    @Test
    public void leavingTheEditorWithoutSavingDeletesTheStoryFiles() throws Exception {
        ActivityController<TalriVoMain> controller = photoEditor();
        File story = AppUtils.INSTANCE.getStoryDirectory(controller.get());
        assertTrue(story.list().length > 0);
        controller.pause().stop();
        assertFalse(story.exists());
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void brushDrawsWithTheChosenWidthAndColourAndUndoTakesTheStrokeBack() throws Exception {
        // Width 40 and swatch 3 are chosen first, then one stroke runs from the centre of the
        // drawing area 60 px right and 60 px down.
        TalriVoMain editor = photoEditor().get();
        int[] colours = editor.getResources().getIntArray(com.eltenia.android.R.array.color_list);
        editor.findViewById(ViewIds.talriVoBrushButtonView).performClick();
        idle(500);
        ((android.widget.SeekBar) editor.findViewById(ViewIds.talriVoBrushContentSeekbarView)).setProgress(40);
        ((android.view.ViewGroup) editor.findViewById(ViewIds.talriVoBrushContentRecyclerView)).getChildAt(3).performClick();
        View base = editor.findViewById(ViewIds.talriVoBrushContentBaseView);
        float x = base.getWidth() / 2f, y = base.getHeight() / 2f;
        gesture(base,
                pointers(MotionEvent.ACTION_DOWN, x, y),
                pointers(MotionEvent.ACTION_MOVE, x + 60, y + 60),
                pointers(MotionEvent.ACTION_UP, x + 60, y + 60));
        // paths is read again after undo without being fetched anew, so the last assertion expects
        // getPaths to return the list the brush view itself changes.
        List<com.eltenia.android.Background.Models.ModelFingerPath> paths =
                ((com.eltenia.android.Libs.TalriVoBrushView) editor.findViewById(ViewIds.talriVoBrushView)).getPaths();
        assertEquals(1, paths.size());
        assertEquals(40, paths.get(0).getStrokeWidth());
        assertEquals(colours[3], paths.get(0).getColor());
        editor.findViewById(ViewIds.talriVoBrushContentUndoButtonView).performClick();
        assertEquals(0, paths.size());
    }

    /**
     * Opens the sticker tool, picks the first emoji and returns the newest overlay (the last child
     * of the overlay container).
     */
    private static View addSticker(TalriVoMain editor) {
        editor.findViewById(ViewIds.talriVoStickerButtonView).performClick();
        idle(500);
        ((android.view.ViewGroup) editor.findViewById(ViewIds.talriVoEmojiContentRecyclerView)).getChildAt(0).performClick();
        idle(500);
        android.view.ViewGroup overlays = editor.findViewById(ViewIds.talriVoChildView);
        return overlays.getChildAt(overlays.getChildCount() - 1);
    }

    @Test
    public void stickerIsPinchedTurnedAndDroppedIntoTheDeleteZone() throws Exception {
        TalriVoMain editor = photoEditor().get();
        // emoji_list holds code points, and Character.toChars turns the first one into the text
        // the sticker must show.
        int first = editor.getResources().getIntArray(com.eltenia.android.R.array.emoji_list)[0];
        View sticker = addSticker(editor);
        assertEquals(new String(Character.toChars(first)), ((android.widget.TextView) sticker).getText().toString());

        // Fingers start 50 px apart along x, at (10,10) and (60,10). The second moves to (10,110),
        // so they end 100 px apart along y. The distance doubles (scale 2) and the line between
        // them turns by 90 degrees.
        gesture(sticker,
                pointers(MotionEvent.ACTION_DOWN, 10, 10),
                pointers(SECOND_DOWN, 10, 10, 60, 10),
                pointers(MotionEvent.ACTION_MOVE, 10, 10, 10, 110));
        assertEquals(2f, sticker.getScaleX(), 0.01f);
        // Rotation is brought into 0..360 before comparing, so -270 or 450 also count as 90.
        assertEquals(90f, (sticker.getRotation() % 360 + 360) % 360, 0.01f);
        gesture(sticker, pointers(MotionEvent.ACTION_UP, 10, 110));

        android.util.DisplayMetrics screen = editor.getResources().getDisplayMetrics();
        // Dragging to horizontal centre, 5 px above the bottom of the screen, must show the delete
        // zone. Releasing there must remove the sticker from both the view tree and the editor's
        // overlay count.
        gesture(sticker,
                pointers(MotionEvent.ACTION_DOWN, 10, 10),
                pointers(MotionEvent.ACTION_MOVE, screen.widthPixels / 2f, screen.heightPixels - 5));
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.talriVoDeleteView).getVisibility());
        gesture(sticker, pointers(MotionEvent.ACTION_UP, screen.widthPixels / 2f, screen.heightPixels - 5));
        assertEquals(0, ((android.view.ViewGroup) editor.findViewById(ViewIds.talriVoChildView)).getChildCount());
        assertEquals(0, editor.getOverlayCount());
    }

    @Test
    public void videoStoryIsSavedAloneOrWithItsStickersAsAPngOverlay() throws Exception {
        File video = video("camera.mp4", "1");
        Intent media = new Intent().putExtra("media_from", CameraFromEnum.FROM_CAMERA_BACK)
                .putExtra("media_type", CameraMediaTypeEnum.MEDIA_VIDEO).putExtra("image_data", "")
                .putExtra("video_data", video.getPath());
        TalriVoMain plain = editor(media).get();
        plain.findViewById(ViewIds.talriVoSaveButtonView).performClick();
        assertTrue(plain.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(plain).getResultCode());
        assertEquals("", prefs().getString("preferences.story_image_url", null));
        assertEquals(video.getPath(), prefs().getString("preferences.story_video_url", ""));

        TalriVoMain editor = editor(media).get();
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.talriVoVideoView).getVisibility());
        addSticker(editor);
        editor.findViewById(ViewIds.talriVoSaveButtonView).performClick();
        idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(1, prefs().getInt("preferences.story_type", -1));
        assertEquals(video.getPath(), prefs().getString("preferences.story_video_url", ""));
        String overlay = prefs().getString("preferences.story_image_url", "");
        assertTrue(overlay.endsWith(".png"));
        assertNotNull(BitmapFactory.decodeFile(overlay));
    }

    @Test
    public void landscapeGalleryVideoIsTurnedBeforeItPlays() throws Exception {
        // The clip file itself is 64x64. The landscape shape comes from the 64x36 frame registered
        // for its URI at time 1, which is what a metadata retriever gets when the editor reads the
        // clip in this test.
        File video = video("landscape.mp4", "1");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(),
                android.net.Uri.fromFile(video), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        TalriVoMain editor = editor(new Intent().putExtra("media_from", CameraFromEnum.FROM_GALLERY)
                .putExtra("media_type", CameraMediaTypeEnum.MEDIA_VIDEO).putExtra("image_data", "")
                .putExtra("video_data", video.getPath())).get();
        // The editor shows a loader while it works on the clip. Once the loader is gone, videoData
        // must point to a new file whose first track header carries a 90-degree rotation matrix.
        idleUntil(() -> editor.findViewById(ViewIds.talriVoBaseLoaderView).getVisibility() != View.VISIBLE);
        assertFalse(video.getPath().equals(editor.videoData));
        com.coremedia.iso.IsoFile turned = new com.coremedia.iso.IsoFile(editor.videoData);
        assertEquals(com.googlecode.mp4parser.util.Matrix.ROTATE_90, turned.getMovieBox()
                .getBoxes(com.coremedia.iso.boxes.TrackBox.class).get(0).getTrackHeaderBox().getMatrix());
    }

    /**
     * Collects every status the upload service sends. A null handler makes results arrive directly
     * on the sending thread. The copy-on-write lists let the service add entries while idleUntil
     * reads them on the test thread. Each step is "code", or "code:process" when the bundle
     * carries a process value.
     */
    private static final class Statuses extends ResultReceiver {
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        final List<String> steps = new CopyOnWriteArrayList<>();

        Statuses() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
            steps.add(resultCode + (resultData.containsKey("process") ? ":" + resultData.getInt("process") : ""));
        }
    }

    private HttpURLConnection request(String path) throws Exception {
        // The auth code is wrapped in JSON, sealed with Token.seal and URL-encoded as the token
        // form field. Output is enabled so the request is sent as a POST.
        String json = "{\"auth_code\":\"" + AppState.authCode + "\"}";
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        c.setDoOutput(true);
        // The body is written and the stream closed here. The caller reads the response, which
        // sends the request.
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(Token.seal(json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private int post(String path) throws Exception {
        return request(path).getResponseCode();
    }

    /**
     * Runs one upload the way the service would receive it. onHandleWork is invoked directly
     * through reflection, on the test thread. Source is always 1, and the type, image path and
     * video path are given. The call then waits for either end status, so a failing upload returns
     * too and the caller decides what to assert.
     */
    private Statuses upload(byte type, String image, String video) throws Exception {
        StoryUploadService service = Robolectric.buildService(StoryUploadService.class).create().get();
        Statuses statuses = new Statuses();
        Intent intent = new Intent().putExtra("receiver", statuses).putExtra("media_from", (byte) 1)
                .putExtra("media_type", type).putExtra("media_image_path", image).putExtra("media_video_path", video);
        java.lang.reflect.Method work = StoryUploadService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent);
        int end = StoryStatusEnum.STORY_SUCCESSFULL_END.getCode();
        int fail = StoryStatusEnum.STORY_FAIL_END.getCode();
        idleUntil(() -> statuses.codes.contains(end) || statuses.codes.contains(fail));
        return statuses;
    }

    @Test
    public void videoStoryIsProcessedAndUploaded() throws Exception {
        // Signing in through AppMain/getData returns the user id, needed later to locate this
        // user's story GIF.
        HttpURLConnection signIn = request("AppMain/getData");
        int id = new org.json.JSONObject(new String(signIn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("id");
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "in.mp4");
        // Makes a one-second 180x320 grey clip at 30 fps with a silent mono 44.1 kHz track. H.264
        // with yuv420p and AAC is used, and -shortest ends the file with the shorter stream.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=gray:s=180x320:r=30:d=1", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video.getPath())
                .redirectErrorStream(true).start();
        // Output is drained before waitFor so a full pipe cannot stall ffmpeg, and exit code 0 is
        // required.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());

        Statuses statuses = upload((byte) 1, "", video.getPath());
        int calculating = StoryStatusEnum.STORY_CALCULATING.getCode();
        // The first five steps must come in this fixed order: creating, calculation at 15, 30 and
        // 45, then upload start.
        assertEquals(List.of(StoryStatusEnum.STORY_CREATING.getCode() + "", calculating + ":15", calculating + ":30",
                calculating + ":45", StoryStatusEnum.STORY_UPLOAD_START.getCode() + ""), statuses.steps.subList(0, 5));
        int processing = StoryStatusEnum.STORY_UPLOAD_PROCESSING.getCode();
        // Every upload-progress step must stay between 45 and 145. The step text is passed as the
        // message so a failing value shows up in the report.
        for (String step : statuses.steps) {
            if (step.startsWith(processing + ":")) {
                int process = Integer.parseInt(step.substring(step.indexOf(':') + 1));
                assertTrue(step, process >= 45 && process <= 145);
            }
        }
        assertTrue(statuses.codes.contains(StoryStatusEnum.STORY_SUCCESSFULL_END.getCode()));
        // The own-story panel asks for a video story's GIF.
        assertEquals(1, app.state.AppState.storyType);
        HttpURLConnection gif = (HttpURLConnection) new URL(serverUrl + "AppImage/getGifFromStory/"
                + AppUtils.INSTANCE.getMd5(String.valueOf(id))).openConnection();
        // The first four bytes must be "GIF8", the signature both GIF87a and GIF89a files begin
        // with.
        assertEquals("GIF8", new String(gif.getInputStream().readNBytes(4), StandardCharsets.US_ASCII));
        // The story is deleted at the end, and that request must answer 200.
        assertEquals(200, post("AppStoryWall/setDeleteStory"));
    }

    /**
     * Makes a 64x64 black clip at 10 fps with its left half (x 0 to 31) filled white, lasting the
     * given number of seconds. The fixed left/right split is what the mirror check reads.
     */
    private static File video(String name, String seconds) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ffmpeg("-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=black:s=64x64:r=10:d=" + seconds + ",drawbox=x=0:y=0:w=32:h=64:color=white:t=fill",
                "-t", seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", video.getPath());
        return video;
    }

    /**
     * Runs ffmpeg with the given arguments and returns everything it wrote to standard output.
     * Output is read fully before waiting, and a non-zero exit fails the test.
     */
    private static byte[] ffmpeg(String... args) throws Exception {
        List<String> cmd = new java.util.ArrayList<>(List.of("ffmpeg"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return out;
    }

    /**
     * Runs the service on a video with the given source byte and stops waiting once upload starts
     * or the run fails. It then returns the processed file: among files named "1_…mp4" in the
     * process directory, the one that sorts last by name. With no match the index becomes -1 and
     * the lookup throws.
     */
    private static File processed(byte from, File video) throws Exception {
        StoryUploadService service = Robolectric.buildService(StoryUploadService.class).create().get();
        Statuses statuses = new Statuses();
        Intent intent = new Intent().putExtra("receiver", statuses).putExtra("media_from", from)
                .putExtra("media_type", (byte) 1).putExtra("media_image_path", "").putExtra("media_video_path", video.getPath());
        java.lang.reflect.Method work = StoryUploadService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent);
        int upload = StoryStatusEnum.STORY_UPLOAD_START.getCode();
        int fail = StoryStatusEnum.STORY_FAIL_END.getCode();
        idleUntil(() -> statuses.codes.contains(upload) || statuses.codes.contains(fail));
        File[] first = AppUtils.INSTANCE.getStoryProcessDirectory(RuntimeEnvironment.getApplication())
                .listFiles((dir, name) -> name.startsWith("1_") && name.endsWith(".mp4"));
        java.util.Arrays.sort(first);
        return first[first.length - 1];
    }

    @Test
    public void frontCameraVideoIsMirroredAndGalleryVideoCutTo15Seconds() throws Exception {
        // The first processed frame is scaled to 2x1 grey pixels, one for each half of the
        // picture. The source is white on the left and black on the right, so a mirrored result
        // has a dark left pixel (under 64) and a bright right pixel (over 192).
        byte[] row = ffmpeg("-loglevel", "error", "-i", processed((byte) 0, video("front.mp4", "1")).getPath(),
                "-vframes", "1", "-vf", "scale=2:1", "-f", "rawvideo", "-pix_fmt", "gray", "-");
        assertTrue((row[0] & 0xff) < 64 && (row[1] & 0xff) > 192);

        // A 17-second gallery clip must come out at 15 seconds, within 0.2.
        String seconds = new String(ffmpegProbe(processed((byte) 2, video("gallery.mp4", "17")))).trim();
        assertEquals(15.0, Double.parseDouble(seconds), 0.2);
    }

    /**
     * Asks ffprobe for the container duration only, printed as a bare number with no key or
     * section wrapper, so the caller can parse it directly.
     */
    private static byte[] ffmpegProbe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return out;
    }

    @Test
    public void uploadWithoutAnAnswerEndsInFailure() throws Exception {
        // A small 90x160 JPEG serves as the image story.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "story.jpg");
        try (OutputStream out = new java.io.FileOutputStream(image)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The static server URL is redirected to port 1 on the loopback address for this upload,
        // so the request gets no answer. The finally block restores it, because later tests read
        // the same static field.
        AppUtils.serverUrl = "http://127.0.0.1:1/";
        try {
            Statuses statuses = upload((byte) 0, image.getPath(), "");
            assertTrue(statuses.codes.contains(StoryStatusEnum.STORY_FAIL_END.getCode()));
        } finally {
            AppUtils.serverUrl = serverUrl;
        }
    }
}
