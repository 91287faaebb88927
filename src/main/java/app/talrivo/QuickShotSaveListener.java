/*
 * Handles the result of a QuickShot capture that is saved. On failure it shows the generic
 * later-error popup and calls cancelAndExit. On success it records the captured path through
 * saveStoryPreferences with 0 and an empty string, clears cleanupOnStop, and finishes the activity
 * with RESULT_OK and an empty Intent.
 */
package app.talrivo;

import android.app.Activity;
import android.content.Intent;

import com.muddzdev.quickshot.QuickShot;
import com.eltenia.android.Foreground.TalriVo.TalriVoMain;
import com.eltenia.android.Libs.PopupMain;
import com.eltenia.android.R;

public final class QuickShotSaveListener implements QuickShot.QuickShotListener {

    public final TalriVoMain activity;

    public QuickShotSaveListener(TalriVoMain activity) {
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
        activity.saveStoryPreferences.invoke((byte) 0, path, "");
        activity.cleanupOnStop = false;

        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
