/*
 * Handles the server reply to saving the profile info text. When the fragment still has a view it
 * first clears the loading state; on status 200 it stores the text in shared app state and leaves
 * the screen, and on any other status it shows a retry-later popup.
 */
package app.edit;

import com.eltenia.android.AppCallback;
import com.eltenia.android.R;

import app.config.AppUtils;
import app.state.AppState;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class InfoResponseHandler extends Lambda<Unit> implements Function2<Integer, String, Unit> {

  public final EditProfileFragment fragment;
  public final String info;

  public InfoResponseHandler(EditProfileFragment fragment, String info) {
    super(2);
    this.fragment = fragment;
    this.info = info;
  }

  @Override
  public Unit invoke(Integer code, String data) {

    if (fragment.getView() != null) {

      fragment.onLoadingChanged.invoke(false, false);

      AppUtils appUtils = AppUtils.INSTANCE;

      // Only the status decides success; the response body is never read. The second loading call,
      // with true, runs only on success and runs before the screen is closed.
      if (code == 200) {

        // An empty info text falls back to the default one
        String infoData = info.length() > 0 ? info : appUtils.urlEncodeOrDecode(fragment.getString(R.string.app_info_text), true);
        AppState.info = infoData;

        fragment.onLoadingChanged.invoke(false, true);
        fragment.getActivity().onBackPressed();
      } else {
        AppCallback callback = fragment.appCallback;
        callback.onPopupMessage(false, fragment.getString(R.string.later_error_text));
      }
    }
    return Unit.INSTANCE;
  }
}
