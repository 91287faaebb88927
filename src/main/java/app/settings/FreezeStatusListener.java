/*
 * Dialog click handler that asks the server to set the profile's freeze status to 1. It shows the
 * loader and posts a map holding status=1 to AppProfile/setFreezeStatus through ApiRequest.
 * FreezeResponseCallback handles the reply: a 200 status switches the app to frozen content
 * through onFreezedContent(true), and any other status shows the later-error popup.
 */
package app.settings;

import android.content.DialogInterface;

import com.eltenia.android.AppCallback;

import app.network.api.ApiRequest;

import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FreezeStatusListener implements DialogInterface.OnClickListener {
    public final SettingFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.getAppCallback().onLoader(true);
        TreeMap<String, Object> post = new TreeMap<>();
        post.put("status", 1);
        final class FreezeResponseCallback extends Lambda implements Function2 {
            @Override
            public Object invoke(Object status, Object response1) {
                // The status arrives as a Number and is narrowed to int before it is compared with
                // 200.
                int statusCode = ((Number) status).intValue();
                String response = (String) response1;
                // The response text must be non-null, or the callback throws before touching the
                // screen.
                if (response==null) { Intrinsics.checkNotNullParameter(response, "<anonymous parameter 1>"); throw null; }
                // If the fragment's view is gone when the reply arrives, nothing is changed, and
                // the loader stays as it was.
                if (fragment.getView()!=null) {
                    fragment.getAppCallback().onLoader(false);
                    if (statusCode==200) {
                        fragment.getAppCallback().onFreezedContent(true);
                    } else {
                        AppCallback appCallback = fragment.getAppCallback();
                        String string = fragment.getString(com.eltenia.android.R.string.later_error_text);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.later_error_text)");
                        appCallback.onPopupMessage(false, string);
                    }
                }
                return Unit.INSTANCE;
            }

            FreezeResponseCallback() {
                super(2);
            }
        }
        // The request runs asynchronously, so onClick returns while the loader is still shown.
        ApiRequest freezedRequest = new ApiRequest(post, new FreezeResponseCallback());
        String[] urls = new String[]{"AppProfile/setFreezeStatus"};
        freezedRequest.execute(urls);
    }

    public FreezeStatusListener(SettingFragment fragment) {
        this.fragment = fragment;
    }
}
