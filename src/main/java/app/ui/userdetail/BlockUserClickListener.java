/*
 * Sends a block request for the user shown in UserDetailFragment when a dialog button is pressed.
 * On a 200 answer it records the id in AppState.blockIds, reports it through onBlockUser and shows
 * a success popup. The loader shown before the request is hidden as soon as any answer with a body
 * arrives, and any other status shows the later-try error popup.
 */
package app.ui.userdetail;

import android.content.DialogInterface;

import com.eltenia.android.AppCallback;
import com.eltenia.android.R;

import app.network.api.ApiRequest;
import app.state.AppState;

import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BlockUserClickListener implements DialogInterface.OnClickListener {
    public final UserDetailFragment fragment;

    public BlockUserClickListener(UserDetailFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int id) {
        // A click after the view is gone sends nothing and leaves the loader alone.
        if (fragment.getView() != null) {
            UserDetailFragment.requireAppCallback(fragment).onLoader(true);
            // A sorted map of the form fields: the target id, an empty rnd_name and is_visible set
            // to 1.
            TreeMap postParameters = new TreeMap();
            postParameters.put("target_id", fragment.userId);
            postParameters.put("rnd_name", "");
            postParameters.put("is_visible", 1);
            final class BlockResultCallback extends Lambda<Unit> implements Function2<Integer, String, Unit> {
                BlockResultCallback() {
                    super(2);
                }

                public final Unit invoke(Integer statusCode, String resultBody) {
                    // The value is only unboxed, so a null status throws.
                    int status = statusCode.intValue();
                    if (resultBody != null) {
                        // The loader is hidden before the status is checked, so it also goes away
                        // on failure.
                        UserDetailFragment.requireAppCallback(fragment).onLoader(false);
                        if (status != 200) {
                            // The user may have left the screen before the answer came: no popup then.
                            if (fragment.getView() != null) UserDetailFragment.requireAppCallback(fragment).onPopupMessage(false, fragment.getString(R.string.later_error_text));
                            return Unit.INSTANCE;
                        }
                        AppState appState = AppState.INSTANCE;
                        // Local state and the callback are updated even if the view is already
                        // gone; only the popup below depends on the view.
                        AppState.blockIds.add(Integer.valueOf(fragment.userId));
                        UserDetailFragment.requireAppCallback(fragment).onBlockUser(fragment.userId);
                        if (fragment.getView() == null) return Unit.INSTANCE;
                        AppCallback callback = UserDetailFragment.requireAppCallback(fragment);
                        String string = fragment.getString(R.string.block_success_text);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.block_success_text)");
                        callback.onPopupMessage(true, string);
                        return Unit.INSTANCE;
                    } else {
                        Intrinsics.checkNotNullParameter(resultBody, "<anonymous parameter 1>");
                        throw null;
                    }
                }
            }
            // The endpoint path is handed to execute, and the answer comes back to
            // BlockResultCallback.
            String[] paths = new String[]{"AppBlock/setBlock"};
            (new ApiRequest(postParameters, new BlockResultCallback())).execute(paths);
        }
    }
}
