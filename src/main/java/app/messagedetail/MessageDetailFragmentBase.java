/*
 * Runs the header and buttons of a chat screen for one partner, modId: close goes back, the avatar
 * opens the user detail screen, the media button opens the camera for a square image, and the call
 * button checks online state and message history before opening the call screen. onCreateView
 * inflates the layout. onActivityCreated then sets the shared AppUtils.myUserId, binds the host as
 * callback, fills the name and avatar and wires all four listeners to onClick. onStart and onStop
 * pair the keyboard resize mode with EventBus registration, and status events written into
 * isOnline decide what the call button does. onDestroy clears myUserId and emits a process 2
 * notice on the chat socket. Callback and views exist only after onActivityCreated and
 * onCreateView, so calls must follow this lifecycle order.
 */
package app.messagedetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.main.ViewIds;
import app.config.AppUtils;
import app.database.DatabaseHelper;
import app.database.MessageDao;
import app.socket.ChatSocket;
import app.call.outgoing.OutgoingCallFragment;
import app.ui.userdetail.UserDetailFragment;

import com.eltenia.android.AppCallback;
import com.eltenia.android.Background.Enums.ActivityResultEnum;
import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Background.Enums.CameraCropEnum;
import com.eltenia.android.Background.Enums.CameraOutDirectoryEnum;
import com.eltenia.android.Background.Enums.FragmentEnum;
import com.eltenia.android.Background.Events.EventBusUserStatus;
import com.eltenia.android.Foreground.CameraPack.CameraPackMain;
import com.eltenia.android.Libs.MessageDetailEditText;
import com.eltenia.android.Libs.TextViewWithFont;
import com.eltenia.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

import java.util.HashMap;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for one user, modId. Subclasses supply sendMessage. While started, it is registered
 * on EventBus for status events. Views are looked up through a per-fragment cache that
 * onDestroyView clears.
 */
public abstract class MessageDetailFragmentBase extends Fragment implements View.OnClickListener {
    /**
     * No code in this class calls it, so the meaning and ranges of type, status and duration are
     * set by the subclass.
     */
    public abstract void sendMessage(boolean me, long id, String message, byte type, byte status, int duration);

    /**
     * Checks the id in a fixed order: close, then user image, then every id except the call button
     * (where only the media button acts), and last the call button, split by isOnline.
     */
    @Override
    public void onClick(View v) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        Integer id = v != null ? Integer.valueOf(v.getId()) : null;
        if (id != null && id == R.id.messageDetailCloseButtonView) {
            ComponentActivity activity = getActivity();
            if (activity == null) {
                // A detached fragment has no activity, so close throws NullPointerException here
                // instead of going back.
                Intrinsics.throwNpe();
                throw null;
            }
            // Passes the close to the activity's back handling, so the host's own back behaviour
            // picks the screen that shows next.
            activity.onBackPressed();
        } else if (id != null && id == R.id.messageDetailUserImageBaseView) {
            // With avatarId -1 the user image click does nothing.
            if (avatarId != -1) {
                AppCallback appCallback = callback;
                if (appCallback != null) {
                    // Throws if callback is still unset, that is, before onActivityCreated has
                    // run.
                    appCallback.onShowFragment(new UserDetailFragment(modId, userName, avatarId, null), true, false, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.USER_DETAIL_FRAGMENT);
                    // Runs after onShowFragment, so the keyboard closes once the new screen has
                    // been requested.
                    resetEditText();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("appCallback");
                    throw null;
                }
            }
        } else if (id == null || id.intValue() != R.id.messageDetailCallButtonView) {
            if (id != null && id == R.id.messageDetailIOMediaButtonView) {
                Context context = getContext();
                if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intent intent = new Intent(context, CameraPackMain.class);
                // These extras set up CameraPackMain: compress value 85, video_mod off, square
                // crop aspect and the message output directory. Their meaning comes from that
                // activity.
                intent.putExtra("bitmap_compress", 85);
                intent.putExtra("video_mod", false);
                intent.putExtra("aspect_type", CameraCropEnum.CROP_ASPECT_SQUARE);
                intent.putExtra("directory_type", CameraOutDirectoryEnum.MESSAGE_DIRECTORY);
                // The request code ties the camera result to MESSAGE_DETAIL_IN_MEDIA_CALLBACK.
                startActivityForResult(intent, ActivityResultEnum.MESSAGE_DETAIL_IN_MEDIA_CALLBACK.getCode());
                Activity activity2 = getActivity();
                if (activity2 != null) {
                    // The transition must be set right after starting the activity so it applies
                    // to that start.
                    activity2.overridePendingTransition(AnimEnum.ENTER_RIGHT.getValue(), AnimEnum.EXIT_LEFT.getValue());
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
        } else if (!isOnline) {
            AppCallback appCallback2 = callback;
            if (appCallback2 != null) {
                String string = getString(R.string.call_main_not_call_1_text);
                Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.call_main_not_call_1_text)");
                appCallback2.onPopupMessage(false, string);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("appCallback");
            throw null;
        } else {
            Context context2 = getContext();
            if (context2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull(context2, "context!!");
            // A call is offered only if this user has sent at least one message (me=0).
            // CallCheckCallback opens the call screen on true or shows a popup on false.
            MessageDao dao = DatabaseHelper.getInstance(context2).dao;
            int ownerId = this.modId;
            Function1<Boolean, Unit> callCheck = new CallCheckCallback(this);
            // A null dao throws NullPointerException here, before any query runs.
            Objects.requireNonNull(dao);
            // count the messages received from this user
            String query = "select count(id) from tbl_messages where owner=" + ownerId + " and me=0";
            SQLiteDatabase readableDatabase = dao.dbHelper.getReadableDatabase();
            Cursor cursor = readableDatabase.rawQuery(query, null);
            // count always returns one row, so the callback runs once with true or false.
            if (cursor.moveToFirst()) {
                callCheck.invoke(cursor.getInt(0) > 0);
            }
            // The cursor is closed only after the callback has run, so it stays open while the
            // next screen is requested.
            cursor.close();
        }
    }

    /**
     * Throws if the inflater is null. rootView keeps the inflated view, but findCachedView reads
     * getView() rather than this field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            Intrinsics.checkParameterIsNotNull(inflater, "inflater");
            throw null;
        }
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View inflate = inflater.inflate(R.layout.layout_message_detail, container, false);
        rootView = inflate;
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This instance is used below for getMd5; myUserId itself is a static field.
        AppUtils appUtils = AppUtils.INSTANCE;
        // myUserId holds this chat partner while the screen exists; onDestroy resets it to 0.
        AppUtils.myUserId = this.modId;
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The host context must implement AppCallback, or this cast throws ClassCastException.
        // Until this line, callback is null and the paths that use it throw.
        callback = (AppCallback) context;
        // run() is called directly, so the unread check and status update finish on this thread
        // before the header views are filled.
        new Thread(new MessageStatusUpdater(this)).run();
        // findCachedView relies on getView(), which is set once onCreateView has returned. These
        // lookups therefore work here and would return null before that.
        TextView textView = (TextViewWithFont) findCachedView(ViewIds.messageDetailUserNameView);
        Intrinsics.checkExpressionValueIsNotNull(textView, "messageDetailUserNameView");
        textView.setText(userName);
        // Without an avatar (-1), the layout's own image stays.
        if (avatarId != -1) {
            // The URL ends with appUtils.getMd5 of modId's decimal text, for example of "42" for
            // modId 42.
            String str = AppUtils.serverUrl + "AppImage/getImageFromProfil/" + appUtils.getMd5(String.valueOf(modId));
            Context context2 = getContext();
            if (context2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull(context2, "context!!");
            ImageView imageView = (ImageView) findCachedView(ViewIds.messageDetailUserImageView);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "messageDetailUserImageView");
            // The local copy becomes the Glide signature, so a new avatarId makes Glide load the
            // same URL again instead of using its cached image.
            short avatarId = this.avatarId;
            if (str == null) {
                Intrinsics.checkParameterIsNotNull(str, "imageUrl");
                throw null;
            }
            RequestBuilder<Drawable> requestBuilder = Glide.with(context2).load(str).signature(new ObjectKey(avatarId));
            Objects.requireNonNull(requestBuilder);
            // circleCrop draws the image as a circle, and default_user shows until the load
            // finishes or if it fails.
            requestBuilder.circleCrop().placeholder(R.drawable.default_user)
                    .into(imageView);
        }
        ((TextViewWithFont) findCachedView(ViewIds.messageDetailCloseButtonView)).setOnClickListener(this);
        ((FrameLayout) findCachedView(ViewIds.messageDetailUserImageBaseView)).setOnClickListener(this);
        ((FrameLayout) findCachedView(ViewIds.messageDetailCallButtonView)).setOnClickListener(this);
        ((TextViewWithFont) findCachedView(ViewIds.messageDetailIOMediaButtonView)).setOnClickListener(this);
    }

    /**
     * Registration comes before UserStatusSender runs, so the fragment is already subscribed while
     * that code executes.
     */
    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            // The window resizes for the keyboard while this screen is visible; onStop restores
            // ADJUST_PAN.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // This registration pairs with the unregister in onStop. EventBus throws if the same
            // subscriber registers twice.
            EventBus.getDefault().register(this);
            new Thread(new UserStatusSender(this)).run();
            return;
        }
        // With no activity it throws before registering, so the EventBus subscription is never
        // made.
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Delivered on the main thread. Events for other users are ignored. The icon, the status text
     * and isOnline all follow the event, and isOnline decides whether the call button starts a
     * call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(EventBusUserStatus event) {
        // A null event throws through checkParameterIsNotNull.
        if (event != null) {
            // Events for other chats skip every view update and isOnline.
            if (event.getModId() == this.modId) {
                TextView textView;
                int i;
                boolean modIsOnline = event.getModIsOnline();
                // If the view hierarchy is gone, findCachedView returns null and the check below
                // throws IllegalStateException.
                RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.messageDetailUserStatusIconView);
                Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "messageDetailUserStatusIconView");
                Context context = getContext();
                if (modIsOnline) {
                    if (context == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    relativeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.online_status_icon));
                    textView = (TextViewWithFont) findCachedView(ViewIds.messageDetailUserStatusTextView);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "messageDetailUserStatusTextView");
                    i = R.string.online_text;
                } else {
                    if (context == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    relativeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.offline_status_icon));
                    textView = (TextViewWithFont) findCachedView(ViewIds.messageDetailUserStatusTextView);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "messageDetailUserStatusTextView");
                    i = R.string.offline_text;
                }
                // The status text always comes from online_text or offline_text, whichever branch
                // ran.
                textView.setText(getString(i));
                // isOnline starts false, so the call button shows only the offline popup until an
                // event reports the user online.
                this.isOnline = modIsOnline;
                return;
            }
            return;
        }
        Intrinsics.checkParameterIsNotNull(event, "event");
        throw null;
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, so a fragment whose onActivityCreated never ran still sends the
        // notice and clears myUserId.
        super.onDestroy();
        // 0 clears the partner id set in onActivityCreated.
        AppUtils.myUserId = 0;
        // Sends this modId with process 2 on the user process channel. run() is called directly,
        // so this runs during onDestroy on the calling thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The catch only logs, so the emit still goes ahead with whatever fields were
                // added. For modId 42 the payload is {"id":42,"process":2}.
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("id", MessageDetailFragmentBase.this.modId);
                    jsonParams.put("process", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Context context = MessageDetailFragmentBase.this.getContext();
                if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
                // Creates the shared ChatSocket from this fragment's context the first time it is
                // needed; later calls reuse that instance.
                if (ChatSocket.instance == null) {
                    ChatSocket.instance = new ChatSocket(context);
                }
                ChatSocket socket = ChatSocket.instance;
                if (socket == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Sent on user_process_channel_app2server; emitIfConnected decides whether
                // anything goes out.
                socket.emitIfConnected("user_process_channel_app2server", jsonParams);
            }
        }).run();
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            // Puts back pan mode so other screens do not inherit the resize mode set in onStart.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Pairs with the register in onStart.
            EventBus.getDefault().unregister(this);
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Calls toggleKeyboard with false on the message input before another screen is shown over
     * this one. Throws if the fragment has no context.
     */
    public final void resetEditText() {
        // toggleKeyboard is an instance method, so the shared INSTANCE is needed.
        AppUtils appUtils = AppUtils.INSTANCE;
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        // If the view is gone, the edit text passed here is null.
        appUtils.toggleKeyboard(context, false, (MessageDetailEditText) findCachedView(ViewIds.messageDetailIOEditTextView));
    }

    /**
     * Throws if read before onActivityCreated has set callback.
     */
    public final AppCallback getAppCallback() {
        // CallCheckCallback reads the callback through this getter. An unset callback throws
        // instead of silently skipping the popup or call screen.
        AppCallback appCallback = this.callback;
        if (appCallback != null) {
            return appCallback;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appCallback");
        throw null;
    }

    /**
     * An avatarId of -1 means no avatar is loaded and the user image click does nothing.
     */
    public MessageDetailFragmentBase(int modId, String userName, short avatarId) {
        // modId is final, but userName and avatarId are public and can change after construction;
        // later reads use whatever value they then hold.
        this.modId = modId;
        this.userName = userName;
        this.avatarId = avatarId;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the old hierarchy and must not be reused once the view is
        // recreated.
        clearViewCache();
    }

    /**
     * Null until onActivityCreated; every user here throws on null rather than skipping.
     */
    public AppCallback callback;
    /**
     * Only onMessageEvent writes it and only onClick reads it. It starts false, as Java fields do.
     */
    public boolean isOnline;
    /**
     * -1 means no avatar. Any other value is also the Glide cache signature.
     */
    public short avatarId;
    public String userName;
    /**
     * Partner's user id, used for the SQL owner filter, myUserId, the avatar URL, the event filter
     * and the socket payload.
     */
    public final int modId;
    public View rootView;
    /**
     * Raw map from boxed Integer view ids to views, created on the first lookup.
     */
    public HashMap viewCache;

    public void clearViewCache() {
        // The map is emptied but kept, so the next lookup after a view recreation refills it from
        // the new hierarchy.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Caches findViewById results by id. With no fragment view it returns null and caches nothing.
     * An id not found is cached as null, so it is looked up again on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        // The int key is boxed to Integer, the same key type put uses below.
        View cachedView = (View) hashMap.get(i);
        // Null covers both an id never looked up and one cached as not found, so both search the
        // view again.
        if (cachedView == null) {
            View view = getView();
            if (view == null) {
                return null;
            }
            cachedView = view.findViewById(i);
            hashMap.put(i, cachedView);
        }
        return cachedView;
    }

    /**
     * Gets whether the partner has sent any message. On true it opens OutgoingCallFragment with a
     * MessageSender that sends through this fragment; on false it shows a popup.
     */
    static final class CallCheckCallback extends Lambda implements Function1 {

        /**
         * Held so invoke can reach the fragment's callback, fields and strings.
         */
        final MessageDetailFragmentBase fragment;

        @Override
        public Object invoke(Object hasReceived) {
            // The argument is the Boolean from the count check; a null argument would fail when
            // unboxed.
            if ((Boolean) hasReceived) {
                // MessageSender receives this callback, which links the call screen back to this
                // fragment.
                fragment.getAppCallback().onShowFragment(
                        new OutgoingCallFragment(fragment.modId, fragment.userName, fragment.avatarId, new MessageSender(this)),
                        true, true, AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM,
                        FragmentEnum.OUTGOING_CALL_FRAGMENT);
                fragment.resetEditText();
            } else {
                // The false case uses call_main_not_call_2_text, which differs from the offline
                // popup in onClick.
                AppCallback appCallback = fragment.getAppCallback();
                String string = fragment.getString(R.string.call_main_not_call_2_text);
                Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.call_main_not_call_2_text)");
                appCallback.onPopupMessage(false, string);
            }
            // Unit is the required Function1 result; callers ignore it.
            return Unit.INSTANCE;
        }

        CallCheckCallback(MessageDetailFragmentBase fragment) {
            // The 1 passed to Lambda is the arity: invoke takes one argument.
            super(1);
            this.fragment = fragment;
        }
    }
}
