/*
 * Handles a QuickShot capture the same way as the save listener, except for what is recorded on
 * success. Failure shows the later-error popup and calls cancelAndExit. Success passes 1, the
 * captured path and the activity's current videoData to saveStoryPreferences, clears
 * cleanupOnStop, and finishes with RESULT_OK and an empty Intent.
 */
package app.talrivo;

import android.app.Activity;
import android.content.Intent;

import com.muddzdev.quickshot.QuickShot;
import com.eltenia.android.Foreground.TalriVo.TalriVoMain;
import com.eltenia.android.Libs.PopupMain;
import com.eltenia.android.R;

public final class QuickShotShareListener implements QuickShot.QuickShotListener {

    public final TalriVoMain activity;

    public QuickShotShareListener(TalriVoMain activity) {
        this.activity = activity;
    }

    @Override
    public void onQuickShotFailed(String errorMessage) {
        PopupMain
            .Companion
            .get(activity)
            .show(false, activity.getString(R.string.later_error_text));

        activity.cancelAndExit();
    }

    @Override
    public void onQuickShotSuccess(String path) {
        activity.saveStoryPreferences.invoke((byte) 1, path, activity.videoData);
        activity.cleanupOnStop = false;

        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
