/*
 * Sends a report about the user shown in UserDetailFragment when a dialog button is pressed, with
 * the loader shown while the request runs. The answer hides the loader. If the view still exists,
 * it then shows a success popup for 200 or the later-try error popup for any other status; nothing
 * else is changed.
 */
package app.ui.userdetail;

import android.content.DialogInterface;

import com.eltenia.android.AppCallback;
import com.eltenia.android.R;

import app.network.api.ApiRequest;

import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ReportClickListener implements DialogInterface.OnClickListener {
    public final UserDetailFragment fragment;

    public ReportClickListener(UserDetailFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int id) {
        // A click after the view is gone sends nothing and leaves the loader alone.
        if (fragment.getView() != null) {
            UserDetailFragment.requireAppCallback(fragment).onLoader(true);
            TreeMap postParameters = new TreeMap();
            // The only form field is the target user id.
            postParameters.put("target_id", fragment.userId);
            final class ReportResultCallback extends Lambda<Unit> implements Function2<Integer, String, Unit> {
                ReportResultCallback() {
                    super(2);
                }

                public final Unit invoke(Integer status, String resultBody) {
                    // Unboxing throws on a null status, and a null body throws in the else branch.
                    int statusCode = status.intValue();
                    if (resultBody != null) {
                        // The loader is hidden before the view check, so it goes away even when
                        // the screen is gone.
                        UserDetailFragment.requireAppCallback(fragment).onLoader(false);
                        // The user may have left the screen before the answer came: no popup then.
                        if (fragment.getView() == null) return Unit.INSTANCE;
                        if (statusCode == 200) {
                            AppCallback callback = UserDetailFragment.requireAppCallback(fragment);
                            String string = fragment.getString(R.string.user_detail_report_success_text);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.user_\u2026tail_report_success_text)");
                            callback.onPopupMessage(true, string);
                        } else {
                            AppCallback callback = UserDetailFragment.requireAppCallback(fragment);
                            String string = fragment.getString(R.string.later_error_text);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.later_error_text)");
                            callback.onPopupMessage(false, string);
                        }

                        return Unit.INSTANCE;
                    } else {
                        Intrinsics.checkNotNullParameter(resultBody, "<anonymous parameter 1>");
                        throw null;
                    }
                }
            }
            // The endpoint path is handed to execute, and ReportResultCallback receives the status
            // and body.
            String[] paths = new String[]{"AppReport/setReport"};
            (new ApiRequest(postParameters, new ReportResultCallback())).execute(paths);
        }
    }
}
