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
public class StoryMakerTest {

    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        serverUrl = AppUtils.serverUrl;
        AppState.authCode = "maker" + System.nanoTime();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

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

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Intent result(Activity activity) throws InterruptedException {
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void editorStartOpensTheCameraForA916Story() {
        ActivityController<TalriVoMain> editor = Robolectric.buildActivity(TalriVoMain.class).setup();
        ShadowActivity.IntentForResult started = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals(852, started.requestCode);
        assertEquals(CameraPackMain.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CameraCropEnum.CROP_ASPECT_9_16, started.intent.getSerializableExtra("aspect_type"));
    }

    private static View addText(TalriVoMain editor, int colour) {
        editor.findViewById(ViewIds.talriVoTextButtonView).performClick();
        idle(500);
        androidx.recyclerview.widget.RecyclerView colours = editor.findViewById(ViewIds.talriVoTextContentRecyclerView);
        colours.getChildAt(colour).performClick();
        ((android.widget.TextView) editor.findViewById(ViewIds.talriVoTextContentEditTextView)).setText("hello");
        editor.findViewById(ViewIds.talriVoTextContentDoneButtonView).performClick();
        idle(500);
        android.view.ViewGroup overlays = editor.findViewById(ViewIds.talriVoChildView);
        return overlays.getChildAt(overlays.getChildCount() - 1);
    }

    private static int background(View overlay) {
        return ((android.graphics.drawable.GradientDrawable) overlay.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void eachTextOverlayKeepsTheBackgroundColourChosenForIt() {
        TalriVoMain editor = Robolectric.buildActivity(TalriVoMain.class).setup().get();
        int[] colours = editor.getResources().getIntArray(com.eltenia.android.R.array.color_list);
        View first = addText(editor, 2);
        View second = addText(editor, 4);
        assertEquals(colours[2], background(first));
        assertEquals(colours[4], background(second));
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
        idleUntil(() -> !activity.busy);
        assertFalse(activity.isFinishing());

        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(CameraMediaTypeEnum.MEDIA_IMAGE, result(activity).getSerializableExtra("media_type"));
    }

    @Test
    public void cropDoneGivesTheSquareJpeg() throws Exception {
        CameraPackMain activity = camera(CameraCropEnum.CROP_ASPECT_SQUARE);
        View button = activity.findViewById(ViewIds.cameraPackTakeMediaButtonView);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.cameraPackCropBaseView).getVisibility());
        activity.findViewById(ViewIds.cameraPackCropDoneButtonView).performClick();
        Bitmap cropped = BitmapFactory.decodeFile(result(activity).getStringExtra("image_data"));
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    private static Intent pick(File file) throws Exception {
        CameraPackMain activity = camera(CameraCropEnum.CROP_ASPECT_9_16);
        activity.findViewById(ViewIds.cameraPackGalleryButtonView).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        Intent result = result(activity);
        assertEquals(CameraFromEnum.FROM_GALLERY, result.getSerializableExtra("media_from"));
        return result;
    }

    @Test
    public void galleryVideoComesBackAsAGalleryResult() throws Exception {
        Intent video = pick(video("video.mp4", "1"));
        assertEquals(CameraMediaTypeEnum.MEDIA_VIDEO, video.getSerializableExtra("media_type"));
        assertTrue(new File(video.getStringExtra("video_data")).length() > 0);
    }

    private static final class Statuses extends ResultReceiver {
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        Statuses() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
        }
    }

    private int post(String path) throws Exception {
        String json = "{\"auth_code\":\"" + AppState.authCode + "\"}";
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(Token.seal(json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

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
        assertEquals(200, post("AppMain/getData"));
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "in.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=gray:s=180x320:r=30:d=1", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video.getPath())
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());

        Statuses statuses = upload((byte) 1, "", video.getPath());
        assertTrue(statuses.codes.contains(StoryStatusEnum.STORY_SUCCESSFULL_END.getCode()));
        assertEquals(200, post("AppStoryWall/setDeleteStory"));
    }

    private static File video(String name, String seconds) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ffmpeg("-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=black:s=64x64:r=10:d=" + seconds + ",drawbox=x=0:y=0:w=32:h=64:color=white:t=fill",
                "-t", seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", video.getPath());
        return video;
    }

    private static byte[] ffmpeg(String... args) throws Exception {
        List<String> cmd = new java.util.ArrayList<>(List.of("ffmpeg"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return out;
    }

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
        byte[] row = ffmpeg("-loglevel", "error", "-i", processed((byte) 0, video("front.mp4", "1")).getPath(),
                "-vframes", "1", "-vf", "scale=2:1", "-f", "rawvideo", "-pix_fmt", "gray", "-");
        assertTrue((row[0] & 0xff) < 64 && (row[1] & 0xff) > 192);

        String seconds = new String(ffmpegProbe(processed((byte) 2, video("gallery.mp4", "17")))).trim();
        assertEquals(15.0, Double.parseDouble(seconds), 0.2);
    }

    private static byte[] ffmpegProbe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return out;
    }

    @Test
    public void uploadWithoutAnAnswerEndsInFailure() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "story.jpg");
        try (OutputStream out = new java.io.FileOutputStream(image)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppUtils.serverUrl = "http://127.0.0.1:1/";
        try {
            Statuses statuses = upload((byte) 0, image.getPath(), "");
            assertTrue(statuses.codes.contains(StoryStatusEnum.STORY_FAIL_END.getCode()));
        } finally {
            AppUtils.serverUrl = serverUrl;
        }
    }
}
