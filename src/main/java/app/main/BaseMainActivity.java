/*
 * Hosts the main screen and drives sign-in. onCreate builds the view cache and the FragmentStack,
 * then a permission check leads to startAuth. startAuth either reuses a stored auth code or gets a
 * new one plus a Firebase token, then hands a ConnectAction to a LocationRequest. ConnectAction
 * calls back into the static helpers here to save the code, create the shared ChatSocket or show
 * blocking screens. Between onStart and onStop, EventBus events become fragment pushes or calls to
 * the abstract hooks. The foreground stack, preferences and ChatSocket.instance are the state
 * these paths share.
 */
package app.main;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.nkzawa.socketio.client.SocketIOException;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.eltenia.android.AppCallback;
import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Background.Enums.FragmentEnum;
import com.eltenia.android.Background.Enums.PreferencesEnum;
import com.eltenia.android.Background.Events.EventBusCallInComing;
import com.eltenia.android.Background.Events.EventBusMessage;
import com.eltenia.android.Background.Events.EventBusMessageStatus;
import com.eltenia.android.Background.Events.EventBusPost;
import com.eltenia.android.Libs.PopupMain;
import com.eltenia.android.Libs.UniqCodeMain;
import com.eltenia.android.R;

import app.ffmpeg.FFmpegRunner;
import app.network.request.LocationCallback;
import app.network.request.LocationRequest;
import app.prefs.PrefsEditor;
import app.socket.ChatSocket;
import app.state.AppState;
import app.fragment.stack.FragmentStack;
import app.call.incoming.IncomingCallFragment;
import app.freeze.FreezeFragment;
import app.permission.PermissionChecker;
import app.permission.PermissionFragment;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class BaseMainActivity extends AppCompatActivity implements AppCallback {

  public static final int startState = 0;

  /**
   * Created in onCreate; startAuth and saveAuthCode read and write through it, so neither may run
   * before onCreate.
   */
  public PrefsEditor preferences;

  /**
   * Stack of full-screen fragments over mainFragmentView, built in onCreate; every push, pop and
   * clear here and in ConnectAction goes through it.
   */
  public FragmentStack foreground;

  /**
   * Set when UniqCodeMain reports a result of 1; ConnectAction checks it to decide whether to
   * persist the auth code in state 1 and in its default case.
   */
  public boolean pendingAuth;

  /**
   * Creates ChatSocket.instance bound to this activity only when none exists, so repeated calls
   * create at most one socket.
   */
  public static final void ensureSocket(final BaseMainActivity activity) {
    if (ChatSocket.instance == null) {
      ChatSocket.instance = new ChatSocket(activity);
    }
    if (ChatSocket.instance == null) {
      Intrinsics.throwNpe();
    }
  }

  /**
   * Starts sign-in with the loader shown. A non-empty stored code goes to AppState.authCode and
   * the LocationRequest is sent at once with a ConnectAction. An empty one, the default when
   * nothing is stored, first runs UniqCodeMain.
   */
  public static final void startAuth(final BaseMainActivity activity) {
    activity.setLoaderVisible(true);
    String code = activity.preferences.preferences.getString(PreferencesEnum.SHARED_AUTH_CODE.getPVal(), "");
    if (code == null) {
      Intrinsics.throwNpe();
    }
    if (code.length() > 0) {
      AppState.authCode = code;
      LocationRequest request = new LocationRequest(new ConnectAction(activity));
      request.call.enqueue(new LocationCallback(request));
    } else {
      // no stored auth code yet: request one, then fetch the Firebase token
      UniqCodeMain uniqCodeMain = new UniqCodeMain(activity, new Function1<Byte, Unit>() {
        @Override
        public Unit invoke(Byte error) {
          // Any result other than 1 ends the flow with a retry-later popup, and no request is
          // sent.
          if (error != 1) {
            String s = activity.getString(R.string.later_error_text);
            Intrinsics.checkExpressionValueIsNotNull(s, "getString(R.string.later_error_text)");
            activity.onPopupMessage(false, s);
          } else {
            // Marks the code as new so ConnectAction persists it later.
            activity.pendingAuth = true;
            FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "FirebaseInstanceId.getInstance()");
            instance.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
              @Override
              public final void onComplete(Task<InstanceIdResult> it) {
                if (it == null) {
                  Intrinsics.checkNotNullParameter(it, "it");
                }
                // A failed token task sends no request, so sign-in goes no further in that case.
                if (it.isSuccessful()) {
                  InstanceIdResult result = it.getResult();
                  String token = result != null ? result.getToken() : null;
                  if (token == null) {
                    Intrinsics.throwNpe();
                  }
                  // The token is placed in AppState before the same LocationRequest is sent as in
                  // the stored-code branch.
                  AppState.token = token;
                  LocationRequest request = new LocationRequest(new ConnectAction(activity));
                  request.call.enqueue(new LocationCallback(request));
                }
              }
            });
          }
          return Unit.INSTANCE;
        }
      });
      uniqCodeMain.execute();
    }
  }

  /**
   * Persists AppState.authCode under the shared key with a synchronous commit, so the next
   * startAuth takes the stored-code branch.
   */
  public static final void saveAuthCode(final BaseMainActivity activity) {
    activity.preferences.putValue(PreferencesEnum.SHARED_AUTH_CODE.getPVal(), AppState.authCode);
    activity.preferences.editor.commit();
  }

  /**
   * Static accessor that the anonymous callbacks here and ConnectAction use to reach the stack.
   */
  public static final FragmentStack getForeground(final BaseMainActivity activity) {
    return activity.foreground;
  }

  /**
   * Shuts the shared socket down. It clears the connected flag, disconnects, removes the listeners
   * of all six server channels, then closes. Clearing ChatSocket.instance afterwards makes the
   * next ensureSocket build a new socket instead of reusing the closed one.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (ChatSocket.instance == null) {
      ChatSocket.instance = new ChatSocket(this);
    }
    ChatSocket chatSocket = ChatSocket.instance;
    if (chatSocket == null) {
      Intrinsics.throwNpe();
    }
    try {
      // lets the SocketIOException handler below compile
      if (false) {
        throw (SocketIOException) null;
      }
      chatSocket.connected = false;
      chatSocket.mSocket.disconnect();
      chatSocket.mSocket.off("connect");
      chatSocket.mSocket.off("message_channel_server2app");
      chatSocket.mSocket.off("message_status_channel_server2app");
      chatSocket.mSocket.off("user_status_channel_server2app");
      chatSocket.mSocket.off("call_channel_server2app");
      chatSocket.mSocket.off("call_data_channel_server2app");
      chatSocket.mSocket.close();
    } catch (SocketIOException e) {
      e.printStackTrace();
    }
    ChatSocket.instance = null;
  }

  /**
   * Incoming calls are pushed on top of whatever is showing. Removing any sticky copy afterwards
   * keeps the same call from being replayed when the activity registers again in onStart.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onMessageEvent(final EventBusCallInComing event) {
    if (event == null) {
      Intrinsics.checkNotNullParameter(event, "event");
    }
    onShowFragment(new IncomingCallFragment(event.getModId()), true, true, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.INCOMING_CALL_FRAGMENT);
    EventBusCallInComing sticky = EventBus.getDefault().getStickyEvent(EventBusCallInComing.class);
    if (sticky != null) {
      EventBus.getDefault().removeStickyEvent(sticky);
    }
  }

  /**
   * Forwards all arguments unchanged to FragmentStack.push; the three enums must be non-null.
   */
  @Override
  public void onShowFragment(final Fragment fragment, boolean willBack, boolean animate, final AnimEnum enterAnim, final AnimEnum exitAnim, final FragmentEnum fragmentEnum) {
    if (enterAnim == null) {
      Intrinsics.checkNotNullParameter(enterAnim, "enterAnim");
    }
    if (exitAnim == null) {
      Intrinsics.checkNotNullParameter(exitAnim, "exitAnim");
    }
    if (fragmentEnum == null) {
      Intrinsics.checkNotNullParameter(fragmentEnum, "fragmentEnum");
    }
    foreground.push(fragment, willBack, animate, enterAnim, exitAnim, fragmentEnum);
  }

  /**
   * Sticky subscription: a message posted while the activity was stopped is delivered on the next
   * register. It is removed once handled so a later onStart does not deliver it twice.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public final void onMessageEvent(final EventBusMessage event) {
    if (event == null) {
      Intrinsics.checkNotNullParameter(event, "event");
    }
    onMessageData(event.getModJsonData());
    EventBusMessage sticky = EventBus.getDefault().getStickyEvent(EventBusMessage.class);
    if (sticky != null) {
      EventBus.getDefault().removeStickyEvent(sticky);
    }
  }

  /**
   * Same sticky pattern for delivery-status updates, passing the id and status byte to
   * onMessageStatusChanged.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public final void onMessageEvent(final EventBusMessageStatus event) {
    if (event == null) {
      Intrinsics.checkNotNullParameter(event, "event");
    }
    onMessageStatusChanged(event.getModId(), event.getModStatus());
    EventBusMessageStatus sticky = EventBus.getDefault().getStickyEvent(EventBusMessageStatus.class);
    if (sticky != null) {
      EventBus.getDefault().removeStickyEvent(sticky);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onMessageEvent(final EventBusPost event) {
    if (event == null) {
      Intrinsics.checkNotNullParameter(event, "event");
    }
    // Only the enum's first constant (ordinal 0) is handled: it asks the subclass to refresh and
    // fades the main wall out. Other types are ignored.
    if (event.getEventType().ordinal() == 0) {
      onRefreshRequested();
      setMainWallVisible(false);
    }
  }

  /**
   * Per-activity map from view id to the View found for it.
   */
  public HashMap _$_findViewCache;

  /**
   * Looks the id up in the cache and falls back to findViewById on a miss, storing the result. A
   * second call for the same id returns the stored View without searching the hierarchy. A stored
   * null is looked up again each time.
   */
  public View _$_findCachedViewById(int id) {
    if (_$_findViewCache == null)
      _$_findViewCache = new HashMap();
    View view = (View) _$_findViewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      _$_findViewCache.put(id, view);
    }
    return view;
  }

  /**
   * Called for the ordinal-0 EventBusPost, on the main thread.
   */
  public abstract void onRefreshRequested();

  /**
   * Receives the JSON payload of each EventBusMessage, on the main thread.
   */
  public abstract void onMessageData(JSONObject data);

  public abstract void onMessageStatusChanged(int modId, byte status);

  /**
   * Shows or hides the SpinKit loader over the base wall; GONE rather than INVISIBLE, so it takes
   * no layout space while hidden.
   */
  public final void setLoaderVisible(boolean visible) {
    if (visible) {
      SpinKitView contentBaseWallLoaderView = (SpinKitView) _$_findCachedViewById(ViewIds.contentBaseWallLoaderView );
      Intrinsics.checkExpressionValueIsNotNull(contentBaseWallLoaderView, "contentBaseWallLoaderView");
      contentBaseWallLoaderView.setVisibility(View.VISIBLE);
    } else {
      SpinKitView contentBaseWallLoaderView2 = (SpinKitView) _$_findCachedViewById(ViewIds.contentBaseWallLoaderView );
      Intrinsics.checkExpressionValueIsNotNull(contentBaseWallLoaderView2, "contentBaseWallLoaderView");
      contentBaseWallLoaderView2.setVisibility(View.GONE);
    }
  }

  /**
   * Fades the main wall in or out over 250 ms. Fading in starts only from GONE and sets VISIBLE at
   * animation start, so after a fade-out alpha goes from 0 to 1 on screen. Fading out starts only
   * from VISIBLE and sets GONE once alpha reaches 0. A call asking for the current settled state
   * does nothing.
   */
  public final void setMainWallVisible(boolean visible) {
    if (visible) {
      View mainBaseWall = _$_findCachedViewById(ViewIds.mainBaseWall );
      Intrinsics.checkExpressionValueIsNotNull(mainBaseWall, "mainBaseWall");
      if (mainBaseWall.getVisibility() == View.GONE) {
        _$_findCachedViewById(ViewIds.mainBaseWall )
                .animate()
                .alpha(1.0f)
                .setDuration(250)
                .withStartAction(new Runnable() {
                  @Override
                  public final void run() {
                    View mainBaseWall = _$_findCachedViewById(ViewIds.mainBaseWall );
                    Intrinsics.checkExpressionValueIsNotNull(mainBaseWall, "mainBaseWall");
                    mainBaseWall.setVisibility(View.VISIBLE);
                  }
                });
      }
    } else {
      View mainBaseWall2 = _$_findCachedViewById(ViewIds.mainBaseWall );
      Intrinsics.checkExpressionValueIsNotNull(mainBaseWall2, "mainBaseWall");
      if (mainBaseWall2.getVisibility() == View.VISIBLE) {
        _$_findCachedViewById(ViewIds.mainBaseWall )
                .animate()
                .alpha(0.0f)
                .setDuration(250)
                .withEndAction(new Runnable() {
                  @Override
                  public final void run() {
                    View mainBaseWall = _$_findCachedViewById(ViewIds.mainBaseWall );
                    Intrinsics.checkExpressionValueIsNotNull(mainBaseWall, "mainBaseWall");
                    mainBaseWall.setVisibility(View.GONE);
                  }
                });
      }
    }
  }

  public void resetForeground() {
    foreground.clear();
  }

  /**
   * Back goes to the foreground stack first; the callback lets FragmentStack fall through to the
   * activity's default back handling.
   */
  @Override
  public void onBackPressed() {
    foreground.pop(false, new Function0<Unit>() {
      @Override
      public Unit invoke() {
        superOnBackPressed();
        return Unit.INSTANCE;
      }
    });
  }

  /**
   * Gives the callback above a way to reach the activity's own super.onBackPressed.
   */
  private void superOnBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // No fragment is restored: each creation signs in anew and shows its own screens, and most
    // screens take callbacks that a saved state cannot hold.
    super.onCreate(null);
    // The layout must be set before any _$_findCachedViewById call, or the lookups below would
    // return null.
    setContentView(R.layout.layout_main);

    System.loadLibrary("native-lib");
    // Preferences must exist before the permission result can reach startAuth, which reads the
    // stored code through them.
    preferences = new PrefsEditor(this);

    new Thread(new Runnable() {
      private BaseMainActivity activity;

      {
        activity = BaseMainActivity.this;
      }

      @Override
      public final void run() {
        // Constructs FFmpegRunner with the activity and initialises EmojiCompat with the bundled
        // emoji font configuration.
        new FFmpegRunner(activity);
        EmojiCompat.Config config = new BundledEmojiCompatConfig(activity);
        EmojiCompat.init(config);
      }
    }).run();
    // Starts the main wall fade-in; it stays until a refresh event or a freeze callback hides it.
    setMainWallVisible(true);

    FrameLayout mainFragmentView = (FrameLayout) _$_findCachedViewById(ViewIds.mainFragmentView );
    Intrinsics.checkExpressionValueIsNotNull(mainFragmentView, "mainFragmentView");
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
    // The stack must exist before PermissionChecker, since its result may push the permission
    // screen.
    foreground = new FragmentStack(mainFragmentView, supportFragmentManager);
    PermissionResultAction permissionResultAction = new PermissionResultAction();
    // Handed the PermissionResultAction, which continues into startAuth.
    new PermissionChecker(this, permissionResultAction);
  }

  /**
   * Shows the wall, clears the stack and shows a FreezeFragment. Its callback pops it; with
   * reconnect false it then ensures the socket exists, otherwise it only fades the wall out.
   * ConnectAction calls this with false for server state 1.
   */
  @Override
  public void onFreezedContent(final boolean reconnect) {
    setMainWallVisible(true);
    foreground.clear();
    FreezeFragment freeze = new FreezeFragment(new Function0<Unit>() {
      @Override
      public Unit invoke() {
        getForeground(BaseMainActivity.this).pop(true, null);
        if (!reconnect) {
          ensureSocket(BaseMainActivity.this);
        } else {
          setMainWallVisible(false);
        }
        return Unit.INSTANCE;
      }
    });
    onShowFragment(freeze, false, true, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.FREEZE_FRAGMENT);
  }

  /**
   * Toggles mainLoader, a separate view from the SpinKit loader that setLoaderVisible controls.
   */
  @Override
  public void onLoader(boolean visible) {
    if (visible) {
      View mainLoader = _$_findCachedViewById(ViewIds.mainLoader );
      Intrinsics.checkExpressionValueIsNotNull(mainLoader, "mainLoader");
      mainLoader.setVisibility(View.VISIBLE);
    } else {
      View mainLoader2 = _$_findCachedViewById(ViewIds.mainLoader );
      Intrinsics.checkExpressionValueIsNotNull(mainLoader2, "mainLoader");
      mainLoader2.setVisibility(View.GONE);
    }
  }

  /**
   * The error flag is passed through as given; startAuth and ConnectAction pass false even for
   * their failure messages.
   */
  @Override
  public void onPopupMessage(boolean error, String message) {
    PopupMain.Companion.get(this).show(error, message);
  }

  /**
   * Registered only while started: the subscribers get nothing between onStop and the next
   * onStart, apart from sticky events delivered on re-registration.
   */
  @Override
  public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Continuation of the permission check, arity 1. Granted goes straight to startAuth. Refused
   * shows a PermissionFragment whose callback pops it and then starts auth anyway, so sign-in runs
   * in both cases once that callback fires.
   */
  final class PermissionResultAction extends Lambda<Unit> implements Function1<Boolean, Unit> {
    @Override
    public Unit invoke(Boolean granted) {
      if (granted) {
        startAuth(BaseMainActivity.this);
      } else {
        PermissionFragment fragment = new PermissionFragment(new Function0<Unit>() {
          @Override
          public Unit invoke() {
            getForeground(BaseMainActivity.this).pop(true, null);
            startAuth(BaseMainActivity.this);
            return Unit.INSTANCE;
          }
        });
        onShowFragment(fragment, false, true, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.PERMISSION_FRAGMENT);
      }
      return Unit.INSTANCE;
    }

    PermissionResultAction() {
      super(1);
    }
  }

}
