/*
 * Result handler for a profile image upload. It reports the server status back to the profile
 * fragment by turning off the loader and then either committing the new image signature or showing
 * a retry-later popup. After that it runs the supplied completion function.
 */
package app.profile;

import com.eltenia.android.Api.HttpMultiPartPostMain;
import com.eltenia.android.AppCallback;
import com.eltenia.android.R;

import app.state.AppState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the result of uploading a profile image with its signature.
 */
public final class UploadCallback implements HttpMultiPartPostMain.HttpMultiPartPostMainCallback {
    public final ProfileFragment fragment;
    /**
     * On success this value is written to AppState.userImage, and loadProfileImage is called only
     * after that write.
     */
    public final short signature;
    public final Function0 completion;

    @Override
    public void onServerResult(int i, String client_time) {
        // A fragment with no view gets no loader, state or popup change, because getView is null
        // before the view is created or after it is destroyed. The completion still runs below in
        // both cases.
        if (fragment.getView() != null) {

            ProfileFragment.callbackOf(fragment).onLoader(false);

            // The signature is stored and the image reloaded only on HTTP 200. Any other status
            // shows a retry-later popup.
            if (i == 200) {
                AppState.userImage = signature;
                fragment.loadProfileImage();
            } else {
                AppCallback callback = ProfileFragment.callbackOf(fragment);
                String message = fragment.getString(R.string.later_error_text);
                Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.later_error_text)");
                callback.onPopupMessage(false, message);
            }
        }
        completion.invoke();
    }

    @Override
    public void onProgress(byte b, float v) {
    }

    public UploadCallback(ProfileFragment fragment, short signature, Function0 completion) {
        this.fragment = fragment;
        this.signature = signature;
        this.completion = completion;
    }
}
