/*
 * Deletes the user's current story once the confirm dialog's positive button is pressed. onClick
 * shows the loader through the wall's callback and posts to AppStoryWall/setDeleteStory.
 * DeleteStoryCallback then gets the status code and body and hides the loader. On 200 it zeroes
 * the story fields in AppState and switches the wall back to its create button; on any other
 * status it shows an error popup.
 */
package app.story.execute;

import android.content.DialogInterface;

import com.eltenia.android.R;

import java.util.TreeMap;

import app.network.api.ApiRequest;
import app.state.AppState;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DeleteStoryListener implements DialogInterface.OnClickListener {
    public final StoryWallController wall;

    public DeleteStoryListener(StoryWallController wall) {
        this.wall = wall;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // This listener is registered only on the positive button, so the button index i is never
        // checked; the loader stays on until the callback runs.
        wall.callback.onLoader(true);
        // Build the parameters buffer
        TreeMap<String, Object> params = new TreeMap<>();
        // Delete the story
        new ApiRequest(params, new DeleteStoryCallback()).execute("AppStoryWall/setDeleteStory");
    }

    final class DeleteStoryCallback extends Lambda implements Function2 {
        DeleteStoryCallback() {
            super(2);
        }

        @Override
        public Object invoke(Object statusCode, Object data) {
            // convert variables to int
            int statusCodeInt = ((Number) statusCode).intValue();
            // convert variables to String
            String dataStr = (String) data;
            // A null body throws here, before the loader is hidden or any state is changed.
            if (dataStr == null) {
                Intrinsics.checkParameterIsNotNull(dataStr, "<anonymous parameter 1>");
                throw null;
            }
            wall.callback.onLoader(false);
            try {
                // check if status code is ok
                if (statusCodeInt == 200) {
                    // reset variables
                    AppState.storyViewCount = 0;
                    AppState.storyCount = 0;
                    AppState.lastStoryTimestamp = 0;
                    AppState.createdTime = 0;
                    wall.showCreateButton();
                } else {
                    // show popup message
                    wall.callback.onPopupMessage(false, wall.context.getString(R.string.later_error_text));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Unit.INSTANCE;
        }
    }
}
