/*
 * Asks the server for system info and routes the sign-in flow by the state byte it returns. Each
 * state ends in one of BaseMainActivity's steps: freeze screen, suspend screen, registration, a
 * retry-later popup, or creating the shared socket. Along the way it saves the auth code where the
 * flow calls for it.
 */
package app.main;

import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Background.Enums.FragmentEnum;
import com.eltenia.android.R;

import app.network.request.SystemInfoRequest;
import app.network.request.SystemResponseCallback;
import app.register.RegisterFragment;
import app.suspend.SuspendFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConnectAction extends Lambda<Unit> implements Function0<Unit> {

  /**
   * Activity whose static helpers and screen methods every branch calls.
   */
  public final BaseMainActivity activity;

  @Override
  public Unit invoke() {
    try {
      SystemInfoRequest request = new SystemInfoRequest(activity, new Function1<Byte, Unit>() {
        @Override
        public Unit invoke(Byte type) {
          // State 1 hides the loader and shows the freeze screen with reconnect false, so
          // dismissing it creates the socket. State 2 shows the suspend screen and state 3 the
          // registration screen. State 4 shows a retry-later popup. Any other value saves a new
          // code and ensures the socket. States 4 and above leave the loader as it was.
          byte state = type.byteValue();
          if (state != 1) {
            if (state != 2) {
              if (state != 3) {
                if (state != 4) {
                  if (activity.pendingAuth) {
                    BaseMainActivity.saveAuthCode(activity);
                  }
                  BaseMainActivity.ensureSocket(activity);
                } else {
                  String s = activity.getString(R.string.later_error_text);
                  Intrinsics.checkExpressionValueIsNotNull(s, "getString(R.string.later_error_text)");
                  activity.onPopupMessage(false, s);
                }
              } else {
                activity.setLoaderVisible(false);
                RegisterFragment fragment = new RegisterFragment(new Function0<Unit>() {
                  @Override
                  public Unit invoke() {
                    BaseMainActivity.getForeground(activity).pop(true, null);
                    // Saved whether or not pendingAuth is set, once registration completes.
                    BaseMainActivity.saveAuthCode(activity);
                    BaseMainActivity.ensureSocket(activity);
                    return Unit.INSTANCE;
                  }
                });
                activity.onShowFragment(fragment, false, false, AnimEnum.ENTER_LEFT, AnimEnum.EXIT_LEFT, FragmentEnum.REGISTER_FRAGMENT);
              }
            } else {
              activity.setLoaderVisible(false);
              SuspendFragment fragment = new SuspendFragment();
              activity.onShowFragment(fragment, false, true, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.SUSPEND_FRAGMENT);
            }
          } else {
            activity.setLoaderVisible(false);
            activity.onFreezedContent(false);
            if (activity.pendingAuth) {
              BaseMainActivity.saveAuthCode(activity);
            }
          }
          return Unit.INSTANCE;
        }
      });
      request.call.enqueue(new SystemResponseCallback(request));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return Unit.INSTANCE;
  }

  public ConnectAction(BaseMainActivity activity) {
    // Arity 0 for the Kotlin lambda base class.
    super(0);
    this.activity = activity;
  }

}
