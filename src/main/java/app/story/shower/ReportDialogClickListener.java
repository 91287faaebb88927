/*
 * Dialog click handler whose type code picks the button behaviour, and both handled types clear
 * the fragment's report-open flag. Type 0 also shows a success popup through the fragment's app
 * callback and sends a report request with the story's mod id.
 */
package app.story.shower;

import android.content.DialogInterface;

import app.network.api.ApiRequest;

import com.eltenia.android.AppCallback;
import com.eltenia.android.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.TreeMap;

public final class ReportDialogClickListener implements DialogInterface.OnClickListener {

    public final Object target;
    public final int type;

    public ReportDialogClickListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        String string;
        int i2 = this.type;
        if (i2 != 0) {
            if (i2 == 1) {
                ((StoryShowerItemFragment) this.target).isReportOpened = false;
                return;
            }
            throw null;
        }
        StoryShowerItemFragment storyShowerItemFragment = (StoryShowerItemFragment) this.target;
        storyShowerItemFragment.isReportOpened = false;
        AppCallback appCallback = storyShowerItemFragment.appCallback;
        // If appCallback was never set, the Kotlin intrinsic throws, so neither the popup nor the
        // request happens.
        if (appCallback != null) {
            string = storyShowerItemFragment.getString(R.string.story_shower_report_success_text);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.story…ower_report_success_text)");
            appCallback.onPopupMessage(true, string);
            // TreeMap keeps the request parameters sorted by key, and target_id is the single
            // entry here.
            TreeMap<String, Object> treeMap = new TreeMap<>();
            treeMap.put("target_id", ((StoryShowerItemFragment) this.target).modModelStoryWall.getModId());
            // The success popup has already been shown, so it does not depend on how this request
            // turns out.
            new ApiRequest(treeMap, ParamIgnoringCallbackThree.INSTANCE).execute("AppReport/setReportStory");
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appCallback");
        throw null;
    }
}
