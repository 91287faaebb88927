/*
 * Receives (status, body) from the registration request and applies it only while RegisterFragment
 * still has a view. A 200 answer sets the new user's name, id, clock and registration date, adds
 * the gallery's add-image slot and the id to userIds, then runs the fragment's callback. Any other
 * status shows later_error_text as a popup. A null appCallback throws instead of being skipped.
 */
package app.register;

import android.view.View;

import app.state.AppState;

import com.eltenia.android.AppCallback;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the registration response. On 200 it stores the username, user id and server time in
 * AppState and invokes the fragment's callback. Otherwise it shows the generic error popup.
 */
public final class RegisterResponseHandler extends Lambda<Unit> implements Function2<Integer, String, Unit> {
    public final RegisterFragment presenter;

    @Override
    public Unit invoke(Integer status, String response) {
        int statusCode = status;
        String data = response;
        // A null body throws before anything is touched, so callers must pass a string even on
        // failure; ApiRequest passes "" then.
        if (data==null) { Intrinsics.checkNotNullParameter(data, "data"); throw null; }
        View v = this.presenter.getView();
        // If the view is gone, nothing happens, not even hiding the loader.
        if (v!=null) {
            AppCallback appCallback = this.presenter.appCallback;
            if (appCallback!=null) {
                // The loader is hidden before either outcome.
                appCallback.onLoader(false);
                if (statusCode==200) {
                    try {
                        JSONObject responseData = new JSONObject(data);
                        String p3 = this.presenter.username;
                        // The fragment's username must be non-null here, or this throws.
                        if (p3==null) { Intrinsics.checkNotNullParameter(p3, "<set-?>"); throw null; }
                        AppState.username = p3;
                        // If "id" is missing, getInt throws here with only the username already
                        // changed.
                        AppState.userId = responseData.getInt("id");
                        // Both lists are appended to in place without clearing, so any earlier
                        // content stays.
                        List<String> list = AppState.images;
                        // The new gallery gets its add-image slot (an empty name), as the sign-in
                        // answer gives a member; userIds gets the new user id.
                        list.add("");
                        List<Integer> ids = AppState.userIds;
                        ids.add(responseData.getInt("id"));
                        // The server's time starts the clock, as the sign-in answer does for a member.
                        AppState.currentTime = responseData.getLong("server_timestamp");
                        // get().toString() accepts a number as well as a string; a missing key
                        // throws JSONException.
                        Object message1 = responseData.get("server_datetime_str");
                        String serverDatetime2 = message1.toString();
                        Intrinsics.checkNotNullExpressionValue(serverDatetime2, "responseData.getString(\"server_datetime_str\")");
                        // Registered now: the server's time is the registration date the profile shows.
                        AppState.registeredDate = serverDatetime2;
                    } catch (JSONException e) {
                        // On a JSON error the fields set before the failure stay set, and the
                        // callback below still runs.
                        e.printStackTrace();
                    }
                    // Runs after the try in every 200 case, whether or not parsing succeeded.
                    this.presenter.callback.invoke();
                } else {
                    RegisterFragment p1 = this.presenter;
                    AppCallback appCallback2 = p1.appCallback;
                    if (appCallback2!=null) {
                        // Every non-200 code lands here, including 0 from ApiRequest when the
                        // request itself failed.
                        String string = p1.getString(com.eltenia.android.R.string.later_error_text);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.later_error_text)");
                        appCallback2.onPopupMessage(false, string);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("appCallback");
                        throw null;
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("appCallback");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }

    public RegisterResponseHandler(RegisterFragment presenter) {
        super(2);
        this.presenter = presenter;
    }
}
