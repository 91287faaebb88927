/*
 * A story reply composer: a text field and eight emoji buttons send a message to the user given by
 * userId. onActivityCreated wires the field's event callback and the click listeners, and both
 * lead to sendMessage. sendMessage stores the user and the message locally, posts an EventBus
 * event and emits a socket payload. The host hears the outcome through callback: (true, emoji
 * drawable) after an emoji is sent, and (false, 0) when the composer is closed from the field.
 * View lookups go through findCachedView, whose cache lasts only as long as the fragment's view.
 */
package app.story.shower;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.main.ViewIds;
import app.config.AppUtils;
import app.database.DatabaseHelper;
import app.database.MessageDao;
import app.socket.ChatSocket;
import app.state.AppState;

import com.eltenia.android.Background.Events.EventBusMessage;
import com.eltenia.android.Libs.DateTimeCalculator;
import com.eltenia.android.Libs.SoftInputAssist;
import com.eltenia.android.Libs.StoryShowerEditText;
import com.eltenia.android.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_story_shower_message, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the hierarchy being destroyed. Emptying the map stops a
        // recreated view from being answered with stale ones.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Looks a view up by id once, then serves it from viewCache. Returns null while the fragment
     * has no view. A lookup that finds nothing stores null, and the next call treats that as a
     * miss and searches again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Runs after onCreateView, so the layout can be reached here. softInputAssist is assigned
     * here, before onResume and onPause use it.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        // Initialize Soft Keyboard
        this.softInputAssist = new SoftInputAssist(activity, (FrameLayout) this.findCachedView(ViewIds.storyShowerMessageBaseView));

        // Events reported by the message field
        ((StoryShowerEditText) this.findCachedView(ViewIds.storyShowerMessageEditTextView)).setCallback(new Function1() {
            // Boxed entry point: the field reports a Number, which is narrowed to a byte before
            // dispatch.
            public Object invoke(Object value) {
                this.invoke(((Number) value).byteValue());
                return Unit.INSTANCE;
            }

            // Event codes: 0 shows the keyboard and fades the composer in; 1 hides the keyboard,
            // reports (false, 0) and goes back; 2 discards the typed text; 3 sends it. Any other
            // code does nothing.
            public final void invoke(byte event) {
                if (event != 0) {
                    if (event != 1) {
                        if (event == 2) {
                            // Discard the typed text
                            StoryShowerEditText editText = (StoryShowerEditText) MessageFragment.this.findCachedView(ViewIds.storyShowerMessageEditTextView);
                            Editable text = editText.getText();
                            if (text != null) {
                                text.clear();
                            }

                            ((FrameLayout) MessageFragment.this.findCachedView(ViewIds.storyShowerMessageBaseView)).requestFocus();
                        } else if (event == 3) {
                            // Send the typed text
                            StoryShowerEditText editText = (StoryShowerEditText) MessageFragment.this.findCachedView(ViewIds.storyShowerMessageEditTextView);
                            // Trimmed, so text made only of spaces counts as empty. For example, "
                            // hi " is sent as "hi".
                            String message = StringsKt.trim((CharSequence) String.valueOf(editText.getText())).toString();
                            StoryShowerEditText clearedEditText = (StoryShowerEditText) MessageFragment.this.findCachedView(ViewIds.storyShowerMessageEditTextView);
                            // The field is cleared even when nothing is sent.
                            Editable text = clearedEditText.getText();
                            if (text != null) {
                                text.clear();
                            }

                            if (message.length() > 0) {
                                // Typed text goes out as message type 0, with no follow-up action.
                                MessageFragment.this.sendMessage(message, (byte) 0, null);
                            }

                            ((FrameLayout) MessageFragment.this.findCachedView(ViewIds.storyShowerMessageBaseView)).requestFocus();
                        }
                    } else {
                        AppUtils appUtils = AppUtils.INSTANCE;
                        Context context = MessageFragment.this.getContext();
                        if (context == null) {
                            throw new NullPointerException();
                        }

                        appUtils.toggleKeyboard(context, false, (StoryShowerEditText) MessageFragment.this.findCachedView(ViewIds.storyShowerMessageEditTextView));
                        // Reports false with no drawable, the counterpart of the (true, drawable)
                        // that EmojiClickAction sends.
                        MessageFragment.this.callback.invoke(false, 0);
                        FragmentActivity currentActivity = MessageFragment.this.getActivity();
                        if (currentActivity == null) {
                            throw new NullPointerException();
                        }

                        currentActivity.onBackPressed();
                    }
                } else {
                    AppUtils appUtils = AppUtils.INSTANCE;
                    Context context = MessageFragment.this.getContext();
                    if (context == null) {
                        throw new NullPointerException();
                    }

                    appUtils.toggleKeyboard(context, true, null);
                    this.animateFragment();
                }
            }

            private final void animateFragment() {
                FrameLayout baseView = (FrameLayout) MessageFragment.this.findCachedView(ViewIds.storyShowerMessageBaseView);
                if (baseView == null) {
                    throw new NullPointerException();
                }

                ViewPropertyAnimator animator = baseView.animate();
                if (animator == null) {
                    throw new NullPointerException();
                }

                // Fades the base view to full opacity over 300 ms. ShowMessageRunnable runs when
                // the fade starts.
                animator.alpha(1.0F).setDuration(300L).withStartAction(new ShowMessageRunnable(MessageFragment.this));
            }
        });
        ((FrameLayout) this.findCachedView(ViewIds.storyShowerMessageBaseView)).setOnClickListener(this);
        ((CardView) this.findCachedView(ViewIds.storyShowerMessageSendButtonView)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(ViewIds.storyShowerMessageEmoji1ButtonView)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(ViewIds.storyShowerMessageEmoji2ButtonView)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(ViewIds.storyShowerMessageEmoji3ButtonView)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(ViewIds.storyShowerMessageEmoji4ButtonView)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(ViewIds.storyShowerMessageEmoji5ButtonView)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(ViewIds.storyShowerMessageEmoji6ButtonView)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(ViewIds.storyShowerMessageEmoji7ButtonView)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(ViewIds.storyShowerMessageEmoji8ButtonView)).setOnClickListener(this);

        // Runs 300 ms later. softInputAssist is assigned above by then; if the composer was left
        // and its views are gone, nothing is done.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                // The fragment may have lost its view during the delay; the lookups below would
                // then find nothing.
                if (MessageFragment.this.getView() == null) return;
                // Resume Keyboard
                MessageFragment.this.softInputAssist.onResume();
                ((StoryShowerEditText) MessageFragment.this.findCachedView(ViewIds.storyShowerMessageEditTextView)).requestFocus();
            }
        }, 300L);
    }

    /**
     * Emoji button N sends the digit N as message type 1, with an EmojiClickAction for index N -
     * 1. For example, button 5 sends "5" and then reports emoji_5. The send button sends the
     * trimmed field text as type 0, if any. Every path, including a null view, ends with focus on
     * the base view.
     */
    public void onClick(@Nullable View view) {
        Integer viewId;
        byte messageType;
        if (view != null) {
            viewId = view.getId();
        } else {
            viewId = null;
        }
        // viewId is null only for a null view; each comparison checks that first, so unboxing
        // cannot fail.
        if (viewId != null && viewId == R.id.storyShowerMessageBaseView) {
            ((FrameLayout) this.findCachedView(ViewIds.storyShowerMessageBaseView)).requestFocus();
        } else {
            String message;
            Function0 action;
            if (viewId != null && viewId == R.id.storyShowerMessageEmoji1ButtonView) {
                message = String.valueOf(1);
                action = new EmojiClickAction(0, this);
                messageType = (byte) 1;
                this.sendMessage(message, messageType, action);
            } else if (viewId != null && viewId == R.id.storyShowerMessageEmoji2ButtonView) {
                message = String.valueOf(2);
                action = new EmojiClickAction(1, this);
                messageType = (byte) 1;
                this.sendMessage(message, messageType, action);
            } else if (viewId != null && viewId == R.id.storyShowerMessageEmoji3ButtonView) {
                message = String.valueOf(3);
                action = new EmojiClickAction(2, this);
                messageType = (byte) 1;
                this.sendMessage(message, messageType, action);
            } else if (viewId != null && viewId == R.id.storyShowerMessageEmoji4ButtonView) {
                message = String.valueOf(4);
                action = new EmojiClickAction(3, this);
                messageType = (byte) 1;
                this.sendMessage(message, messageType, action);
            } else if (viewId != null && viewId == R.id.storyShowerMessageEmoji5ButtonView) {
                message = String.valueOf(5);
                action = new EmojiClickAction(4, this);
                messageType = (byte) 1;
                this.sendMessage(message, messageType, action);
            } else if (viewId != null && viewId == R.id.storyShowerMessageEmoji6ButtonView) {
                message = String.valueOf(6);
                action = new EmojiClickAction(5, this);
                messageType = (byte) 1;
                this.sendMessage(message, messageType, action);
            } else if (viewId != null && viewId == R.id.storyShowerMessageEmoji7ButtonView) {
                message = String.valueOf(7);
                action = new EmojiClickAction(6, this);
                messageType = (byte) 1;
                this.sendMessage(message, messageType, action);
            } else if (viewId != null && viewId == R.id.storyShowerMessageEmoji8ButtonView) {
                message = String.valueOf(8);
                action = new EmojiClickAction(7, this);
                messageType = (byte) 1;
                this.sendMessage(message, messageType, action);
            } else {
                if (viewId != null && viewId == R.id.storyShowerMessageSendButtonView) {
                    StoryShowerEditText editText = (StoryShowerEditText) this.findCachedView(ViewIds.storyShowerMessageEditTextView);
                    message = StringsKt.trim((CharSequence) String.valueOf(editText.getText())).toString();
                    StoryShowerEditText clearedEditText = (StoryShowerEditText) this.findCachedView(ViewIds.storyShowerMessageEditTextView);
                    // Cleared whether or not anything is sent.
                    Editable text = clearedEditText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    boolean hasText;
                    if (message.length() > 0) {
                        hasText = true;
                    } else {
                        hasText = false;
                    }

                    if (hasText) {
                        this.sendMessage(message, (byte) 0, (Function0) null);
                    }

                    ((FrameLayout) this.findCachedView(ViewIds.storyShowerMessageBaseView)).requestFocus();
                    return;
                }

                ((FrameLayout) this.findCachedView(ViewIds.storyShowerMessageBaseView)).requestFocus();
                return;
            }
        }

        ((FrameLayout) this.findCachedView(ViewIds.storyShowerMessageBaseView)).requestFocus();
    }

    /**
     * Uses softInputAssist, which onActivityCreated has assigned before the fragment first
     * resumes; onResume does the same.
     */
    public void onPause() {
        super.onPause();
        SoftInputAssist assist = this.softInputAssist;
        assist.onPause();
    }

    public void onResume() {
        super.onResume();
        this.softInputAssist.onResume();
    }

    /**
     * The database writes, the EventBus post and the emit call all come before callback runs. For
     * an emoji, EmojiClickAction therefore reports only after the message has been handed on. Each
     * lookup of the context throws NullPointerException if the fragment has lost it.
     */
    public final void sendMessage(String validMessage, byte messageType, Function0<Unit> callback) {
        Context userContext = this.getContext();
        if (userContext == null) {
            throw new NullPointerException();
        }

        DatabaseHelper helper = DatabaseHelper.getInstance(userContext);
        MessageDao userDao = helper.dao;
        // Records the receiving user (id, name, image) locally before inserting the message
        // addressed to that id.
        userDao.saveUser(false, false, userId, userName, userImage, null);
        Context messageContext = this.getContext();
        if (messageContext == null) {
            throw new NullPointerException();
        }

        helper = DatabaseHelper.getInstance(messageContext);
        MessageDao messageDao = helper.dao;
        int receiverId = this.userId;

        AppUtils appUtils = AppUtils.INSTANCE;
        String encodedMessage = appUtils.urlEncodeOrDecode(validMessage, true);
        DateTimeCalculator.Companion calculator = DateTimeCalculator.Companion;
        Context dateContext = this.getContext();
        if (dateContext == null) {
            throw new NullPointerException();
        }

        String currentDateTime = calculator.get(dateContext).getCurrentDateTime();
        // messageType passes through (0 for typed text, 1 for an emoji); the other flags and codes
        // are the same for every message sent from here.
        messageDao.insertMessage(receiverId, true, encodedMessage, (byte) 5, messageType, 0, true, (byte) 2, currentDateTime);

        // Local event payload: id and receiver are both this.userId, and it carries the receiver's
        // own name and image, unlike the socket payload below.
        JSONObject eventParams = new JSONObject();
        try {
            eventParams.put("id", this.userId);
            eventParams.put("username", userName);
            eventParams.put("image", userImage);
            eventParams.put("receiver", this.userId);
            eventParams.put("data", appUtils.urlEncodeOrDecode(validMessage, true));
            eventParams.put("type", 5);
        } catch (JSONException e) {
            // The checked exception from put is rethrown unchecked.
            throw new RuntimeException(e);
        }

        // Event
        EventBus.getDefault().post(new EventBusMessage(eventParams));

        // Send Socket
        JSONObject socketParams = new JSONObject();
        try {
            // The socket payload uses AppState.userId as id, an empty username and image -1.
            // messageType goes under "from".
            socketParams.put("id", AppState.userId);
            socketParams.put("username", "");
            socketParams.put("image", -1);
            socketParams.put("receiver", this.userId);
            socketParams.put("data", appUtils.urlEncodeOrDecode(validMessage, true));
            socketParams.put("type", 5);
            socketParams.put("from", messageType);
            socketParams.put("duration", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Context socketContext = this.getContext();
        if (socketContext == null) {
            throw new NullPointerException();
        }

        // The shared ChatSocket is created on first use with this fragment's context and reused
        // after that.
        if (ChatSocket.instance == null) {
            ChatSocket.instance = new ChatSocket(socketContext);
        }
        ChatSocket chatSocket = ChatSocket.instance;
        if (chatSocket == null) {
            throw new NullPointerException();
        }

        chatSocket.emitIfConnected("message_channel_app2server", socketParams);
        // Null for typed text; for an emoji it is the EmojiClickAction that reports the drawable.
        if (callback != null) {
            callback.invoke();
        }

    }

    /**
     * callback receives (true, drawable id) after an emoji send, and (false, 0) when the composer
     * is closed from the field.
     */
    public MessageFragment(int userId, String userName, short userImage, Function2<? super Boolean, ? super Integer, Unit> callback) {
        super();
        this.userId = userId;
        this.userName = userName;
        this.userImage = userImage;
        this.callback = (Function2<Boolean, Integer, Unit>) callback;
    }

    /**
     * The receiver of every message sent here, also used as id in the local event.
     */
    public final int userId;
    public final String userName;
    public final short userImage;
    public final Function2<Boolean, Integer, Unit> callback;
    /**
     * Created on first use by findCachedView and emptied in onDestroyView; its keys are view ids
     * boxed as Integer.
     */
    public HashMap viewCache;
    public SoftInputAssist softInputAssist;

}
