/*
 * Runs the story upload panel inside the activity's window. Construction deletes the story process
 * directory. restoreUploadState then reads a saved upload from preferences and, if it is marked in
 * progress, shows the panel and enqueues StoryUploadService with a ResultCallbackReceiver whose
 * callback is ExecuteStatusListener. That listener maps each status code to the status text, a
 * progress bar on a 0 to 145 scale, the loader and the delete button. Success clears the saved
 * upload and story files and hides the panel after 500 ms. Failure shows an error popup and lets
 * the user delete. Hiding through setExecuteViewVisible(false) also invokes onClose.
 */
package app.story.execute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.SpinKitView;
import com.eltenia.android.Background.Enums.PreferencesEnum;
import com.eltenia.android.Background.Enums.StoryStatusEnum;
import com.eltenia.android.Background.IntentService.StoryUploadService;
import com.eltenia.android.Libs.PopupMain;
import com.eltenia.android.Libs.TextViewWithFont;
import com.eltenia.android.R;

import app.image.receiver.ResultCallbackReceiver;
import app.main.ViewIds;
import app.prefs.PrefsEditor;
import app.state.AppState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StoryExecuteView {
    /**
     * Must be an Activity, because the constructor casts it to reach the window. It also resolves
     * strings, colors and the story directories.
     */
    public final Context context;
    /**
     * Invoked after the panel is set to GONE, including during construction when no upload is
     * saved.
     */
    public final Function0<Unit> onClose;
    public final PrefsEditor prefs;
    /**
     * Root of the activity's decor view, from which every panel widget is looked up. The panel
     * views must therefore be in the window's hierarchy when this object is built.
     */
    public final View rootView;
    /**
     * Upload source and media type, read from preferences as ints, narrowed to byte and sent as
     * the media_from and media_type extras.
     */
    public byte storyFrom;
    public byte storyType;
    /**
     * Media paths restored from preferences, empty when none was saved, and sent as
     * media_image_path and media_video_path.
     */
    public String imageUrl;
    public String videoUrl;
    /**
     * Last status code written to the status text. It starts at 0, so the first nonzero code
     * always updates the text.
     */
    public int status;
    /**
     * Built with a Handler on the constructing thread and ExecuteStatusListener as its callback,
     * then handed to the upload service in the receiver extra.
     */
    public final ResultCallbackReceiver receiver;

    public StoryExecuteView(Context context, Function0<Unit> onClose) {
        this.context = context;
        this.onClose = onClose;
        // The cast throws ClassCastException unless context is an Activity.
        final View rootView = ((Activity) this.context).getWindow().getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(rootView, "(mContext as Activity).window.decorView");
        this.rootView = rootView.getRootView();
        this.prefs = new PrefsEditor(this.context);
        this.imageUrl = "";
        this.videoUrl = "";

        // Handler() binds to the calling thread's Looper, so this view must be built on a thread
        // that has one, such as the main thread.
        this.receiver = new ResultCallbackReceiver(new Handler(), new ExecuteStatusListener());

        // Thread.run executes the task directly on this thread, so stale process files are gone
        // before restoreUploadState may start an upload.
        new Thread(new ClearStoryTempTask(this)).run();
        // This either shows the panel and enqueues the service, or hides the panel and invokes
        // onClose, before the delete button is wired.
        restoreUploadState();
        final TextViewWithFont storyWallExecuteDeleteButtonView = (TextViewWithFont) this.rootView.findViewById(ViewIds.storyWallExecuteDeleteButtonView);
        storyWallExecuteDeleteButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Delete discards the saved upload: prefs, the story's end time and story files are
                // cleared before the panel hides, which also calls onClose.
                StoryExecuteView.this.prefs.clearStoryPrefs();
                AppState.createdTime = 0;
                // Runs on this thread, so story files are deleted before the panel hides and
                // onClose runs.
                new Thread(new ClearStoryFileTask(StoryExecuteView.this)).run();
                StoryExecuteView.this.setExecuteViewVisible(false);
            }
        });

        Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteDeleteButtonView, "it");
        // Delete starts disabled. STORY_FAIL_END makes it clickable, and STORY_CREATING disables
        // it again.
        storyWallExecuteDeleteButtonView.setClickable(false);
    }

    /**
     * Two-argument callback taking a status code and an optional Bundle. It redraws the panel for
     * that code and returns Unit.
     */
    final class ExecuteStatusListener extends Lambda implements Function2 {
        // Outer instance, read by HideExecuteRunnable
        final StoryExecuteView storyExecuteView = StoryExecuteView.this;

        @Override
        public Object invoke(Object code, Object data) {
            // Status codes are also string resource ids. The same value is passed to getString for
            // the status text and compared with StoryStatusEnum codes.
            int statusCode = ((Number) code).intValue();
            final Bundle bundle = (Bundle) data;
            // The text is rewritten only when the code changes, so repeated progress reports with
            // one code skip the lookup.
            if (StoryExecuteView.this.status != statusCode) {
                StoryExecuteView.this.status = statusCode;
                TextViewWithFont storyWallExecuteStatusView = (TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteStatusView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteStatusView, "mView.storyWallExecuteStatusView");
                storyWallExecuteStatusView.setText(StoryExecuteView.this.context.getString(statusCode));
            }

            // Creating: the bar is fixed at 5 of 145 and the label at Math.round(5f / 145 * 100) =
            // round(3.45) = 3, shown as "%3". The button becomes a disabled green server icon
            // while the loader spins.
            if (statusCode == StoryStatusEnum.STORY_CREATING.getCode()) {
                TextViewWithFont storyWallExecuteDeleteButtonView = (TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteDeleteButtonView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteDeleteButtonView, "mView.storyWallExecuteDeleteButtonView");
                storyWallExecuteDeleteButtonView.setText(StoryExecuteView.this.context.getString(R.string.server_icon));
                ((TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteDeleteButtonView)).setTextColor(ContextCompat.getColor(StoryExecuteView.this.context, R.color.green));
                SpinKitView storyWallExecuteLoaderView = (SpinKitView) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteLoaderView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteLoaderView, "mView.storyWallExecuteLoaderView");
                storyWallExecuteLoaderView.setVisibility(View.VISIBLE);
                TextViewWithFont storyWallExecuteDeleteButtonView1 = (TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteDeleteButtonView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteDeleteButtonView1, "mView.storyWallExecuteDeleteButtonView");
                storyWallExecuteDeleteButtonView1.setClickable(false);
                TextViewWithFont storyWallExecuteProgressStatusView = (TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteProgressStatusView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteProgressStatusView, "mView.storyWallExecuteProgressStatusView");
                storyWallExecuteProgressStatusView.setText("%" + Math.round(5f / 145 * 100));
                ProgressBar storyWallExecuteProgressBarView = (ProgressBar) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteProgressBarView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteProgressBarView, "mView.storyWallExecuteProgressBarView");
                storyWallExecuteProgressBarView.setProgress(5);
            } else if (statusCode == StoryStatusEnum.STORY_CALCULATING.getCode() || statusCode == StoryStatusEnum.STORY_UPLOAD_PROCESSING.getCode()) {
                // getInt yields 0 for a missing key, so process is null only when no Bundle came
                // with the code, and that case throws a NullPointerException.
                Integer process = bundle != null ? bundle.getInt("process") : null;
                if (process != null) {
                    final int progress = process;
                    TextViewWithFont storyWallExecuteProgressStatusView = (TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteProgressStatusView);
                    Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteProgressStatusView, "mView.storyWallExecuteProgressStatusView");
                    // The label uses the same 145 scale as the bar. Process 72 gives round(72 /
                    // 145 * 100) = round(49.66) = 50, shown as "%50", while the bar takes 72.
                    storyWallExecuteProgressStatusView.setText("%" + Math.round((float) progress / 145 * 100));
                    ProgressBar storyWallExecuteProgressBarView = (ProgressBar) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteProgressBarView);
                    Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteProgressBarView, "mView.storyWallExecuteProgressBarView");
                    storyWallExecuteProgressBarView.setProgress(progress);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else if (statusCode == StoryStatusEnum.STORY_UPLOAD_FINISH.getCode()) {
                // Upload finished: the label and bar jump to the top of the scale, "%100" and 145.
                TextViewWithFont storyWallExecuteProgressStatusView = (TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteProgressStatusView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteProgressStatusView, "mView.storyWallExecuteProgressStatusView");
                storyWallExecuteProgressStatusView.setText("%100");
                ProgressBar storyWallExecuteProgressBarView = (ProgressBar) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteProgressBarView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteProgressBarView, "mView.storyWallExecuteProgressBarView");
                storyWallExecuteProgressBarView.setProgress(145);
            } else if (statusCode == StoryStatusEnum.STORY_SUCCESSFULL_END.getCode()) {
                // On success the saved upload is discarded and the new story's end time is set
                // forward from AppState.currentTime, so onClose shows the own-story panel.
                StoryExecuteView.this.prefs.clearStoryPrefs();
                new Thread(new ClearStoryFileTask(StoryExecuteView.this)).run();
                AppState.createdTime = AppState.currentTime + 84960;
                // HideExecuteRunnable hides the panel and invokes onClose 500 ms later, on the
                // Looper of the thread delivering this status.
                new Handler().postDelayed(new HideExecuteRunnable(this), 500L);
            } else if (statusCode == StoryStatusEnum.STORY_FAIL_END.getCode()) {
                // Failure re-shows the panel even if it was hidden and turns the button into an
                // enabled black_70 close icon. It also stops the loader, shows the fail text with
                // an empty bar and pops up an error. The delete button then discards the saved
                // upload.
                StoryExecuteView.this.setExecuteViewVisible(true);
                TextViewWithFont storyWallExecuteDeleteButtonView = (TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteDeleteButtonView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteDeleteButtonView, "mView.storyWallExecuteDeleteButtonView");
                storyWallExecuteDeleteButtonView.setText(StoryExecuteView.this.context.getString(R.string.close_icon));
                ((TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteDeleteButtonView)).setTextColor(ContextCompat.getColor(StoryExecuteView.this.context, R.color.black_70));
                TextViewWithFont storyWallExecuteDeleteButtonView1 = (TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteDeleteButtonView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteDeleteButtonView1, "mView.storyWallExecuteDeleteButtonView");
                storyWallExecuteDeleteButtonView1.setClickable(true);
                SpinKitView storyWallExecuteLoaderView = (SpinKitView) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteLoaderView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteLoaderView, "mView.storyWallExecuteLoaderView");
                storyWallExecuteLoaderView.setVisibility(View.GONE);
                TextViewWithFont storyWallExecuteProgressStatusView = (TextViewWithFont) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteProgressStatusView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteProgressStatusView, "mView.storyWallExecuteProgressStatusView");
                storyWallExecuteProgressStatusView.setText(StoryExecuteView.this.context.getString(R.string.fail_text));
                ProgressBar storyWallExecuteProgressBarView = (ProgressBar) StoryExecuteView.this.rootView.findViewById(ViewIds.storyWallExecuteProgressBarView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteProgressBarView, "mView.storyWallExecuteProgressBarView");
                storyWallExecuteProgressBarView.setProgress(0);
                PopupMain popup = PopupMain.Companion.get(StoryExecuteView.this.context);
                String string = StoryExecuteView.this.context.getString(R.string.story_wall_execute_fail_ending_text);
                Intrinsics.checkExpressionValueIsNotNull(string, "mContext.getString(R.str…execute_fail_ending_text)");
                popup.show(false, string);
            }

            // Function2 must return an object, and Unit marks that there is no result.
            return Unit.INSTANCE;
        }

        public ExecuteStatusListener() {
            super(2);
        }
    }

    /**
     * Copies the saved upload from preferences into the fields, defaulting to false, 0 and empty,
     * then resumes or hides the panel.
     */
    public final void restoreUploadState() {
        boolean uploading = prefs.preferences.getBoolean(PreferencesEnum.SHARED_STORY_STATUS.getPVal(), false);
        this.storyFrom = (byte) prefs.preferences.getInt(PreferencesEnum.SHARED_STORY_FROM.getPVal(), 0);
        this.storyType = (byte) prefs.preferences.getInt(PreferencesEnum.SHARED_STORY_TYPE.getPVal(), 0);
        String string1 = prefs.preferences.getString(PreferencesEnum.SHARED_STORY_IMAGE_URL.getPVal(), "");
        // A null result throws a NullPointerException, so imageUrl and videoUrl never hold null.
        if (string1 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.imageUrl = string1;
        String string2 = prefs.preferences.getString(PreferencesEnum.SHARED_STORY_VIDEO_URL.getPVal(), "");
        if (string2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.videoUrl = string2;

        // An upload marked in progress is resumed: the panel shows and the work is enqueued under
        // job id 1 with the receiver, so progress flows back to this view.
        if (uploading) {
            setExecuteViewVisible(true);
            Intent intent = new Intent(this.context, StoryUploadService.class);
            intent.putExtra("receiver", this.receiver);
            intent.putExtra("media_from", this.storyFrom);
            intent.putExtra("media_type", this.storyType);
            intent.putExtra("media_image_path", this.imageUrl);
            intent.putExtra("media_video_path", this.videoUrl);

            Context context = this.context;
            if (context == null) {
                Intrinsics.checkNotNullParameter(context, "context");
                throw null;
            }
            JobIntentService.enqueueWork(context, StoryUploadService.class, 1, intent);
        } else {
            // With no saved upload, hiding the panel also invokes onClose, so during construction
            // onClose runs at once.
            setExecuteViewVisible(false);
        }
    }

    /**
     * Showing only sets the panel VISIBLE and returns, while hiding sets it GONE and then invokes
     * onClose. Any exception, such as a missing panel view, is printed and swallowed, and onClose
     * is then skipped.
     */
    public final void setExecuteViewVisible(boolean visible) {
        try {
            if (visible) {
                LinearLayout storyWallExecuteView = (LinearLayout) this.rootView.findViewById(ViewIds.storyWallExecuteView);
                Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteView, "mView.storyWallExecuteView");
                storyWallExecuteView.setVisibility(View.VISIBLE);
                return;
            }

            LinearLayout storyWallExecuteView1 = (LinearLayout) this.rootView.findViewById(ViewIds.storyWallExecuteView);
            Intrinsics.checkExpressionValueIsNotNull(storyWallExecuteView1, "mView.storyWallExecuteView");
            storyWallExecuteView1.setVisibility(View.GONE);
            this.onClose.invoke();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
