/*
 * Runs AppMain under Robolectric with native graphics against TestBackend. It waits until either
 * the main pager has an adapter or a RegisterFragment is on top, and types the registration when a
 * name was given. It then prints the shown texts of the top fragment, or of the whole window, and
 * draws the decor view into a PNG. Every wait goes through loop, which idles the main looper in
 * 100 ms steps until a condition holds or time runs out. top picks the visible fragment of the
 * main container.
 */
package com.eltenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.TestBackend;
import app.register.RegisterFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts AppMain, registers the given user name (if any), prints the screen and saves a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so anything AppMain sends during setup finds the
        // backend running.
        TestBackend.start();
        // Robolectric denies permissions by default. Granting these makes the app's checks for
        // them succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppMain app = Robolectric.buildActivity(AppMain.class).setup().get();
        ViewPager pager = app.findViewById(R.id.mainViewPager);
        // Either end state counts: an adapter means the main screen is built, and a
        // RegisterFragment on top means the user must register first. After 15 s it goes on
        // regardless.
        loop(() -> pager.getAdapter() != null || top(app) instanceof RegisterFragment);
        String name = System.getProperty("start.name", "");
        // Registration runs only when a name was given. Otherwise the screen is reported as it
        // stands.
        if (top(app) instanceof RegisterFragment && !name.isEmpty()) {
            View reg = top(app).requireView();
            ((EditText) reg.findViewById(R.id.registerUsernameEditTextView)).setText(name);
            reg.findViewById(R.id.registerMaleButtonView).performClick();
            // Waits until the fragment's own username field equals the typed name before pressing
            // complete.
            loop(() -> ((RegisterFragment) top(app)).username.equals(name));
            reg.findViewById(R.id.registerCompleteButtonView).performClick();
            loop(() -> pager.getAdapter() != null);
            // A condition that never holds makes this a fixed 1.5 s settle, letting work posted
            // after registration run.
            loop(() -> false, 1500);
        }
        Fragment top = top(app);
        // The label falls back in order: the top fragment's class, then "main screen, tab N" from
        // the pager, else "start wall" when neither exists.
        System.out.println("Screen: " + (top != null ? top.getClass().getSimpleName()
                : pager.getAdapter() != null ? "main screen, tab " + pager.getCurrentItem() : "start wall"));
        print(top != null ? top.requireView() : app.getWindow().getDecorView());
        View root = app.getWindow().getDecorView();
        // The decor view was laid out by setup, so its size sizes the bitmap. A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
        // Its result is ignored, so a folder that can't be made only shows up as FileOutputStream
        // throwing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Returns the last visible fragment held in mainFragmentView, in getFragments() order, or null
     * when none is shown there.
     */
    private static Fragment top(AppMain app) {
        Fragment found = null;
        for (Fragment f : app.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.mainFragmentView) found = f;
        }
        return found;
    }

    private static void print(View v) {
        // A hidden view is skipped with its whole subtree, since isShown is false below any hidden
        // ancestor.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Labels the text with the id's resource entry name, such as
            // registerUsernameEditTextView, or "text" for a view without an id.
            String id = v.getId() == View.NO_ID ? "text" : v.getResources().getResourceEntryName(v.getId());
            System.out.println("  " + id + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // of the pager's pages only the one on screen
                if (!(v instanceof ViewPager) || child.getLeft() == v.getScrollX()) print(child);
            }
        }
    }

    private static void loop(BooleanSupplier done) throws InterruptedException {
        loop(done, 15000);
    }

    private static void loop(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each pass runs main-looper work due within the next 100 ms, then sleeps 20 ms so
        // background threads can post. The limit counts wall time, not looper time.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
