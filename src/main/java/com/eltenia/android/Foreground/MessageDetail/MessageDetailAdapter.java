/*
 * Binds one conversation's messages to four kinds of RecyclerView row: date separators, call
 * entries, the user's own messages and the other participant's messages. It also drives one shared
 * ExoPlayer for every voice message. The messages list is the single source for both choosing the
 * view type and binding, and the adapter never calls notify methods itself; it asks the callback
 * to refresh a row by index. Voice playback state is shared between each message's PlayerState and
 * playingUId. togglePlayback, the player's state listener and the 50 ms positionUpdater all read
 * and write that state. Taps inside row holders become callback events for image detail, user
 * detail and media re-upload.
 */
package com.eltenia.android.Foreground.MessageDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.state.AppState;
import app.messagedetail.MediaPlayerPrepare;
import app.config.AppUtils;
import app.media.audio.player.model.PlayerState;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.eltenia.android.Background.Models.ModelMessageDetail;
import com.eltenia.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * One adapter serves both sides of the chat. The view type is chosen from the message data type
 * first and from getModIsMe second. The no-argument Handler created in the constructor binds to
 * the constructing thread's Looper, so the adapter is expected to be built on the thread that
 * draws the list.
 */
public final class MessageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * The other participant's id. It is hashed with getMd5 to build the server paths for their
     * images, audio and avatar.
     */
    public final int userId;
    public final MessageDetailAdapterCallback callback;
    /**
     * Name shown on the other participant's id-card rows. It is not final, so a new value appears
     * the next time such a row is bound.
     */
    public String userName;
    /**
     * Used as the Glide signature for the other participant's avatar, so a new value changes the
     * cache key and forces a fresh download. A value of -1 makes TargetRowViewHolder skip loading
     * the avatar entirely.
     */
    public short profileImageId;

    /**
     * Rows in display order; adapter positions index straight into this list. Anything that
     * changes an entry must then trigger a redraw of that row through onAdapterNotifyChanged.
     */
    public final List<ModelMessageDetail> messages;

    /**
     * A single player shared by all voice rows, so at most one voice message is loaded at a time.
     */
    public SimpleExoPlayer player;
    /**
     * UId of the message whose audio the player holds, or -1 when none does. togglePlayback uses
     * it to tell a pause or resume apart from a switch to another message.
     */
    public long playingUId;

    public final Handler handler;
    /**
     * Self-rescheduling task that copies the player's position into the playing row's model while
     * audio is playing.
     */
    public final Runnable positionUpdater;

    /**
     * Host-side hooks. onAdapterNotifyChanged is the only way this adapter gets a changed row
     * redrawn.
     */
    public interface MessageDetailAdapterCallback {
        /**
         * imageFrom is 2 from received rows, and 0 or 1 from own rows depending on whether the
         * image is still local.
         */
        void onImageDetail(byte imageFrom, @NotNull String fileName, byte mediaFrom);
        void onUserDetail();
        /**
         * Raised from the resend button after the row's status has already been set to 3.
         */
        void onMediaReUpload(long messageUId,@NotNull String fileName,byte messageDataType,
                             byte mediaFrom, int duration);
        void onAdapterNotifyChanged(int position);
    }

    /**
     * Builds the player and the position ticker, and wires the two together through the player
     * listener. The ticker is not started here; it is first posted when the player reaches
     * STATE_READY.
     */
    public MessageDetailAdapter(Context context, int userId, @NotNull String modUserName,
                                short profileImageId, MessageDetailAdapterCallback callback) {
        this.context = context;
        this.userId = userId;
        userName = modUserName;
        this.profileImageId = profileImageId;
        this.callback = callback;


        messages = new ArrayList<>();
        player = new SimpleExoPlayer.Builder(context).build();
        playingUId = -1;

        handler = new Handler();
        positionUpdater = new Runnable() {
            @Override
            public void run() {
                if (playingUId != -1){
                    if (player.isPlaying()){
                        int voicePosition = indexOfUId(playingUId);
                        if (voicePosition > -1){
                            // Player position in milliseconds, narrowed to int. For example, after
                            // 1234 ms of playback the model holds 1234, and the next bind shows
                            // that as the progress bar value.
                            messages.get(voicePosition).getModPlayer().position = (int) player.getCurrentPosition();
                            // A redraw is requested every tick while audio plays, so the row's
                            // progress and elapsed time refresh about 20 times a second.
                            callback.onAdapterNotifyChanged(voicePosition);
                        }
                    }
                }
                // Reposts itself on every run, even when nothing is playing or the player is
                // paused. It keeps ticking until removeCallbacks is called, which the listener
                // does on STATE_ENDED and before each re-post on STATE_READY.
                handler.postDelayed(this,50);
            }
        };

        // With playWhenReady true, a newly prepared message starts playing by itself once it has
        // buffered. togglePlayback later flips this flag to pause and resume.
        player.setPlayWhenReady(true);
        player.setWakeMode(C.WAKE_MODE_LOCAL);
        // With repeat off, a finished clip reaches STATE_ENDED, which is the only place the row is
        // reset to the start.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_READY:
                        // This state callback also fires when playWhenReady changes while the
                        // player is READY, for example on pause or resume. Removing the task first
                        // keeps at most one copy of positionUpdater in the queue instead of
                        // stacking 50 ms loops.
                        handler.removeCallbacks(positionUpdater);
                        handler.post(positionUpdater);
                        break;
                    case Player.STATE_ENDED:
                        handler.removeCallbacks(positionUpdater);
                        // Looked up again because the list may have changed while the clip was
                        // playing. If the message is gone, only playingUId is cleared.
                        int voicePosition = indexOfUId(playingUId);
                        if (voicePosition > -1){
                            messages.get(voicePosition).getModPlayer().position = 0;
                            messages.get(voicePosition).getModPlayer().isPlaying = false;
                            callback.onAdapterNotifyChanged(voicePosition);
                        }
                        // With -1, the next tap on any voice row takes the nothing-loaded path and
                        // prepares a fresh source.
                        playingUId = -1L;
                        break;
                }
            }
        });

    }

    /**
     * Play and pause entry point for both row kinds. If nothing is loaded, the tapped message is
     * prepared. If the tapped message is already loaded, its play flag is flipped without
     * reloading. If a different message is loaded, the old row is cleared and the tapped one is
     * prepared. The tapped UId is expected to be present in messages.
     */
    public static final void togglePlayback(MessageDetailAdapter adapter, long messageUId) {
        final int voicePosition = adapter.indexOfUId(messageUId);
        // Built up front with the tapped row's index, but invoked only on the two paths that load
        // new audio.
        MediaPlayerPrepare mediaPlayerPrepare = new MediaPlayerPrepare(adapter,voicePosition);
        if (adapter.playingUId != -1) {
            // Same message tapped again, so this is a pause or resume of audio that is already
            // loaded.
            if (messageUId == adapter.playingUId) {
                adapter.messages.get(voicePosition).getModPlayer().isPlaying = !adapter.messages.get(voicePosition).getModPlayer().isPlaying;
                // Follows the model flag, so a pause tap while the player is still buffering
                // pauses it too.
                adapter.player.setPlayWhenReady(adapter.messages.get(voicePosition).getModPlayer().isPlaying);
                adapter.callback.onAdapterNotifyChanged(voicePosition);
                return;
            } else {
                // Switching messages: the previous row is marked not playing and redrawn so its
                // button goes back to the play icon.
                int prevVoicePosition = adapter.indexOfUId(adapter.playingUId);
                if (prevVoicePosition > -1) {
                    adapter.messages.get(prevVoicePosition).getModPlayer().isPlaying = false;
                    adapter.callback.onAdapterNotifyChanged(prevVoicePosition);
                }
                adapter.playingUId = messageUId;
                // isPlaying is false while paused or buffering, so stop is only called when audio
                // is actually running.
                if (adapter.player.isPlaying()) {
                    adapter.player.stop();
                }
            }
        } else {
            adapter.playingUId = messageUId;
        }
        // Set before invoking the preparer so the tapped row already carries the playing flag when
        // it is next bound.
        adapter.messages.get(voicePosition).getModPlayer().isPlaying = true;
        mediaPlayerPrepare.invoke();
    }

    /**
     * Linear scan returning the first row whose UId matches, or -1 when there is none.
     * positionUpdater calls this on every tick while playing, so its cost grows with the list
     * length.
     */
    public final int indexOfUId(long messageUId) {
        int index = 0;
        for (ModelMessageDetail data : messages) {
            if (data.getModUId() == messageUId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Switches a message to its server copy once an upload result arrives. The row is marked not
     * local, so the next bind builds a server URL from AppState.userId instead of using modData as
     * a path. Nothing happens when the UId is not in the list.
     */
    public final void updateMedia(long messageUId, @NotNull String serverName, byte messageStatus) {
        int index = -1;
        int current = 0;
        for (ModelMessageDetail data : messages) {
            if (data.getModUId() == messageUId) {
                index = current;
                break;
            }
            current++;
        }
        if (index > -1) {
            // Stores serverName as given. Bind code passes modData through urlEncodeOrDecode(…,
            // false) before using it.
            messages.get(index).setModData(serverName);
            messages.get(index).setModMediaIsLocal(false);
            messages.get(index).setModStatus(messageStatus);
            callback.onAdapterNotifyChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    // View types: 3 = date separator, 2 = phone call, 1 = own message, 0 = received message
    @Override
    public int getItemViewType(int position) {
        // Data types 0 and 6 are checked before the own/received split, so a call or date row
        // never uses a message layout. This switch must stay in step with onBindViewHolder,
        // because the casts there assume these exact types.
        switch (messages.get(position).getModDataType()) {
            case 0:
                return 3;
            case 6:
                return 2;
            default:
                if (messages.get(position).getModIsMe()) {
                    return 1;
                } else {
                    return 0;
                }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.layout_message_detail_my_row, parent, false);
                viewHolder = new MyRowViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.layout_message_detail_phone_call_row, parent, false);
                viewHolder = new PhoneCallViewHolder(view);
                break;
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.layout_message_detail_target_row, parent, false);
                viewHolder = new TargetRowViewHolder(view);
                break;
            // Catches view type 3 and any other value, so an unexpected type gets the
            // date-separator layout rather than no holder.
            default:
                view = LayoutInflater.from(context).inflate(R.layout.layout_message_detail_datetime_row, parent, false);
                viewHolder = new DateTimeViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder casts rely on getItemViewType having picked the matching layout for this same
        // position.
        switch (messages.get(position).getModDataType()) {
            case 0:
                bindDateTimeViewHolder((DateTimeViewHolder) viewHolder, position);
                break;
            case 6:
                bindPhoneCallViewHolder((PhoneCallViewHolder) viewHolder, position);
                break;
            default:
                if (messages.get(position).getModIsMe()) {
                    bindMyRowViewHolder((MyRowViewHolder) viewHolder, position);
                } else {
                    bindTargetRowViewHolder((TargetRowViewHolder) viewHolder, position);
                }
                break;
        }
    }

    /**
     * Date separator rows show modDateTime as it is, with no splitting.
     */
    private void bindDateTimeViewHolder(@NotNull DateTimeViewHolder dateTimeViewHolder, int position) {
        final ModelMessageDetail modelMessageDetail = messages.get(position);
        dateTimeViewHolder.dateTimeText.setText(modelMessageDetail.getModDateTime());
        dateTimeViewHolder.rowView.setVisibility(View.VISIBLE);
    }

    public final class DateTimeViewHolder extends RecyclerView.ViewHolder {

        public final View rowView;
        public final TextView dateTimeText;

        public DateTimeViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            rowView = itemLayoutView;
            dateTimeText = itemLayoutView.findViewById(R.id.messageDetailRowDateTimeTextView);
        }
    }

    private void bindPhoneCallViewHolder(@NotNull PhoneCallViewHolder phoneCallViewHolder, int position) {
        final ModelMessageDetail modelMessageDetail = messages.get(position);
        // Takes the text after the first space and splits it on colons. A value whose second part
        // is 09:30:00 gives [09, 30, 00]. The value must contain a space, or get(1) throws.
        final List<String> time = StringsKt.split(StringsKt.split(modelMessageDetail.getModDateTime(),
                new String[]{" "}, false, 0).get(1), new String[]{":"}, false, 0);
        StringBuilder callLabel = new StringBuilder();
        // The call state is the decoded modData parsed as a byte, so it must be numeric or
        // Byte.parseByte throws.
        byte callState = Byte.parseByte(AppUtils.INSTANCE.urlEncodeOrDecode(modelMessageDetail.getModData(), false));
        switch (callState) {
            case 0:
                callLabel.append(context.getString(R.string.call_main_outgoing_call_text));
                break;
            case 1:
                callLabel.append(context.getString(R.string.call_main_outgoing_failed_call_text));
                break;
            case 2:
                callLabel.append(context.getString(R.string.call_main_incoming_call_text));
                break;
            case 3:
                callLabel.append(context.getString(R.string.call_main_incoming_failed_call_text));
                break;
            // An unknown state adds no label, so the row shows only " - " followed by the time.
            default:
                break;
        }
        callLabel.append(" - ");
        callLabel.append(time.get(0));
        callLabel.append(":");
        // Only hours and minutes are shown. For example, state 2 with 09:30:00 gives the
        // incoming-call label followed by " - 09:30".
        callLabel.append(time.get(1));
        phoneCallViewHolder.callText.setText(callLabel.toString());
        phoneCallViewHolder.rowView.setVisibility(View.VISIBLE);
    }

    public final class PhoneCallViewHolder extends RecyclerView.ViewHolder {

        public final View rowView;
        public final TextView callText;

        public PhoneCallViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            rowView = itemLayoutView;
            callText = itemLayoutView.findViewById(R.id.messageDetailRowPhoneCallTextView);
        }
    }

    /**
     * Fills a received-message row. It hides every content area, shows the one for this data type,
     * overlays the failure area when the status is 2, and ends with an hh:mm time stamp.
     */
    private void bindTargetRowViewHolder(@NotNull TargetRowViewHolder targetRowViewHolder, int position) {
        final ModelMessageDetail modelMessageDetail = messages.get(position);

        // Holders are recycled, so every area is hidden first. Otherwise a row reused from a
        // different message type would keep its old content visible.
        targetRowViewHolder.textArea.setVisibility(View.GONE);
        targetRowViewHolder.imageBaseArea.setVisibility(View.GONE);
        targetRowViewHolder.voiceArea.setVisibility(View.GONE);
        targetRowViewHolder.idCardArea.setVisibility(View.GONE);
        targetRowViewHolder.storyArea.setVisibility(View.GONE);
        targetRowViewHolder.imageFrom.setVisibility(View.GONE);
        targetRowViewHolder.failArea.setVisibility(View.GONE);

        // Data types: 1 = text, 2 = image, 3 = voice, 4 = id card, 5 = story message
        switch (modelMessageDetail.getModDataType()) {
            case 1:
                targetRowViewHolder.textArea.setText(AppUtils.INSTANCE.urlEncodeOrDecode(modelMessageDetail.getModData(), false));
                targetRowViewHolder.textArea.setVisibility(View.VISIBLE);
                break;
            case 2:
                // The other user's media is addressed under the MD5 of their userId. Own media in
                // bindMyRowViewHolder uses AppState.userId instead.
                String imageUrl = AppUtils.serverUrl + "AppImage/getImageFromMessageDetail/" +
                        AppUtils.INSTANCE.getMd5(String.valueOf(userId)) +
                        "?img=" + AppUtils.INSTANCE.urlEncodeOrDecode(modelMessageDetail.getModData(), false);
                Context mContext = this.context;
                ImageView mImageView = targetRowViewHolder.imageArea;
                // The signature is the constant 0, so the cache key depends only on the URL. A
                // changed image at the same URL can therefore be served from cache.
                Glide.with(mContext).load(imageUrl).signature(new ObjectKey(0)).error(R.drawable.image_error).into(mImageView);
                // A mediaFrom of 2 shows the folder icon; any other value shows the camera icon.
                if (modelMessageDetail.getModMediaFrom() == 2) {
                    targetRowViewHolder.imageFrom.setText(context.getString(R.string.folder_icon));
                } else {
                    targetRowViewHolder.imageFrom.setText(context.getString(R.string.camera_icon));
                }
                targetRowViewHolder.imageFrom.setVisibility(View.VISIBLE);
                targetRowViewHolder.imageBaseArea.setVisibility(View.VISIBLE);
                break;
            case 3:
                // All three voice controls are reset before the status decides which one to show.
                targetRowViewHolder.voiceActionButton.setVisibility(View.GONE);
                targetRowViewHolder.voiceLoader.setVisibility(View.GONE);
                targetRowViewHolder.voiceError.setVisibility(View.GONE);
                // Status 2 replaces the player with an error and the crash text, with the progress
                // set to 0. No URL is attached in this case.
                if (modelMessageDetail.getModStatus() == 2) {
                    targetRowViewHolder.voiceProgress.setProgress(0);
                    targetRowViewHolder.voiceStatus.setText(context.getString(R.string.crash_text));
                    targetRowViewHolder.voiceError.setVisibility(View.VISIBLE);
                } else {
                    PlayerState mediaPlayerModel = modelMessageDetail.getModPlayer();
                    // The playback URL is stored on the row's PlayerState rather than in the view,
                    // so togglePlayback and its preparer can reach it by row index.
                    mediaPlayerModel.setUrl(AppUtils.serverUrl + "AppAudio/getData/" +
                            AppUtils.INSTANCE.getMd5(String.valueOf(userId)) + "?audio=" +
                            AppUtils.INSTANCE.urlEncodeOrDecode(modelMessageDetail.getModData(), false));
                    // The progress bar's maximum is the stored duration, and its value is the
                    // position written by positionUpdater.
                    targetRowViewHolder.voiceProgress.setMax(modelMessageDetail.getModMediaDuration());
                    targetRowViewHolder.voiceProgress.setProgress(modelMessageDetail.getModPlayer().position);
                    // Shows the elapsed time once playback has moved past 0. Otherwise it shows
                    // the total duration, for example before the first play or after STATE_ENDED
                    // resets the position to 0.
                    if (modelMessageDetail.getModPlayer().position > 0) {
                        targetRowViewHolder.voiceStatus.setText(AppUtils.INSTANCE.formatDuration(modelMessageDetail.getModPlayer().position));
                    } else {
                        targetRowViewHolder.voiceStatus.setText(AppUtils.INSTANCE.formatDuration(modelMessageDetail.getModMediaDuration()));
                    }
                    // The button icon follows the model flag set by togglePlayback and cleared by
                    // the player listener.
                    if (modelMessageDetail.getModPlayer().isPlaying) {
                        targetRowViewHolder.voiceActionButton.setText(context.getString(R.string.pause_icon));
                    } else {
                        targetRowViewHolder.voiceActionButton.setText(context.getString(R.string.play_icon));
                    }
                    targetRowViewHolder.voiceActionButton.setVisibility(View.VISIBLE);
                }
                targetRowViewHolder.voiceArea.setVisibility(View.VISIBLE);
                break;
            case 4:
                // Id-card rows show the other participant's avatar and userName. Using
                // profileImageId as the signature means a new image id refreshes this picture.
                String imageProfileUrl = AppUtils.serverUrl + "AppImage/getImageFromProfil/" +
                        AppUtils.INSTANCE.getMd5(String.valueOf(userId));
                Context mContext2 = this.context;
                ImageView mImageView2 = targetRowViewHolder.idCardImage;
                short mImageId = profileImageId;
                RequestBuilder<Drawable> requestBuilder = Glide.with(mContext2).load(imageProfileUrl).signature(new ObjectKey(mImageId));
                requestBuilder.circleCrop().placeholder(R.drawable.default_user).into(mImageView2);
                targetRowViewHolder.idCardText.setText(userName);
                targetRowViewHolder.idCardArea.setVisibility(View.VISIBLE);
                break;
            case 5:
                // A mediaFrom of 0 is a text story reply shown as decoded text. Any other value
                // means modData holds an emoji number.
                if (modelMessageDetail.getModMediaFrom() == 0) {
                    targetRowViewHolder.storyText.setText(AppUtils.INSTANCE.urlEncodeOrDecode(messages.get(targetRowViewHolder.getAdapterPosition()).getModData(), false));
                    targetRowViewHolder.storyEmoji.setVisibility(View.GONE);
                    targetRowViewHolder.storyText.setVisibility(View.VISIBLE);
                } else {
                    // The decoded data must parse as an int or Integer.parseInt throws. Values 1
                    // to 7 pick the matching emoji, and any other number falls to emoji_8.
                    switch (Integer.parseInt(AppUtils.INSTANCE.urlEncodeOrDecode(messages.get(targetRowViewHolder.getAdapterPosition()).getModData(), false))) {
                        case 1:
                            targetRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_1);
                            break;
                        case 2:
                            targetRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_2);
                            break;
                        case 3:
                            targetRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_3);
                            break;
                        case 4:
                            targetRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_4);
                            break;
                        case 5:
                            targetRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_5);
                            break;
                        case 6:
                            targetRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_6);
                            break;
                        case 7:
                            targetRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_7);
                            break;
                        default:
                            targetRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_8);
                            break;
                    }
                    targetRowViewHolder.storyText.setVisibility(View.GONE);
                    targetRowViewHolder.storyEmoji.setVisibility(View.VISIBLE);
                }
                targetRowViewHolder.storyArea.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Added after the type switch, so a status of 2 marks the row as failed whatever its data
        // type.
        if (modelMessageDetail.getModStatus() == 2) {
            targetRowViewHolder.failArea.setVisibility(View.VISIBLE);
        }

        // Same hh:mm extraction as the call rows. Text after the first space of 14:05:33 shows as
        // 14:05.
        List<String> dateTime = StringsKt.split(StringsKt.split(messages.get(position).getModDateTime(),
                new String[]{" "}, false, 0).get(1),
                new String[]{":"}, false, 0);
        targetRowViewHolder.dateTime.setText(dateTime.get(0) + ":" + dateTime.get(1));
    }

    /**
     * Holder for received messages. It looks up all of its views once and routes taps on the
     * image, the voice button and the id card through onClick.
     */
    public final class TargetRowViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        /**
         * Sender avatar next to the bubble. It is loaded once in the constructor, not at bind
         * time.
         */
        public final ImageView image;
        public final TextView textArea;
        public final CardView imageBaseArea;
        public final ImageView imageArea;
        public final TextView imageFrom;
        public final LinearLayout voiceArea;
        public final ProgressBar voiceLoader;
        public final TextView voiceActionButton;
        public final TextView voiceError;
        public final TextView voiceStatus;
        public final ProgressBar voiceProgress;
        public final CardView idCardArea;
        public final ImageView idCardImage;
        public final TextView idCardText;
        public final LinearLayout storyArea;
        public final EmojiAppCompatTextView storyText;
        public final ImageView storyEmoji;
        public final LinearLayout failArea;
        public final TextView dateTime;

        public TargetRowViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            image = itemLayoutView.findViewById(R.id.messageDetailTargetRowImageView);
            textArea = itemLayoutView.findViewById(R.id.messageDetailTargetRowTextAreaView);
            imageBaseArea = itemLayoutView.findViewById(R.id.messageDetailTargetRowImageBaseAraeView);
            imageArea = itemLayoutView.findViewById(R.id.messageDetailTargetRowImageAreaView);
            imageFrom = itemLayoutView.findViewById(R.id.messageDetailTargetRowImageFromView);
            voiceArea = itemLayoutView.findViewById(R.id.messageDetailTargetRowVoiceAreaView);
            voiceLoader = itemLayoutView.findViewById(R.id.messageDetailTargetRowVoiceAraeLoaderView);
            voiceActionButton = itemLayoutView.findViewById(R.id.messageDetailTargetRowVoiceAraeActionButtonView);
            voiceError = itemLayoutView.findViewById(R.id.messageDetailTargetRowVoiceAraeErrorView);
            voiceStatus = itemLayoutView.findViewById(R.id.messageDetailTargetRowVoiceAreaStatusView);
            voiceProgress = itemLayoutView.findViewById(R.id.messageDetailTargetRowVoiceAreaProgressView);
            storyArea = itemLayoutView.findViewById(R.id.messageDetailTargetRowStoryMessageAreaView);
            storyText = itemLayoutView.findViewById(R.id.messageDetailTargetRowStoryMessageAreaTextView);
            storyEmoji = itemLayoutView.findViewById(R.id.messageDetailTargetRowStoryMessageAreaEmojiView);
            idCardArea = itemLayoutView.findViewById(R.id.messageDetailTargetRowIDCardAraeView);
            idCardImage = itemLayoutView.findViewById(R.id.messageDetailTargetRowIDCardImageView);
            idCardText = itemLayoutView.findViewById(R.id.messageDetailTargetRowIDCardTextView);
            failArea = itemLayoutView.findViewById(R.id.messageDetailTargetRowFailAreaView);
            dateTime = itemLayoutView.findViewById(R.id.messageDetailTargetRowDateTimeView);

            // Loaded when the holder is created, so every row this holder later shows keeps the
            // avatar that was current then. Loading is skipped when profileImageId is -1.
            if (profileImageId != -1) {
                String url = AppUtils.serverUrl + "AppImage/getImageFromProfil/" +
                        AppUtils.INSTANCE.getMd5(String.valueOf(userId));
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url).signature(new ObjectKey(profileImageId));
                requestBuilder.circleCrop().placeholder(R.drawable.default_user).into(image);
            }

            // Only these three views get the listener, so onClick only has to tell them apart.
            idCardArea.setOnClickListener(this);
            voiceActionButton.setOnClickListener(this);
            imageBaseArea.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The id stays null for a null view, and then none of the branches match.
            Integer id = null;
            if (view != null) {
                id = view.getId();
            }
            if (id != null && id == R.id.messageDetailTargetRowImageBaseAraeView) {
                // Received images always report source 2, together with the decoded file name and
                // the row's mediaFrom.
                callback.onImageDetail((byte) 2,
                        AppUtils.INSTANCE.urlEncodeOrDecode(messages.get(getAdapterPosition()).getModData(), false),
                        messages.get(getAdapterPosition()).getModMediaFrom());
            } else if (id != null && id == R.id.messageDetailTargetRowVoiceAraeActionButtonView) {
                // Goes through the shared toggle, so tapping a second voice message stops the
                // first one.
                togglePlayback(MessageDetailAdapter.this,
                        messages.get(getAdapterPosition()).getModUId());
            } else if (id != null && id == R.id.messageDetailTargetRowIDCardAraeView) {
                callback.onUserDetail();
            }
        }
    }

    /**
     * Fills an own-message row. Images and audio may still be local files, so the URL depends on
     * getModMediaIsLocal. The status drives both the voice controls and the delivery icon, loader,
     * failure text and resend button.
     */
    private void bindMyRowViewHolder(@NotNull MyRowViewHolder myRowViewHolder, int position) {
        final ModelMessageDetail modelMessageDetail = messages.get(position);

        // The loader, status text and resend button are also hidden first, so that only the status
        // switch below can show them for this message.
        myRowViewHolder.textArea.setVisibility(View.GONE);
        myRowViewHolder.imageBaseArea.setVisibility(View.GONE);
        myRowViewHolder.voiceArea.setVisibility(View.GONE);
        myRowViewHolder.idCardArea.setVisibility(View.GONE);
        myRowViewHolder.storyArea.setVisibility(View.GONE);
        myRowViewHolder.loader.setVisibility(View.GONE);
        myRowViewHolder.imageFrom.setVisibility(View.GONE);
        myRowViewHolder.statusText.setVisibility(View.GONE);
        myRowViewHolder.resendButton.setVisibility(View.GONE);

        switch (modelMessageDetail.getModDataType()) {
            case 1:
                myRowViewHolder.textArea.setText(AppUtils.INSTANCE.urlEncodeOrDecode(modelMessageDetail.getModData(), false));
                myRowViewHolder.textArea.setVisibility(View.VISIBLE);
                break;
            case 2:
                String imageUrl;
                // While the image is local, the decoded modData is the image location itself.
                // After updateMedia it becomes a server name under AppState.userId.
                if (modelMessageDetail.getModMediaIsLocal()) {
                    imageUrl = AppUtils.INSTANCE.urlEncodeOrDecode(modelMessageDetail.getModData(), false);
                } else {
                    imageUrl = AppUtils.serverUrl + "AppImage/getImageFromMessageDetail/" +
                            AppUtils.INSTANCE.getMd5(String.valueOf(AppState.userId)) +
                            "?img=" + AppUtils.INSTANCE.urlEncodeOrDecode(modelMessageDetail.getModData(), false);
                }
                Context mContext = this.context;
                ImageView mImageView = myRowViewHolder.imageView;
                Glide.with(mContext).load(imageUrl).signature(new ObjectKey(0)).error(R.drawable.image_error).into(mImageView);
                if (modelMessageDetail.getModMediaFrom() == 2) {
                    myRowViewHolder.imageFrom.setText(context.getString(R.string.folder_icon));
                } else {
                    myRowViewHolder.imageFrom.setText(context.getString(R.string.camera_icon));
                }
                myRowViewHolder.imageFrom.setVisibility(View.VISIBLE);
                myRowViewHolder.imageBaseArea.setVisibility(View.VISIBLE);
                break;
            case 3:
                // The voice controls are reset here, and exactly one state in the switch below
                // turns its control back on.
                myRowViewHolder.voiceActionButton.setVisibility(View.GONE);
                myRowViewHolder.voiceLoader.setVisibility(View.GONE);
                myRowViewHolder.voiceError.setVisibility(View.GONE);
                // Status: 3 = uploading, 4 = upload failed, 5 = recording crashed, otherwise playable
                switch (modelMessageDetail.getModStatus()) {
                    case 3:
                        myRowViewHolder.voiceStatus.setText(context.getString(R.string.calculating_text));
                        myRowViewHolder.voiceLoader.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // In a Java switch, matching does not depend on label order, so this
                        // default still leaves statuses 3, 4 and 5 to their own cases. The break
                        // at the end keeps it from falling into case 4.
                        PlayerState mediaPlayerModel = modelMessageDetail.getModPlayer();
                        // Local recordings play from the decoded path. Uploaded ones play from the
                        // server under the current user's hashed id.
                        if (modelMessageDetail.getModMediaIsLocal()) {
                            mediaPlayerModel.setUrl(AppUtils.INSTANCE.urlEncodeOrDecode(modelMessageDetail.getModData(), false));
                        } else {
                            mediaPlayerModel.setUrl(AppUtils.serverUrl + "AppAudio/getData/" +
                                    AppUtils.INSTANCE.getMd5(String.valueOf(AppState.userId)) + "?audio=" +
                                    AppUtils.INSTANCE.urlEncodeOrDecode(modelMessageDetail.getModData(), false));
                        }
                        myRowViewHolder.voiceProgress.setMax(modelMessageDetail.getModMediaDuration());
                        myRowViewHolder.voiceProgress.setProgress(modelMessageDetail.getModPlayer().position);
                        // Elapsed time once playback has moved, otherwise the total duration, as
                        // in received rows.
                        if (modelMessageDetail.getModPlayer().position > 0) {
                            myRowViewHolder.voiceStatus.setText(AppUtils.INSTANCE.formatDuration(modelMessageDetail.getModPlayer().position));
                        } else {
                            myRowViewHolder.voiceStatus.setText(AppUtils.INSTANCE.formatDuration(modelMessageDetail.getModMediaDuration()));
                        }
                        if (modelMessageDetail.getModPlayer().isPlaying) {
                            myRowViewHolder.voiceActionButton.setText(context.getString(R.string.pause_icon));
                        } else {
                            myRowViewHolder.voiceActionButton.setText(context.getString(R.string.play_icon));
                        }
                        myRowViewHolder.voiceActionButton.setVisibility(View.VISIBLE);
                        break;
                    // Upload failed. The retry itself is the row's resend button, which the status
                    // switch below shows for status 4.
                    case 4:
                        myRowViewHolder.voiceError.setVisibility(View.VISIBLE);
                        myRowViewHolder.voiceStatus.setText(context.getString(R.string.uplaod_again_text));
                        break;
                    case 5:
                        myRowViewHolder.voiceError.setVisibility(View.VISIBLE);
                        myRowViewHolder.voiceStatus.setText(context.getString(R.string.crash_text));
                        break;
                }
                myRowViewHolder.voiceArea.setVisibility(View.VISIBLE);
                break;
            case 4:
                // The user's own id card uses AppState for the id, the image signature and the
                // name, not the other participant's fields.
                String imageProfileUrl = AppUtils.serverUrl + "AppImage/getImageFromProfil/" +
                        AppUtils.INSTANCE.getMd5(String.valueOf(AppState.userId));
                Context mContext2 = this.context;
                ImageView mImageView2 = myRowViewHolder.idCardImage;
                short mImageId = AppState.userImage;
                RequestBuilder<Drawable> requestBuilder = Glide.with(mContext2).load(imageProfileUrl).signature(new ObjectKey(mImageId));
                requestBuilder.circleCrop().placeholder(R.drawable.default_user).into(mImageView2);
                myRowViewHolder.idCardText.setText(AppState.username);
                myRowViewHolder.idCardArea.setVisibility(View.VISIBLE);
                break;
            case 5:
                // Same story handling as received rows: a mediaFrom of 0 is text, anything else is
                // an emoji number from 1 to 7 with emoji_8 for any other value.
                if (modelMessageDetail.getModMediaFrom() == 0) {
                    myRowViewHolder.storyText.setText(AppUtils.INSTANCE.urlEncodeOrDecode(messages.get(myRowViewHolder.getAdapterPosition()).getModData(), false));
                    myRowViewHolder.storyEmoji.setVisibility(View.GONE);
                    myRowViewHolder.storyText.setVisibility(View.VISIBLE);
                } else {
                    switch (Integer.parseInt(AppUtils.INSTANCE.urlEncodeOrDecode(messages.get(myRowViewHolder.getAdapterPosition()).getModData(), false))) {
                        case 1:
                            myRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_1);
                            break;
                        case 2:
                            myRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_2);
                            break;
                        case 3:
                            myRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_3);
                            break;
                        case 4:
                            myRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_4);
                            break;
                        case 5:
                            myRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_5);
                            break;
                        case 6:
                            myRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_6);
                            break;
                        case 7:
                            myRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_7);
                            break;
                        default:
                            myRowViewHolder.storyEmoji.setImageResource(R.drawable.emoji_8);
                            break;
                    }
                    myRowViewHolder.storyText.setVisibility(View.GONE);
                    myRowViewHolder.storyEmoji.setVisibility(View.VISIBLE);
                }
                myRowViewHolder.storyArea.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The delivery indicator is set for every data type. Statuses 0 and 1 both show a double
        // check, told apart by color. Status 2 shows a single check. Statuses above 2 show the
        // upload or error states. Other values leave statusIcon as it was last set.
        switch (modelMessageDetail.getModStatus()) {
            case 1:
                myRowViewHolder.statusIcon.setText(context.getString(R.string.check_double_icon));
                myRowViewHolder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.black_15));
                break;
            case 0:
                myRowViewHolder.statusIcon.setText(context.getString(R.string.check_double_icon));
                myRowViewHolder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.app_color));
                break;
            case 2:
                myRowViewHolder.statusIcon.setText(context.getString(R.string.check_icon));
                myRowViewHolder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.black_15));
                break;
            case 3:
                // This is the row-level loader, separate from the voice loader shown by the voice
                // switch for the same status.
                myRowViewHolder.loader.setVisibility(View.VISIBLE);
                myRowViewHolder.statusIcon.setText(context.getString(R.string.upload_icon));
                myRowViewHolder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.blue));
                break;
            case 4:
                myRowViewHolder.statusIcon.setText(context.getString(R.string.error_icon));
                myRowViewHolder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.red));
                myRowViewHolder.statusText.setText(context.getString(R.string.fail_text));
                myRowViewHolder.statusText.setVisibility(View.VISIBLE);
                myRowViewHolder.resendButton.setVisibility(View.VISIBLE);
                // The resend button starts out not clickable, and this is the one place it becomes
                // clickable.
                myRowViewHolder.resendButton.setClickable(true);
                break;
            case 5:
                myRowViewHolder.statusIcon.setText(context.getString(R.string.error_icon));
                myRowViewHolder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.red));
                myRowViewHolder.statusText.setText(context.getString(R.string.crash_text));
                myRowViewHolder.statusText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Same hh:mm extraction from modDateTime as the other row kinds.
        List<String> dateTime = StringsKt.split(StringsKt.split(messages.get(position).getModDateTime(),
                new String[]{" "}, false, 0).get(1),
                new String[]{":"}, false, 0);
        myRowViewHolder.dateTime.setText(dateTime.get(0) + ":" + dateTime.get(1));
    }

    /**
     * Holder for the user's own messages. Taps on the image, the voice button and the resend
     * button go through one onClick.
     */
    public final class MyRowViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public final TextView textArea;
        public final CardView imageBaseArea;
        public final ImageView imageView;
        public final TextView imageFrom;
        public final LinearLayout voiceArea;
        public final ProgressBar voiceLoader;
        public final TextView voiceActionButton;
        public final TextView voiceError;
        public final TextView voiceStatus;
        public final ProgressBar voiceProgress;
        public final CardView idCardArea;
        public final ImageView idCardImage;
        public final TextView idCardText;
        public final LinearLayout storyArea;
        public final EmojiAppCompatTextView storyText;
        public final ImageView storyEmoji;
        public final SpinKitView loader;
        public final TextView statusIcon;
        public final TextView statusText;
        public final TextView dateTime;
        public final TextView resendButton;

        public MyRowViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            textArea = itemLayoutView.findViewById(R.id.messageDetailMyRowTextAreaView);
            imageBaseArea = itemLayoutView.findViewById(R.id.messageDetailMyRowImageBaseAreaView);
            imageView = itemLayoutView.findViewById(R.id.messageDetailMyRowImageAreaView);
            imageFrom = itemLayoutView.findViewById(R.id.messageDetailMyRowImageFromView);
            voiceArea = itemLayoutView.findViewById(R.id.messageDetailMyRowVoiceAreaView);
            voiceLoader = itemLayoutView.findViewById(R.id.messageDetailMyRowVoiceAreaLoaderView);
            voiceActionButton = itemLayoutView.findViewById(R.id.messageDetailMyRowVoiceAreaActionButtonView);
            voiceError = itemLayoutView.findViewById(R.id.messageDetailMyRowVoiceAreaErrorView);
            voiceStatus = itemLayoutView.findViewById(R.id.messageDetailMyRowVoiceAreaStatusView);
            voiceProgress = itemLayoutView.findViewById(R.id.messageDetailMyRowVoiceAreaProgressView);
            idCardArea = itemLayoutView.findViewById(R.id.messageDetailMyRowIDCardAreaView);
            idCardImage = itemLayoutView.findViewById(R.id.messageDetailMyRowIDCardImageView);
            idCardText = itemLayoutView.findViewById(R.id.messageDetailMyRowIDCardTextView);
            storyArea = itemLayoutView.findViewById(R.id.messageDetailMyRowStoryMessageAreaView);
            storyText = itemLayoutView.findViewById(R.id.messageDetailMyRowStoryMessageAreaTextView);
            storyEmoji = itemLayoutView.findViewById(R.id.messageDetailMyRowStoryMessageAreaEmojiView);
            // Row-level upload spinner, shown only for status 3.
            loader = itemLayoutView.findViewById(R.id.messageDetailMyRowLoaderView);
            statusIcon = itemLayoutView.findViewById(R.id.messageDetailMyRowStatusIconView);
            statusText = itemLayoutView.findViewById(R.id.messageDetailMyRowStatusTextView);
            dateTime = itemLayoutView.findViewById(R.id.messageDetailMyRowDateTimeView);
            resendButton = itemLayoutView.findViewById(R.id.messageDetailMyRowReSendButtonView);

            voiceActionButton.setOnClickListener(this);
            imageBaseArea.setOnClickListener(this);
            resendButton.setOnClickListener(this);

            // setOnClickListener marks a view clickable, so this call has to come after it to
            // leave resend disabled until a status of 4 is bound.
            resendButton.setClickable(false);
        }

        @Override
        public void onClick(View view) {
            Integer id = null;
            if (view != null) {
                id = view.getId();
            }
            if (id != null && id == R.id.messageDetailMyRowImageBaseAreaView) {
                // Image taps are ignored unless the row is really an image, since a recycled
                // holder may hold another type.
                if (messages.get(getAdapterPosition()).getModDataType() == 2) {
                    byte imageFrom;
                    // Source 0 means the image is still a local file, and 1 means it is on the
                    // server. This lets the host open the right location.
                    if (messages.get(getAdapterPosition()).getModMediaIsLocal()) {
                        imageFrom = (byte) 0;
                    } else {
                        imageFrom = (byte) 1;
                    }
                    callback.onImageDetail(imageFrom,
                            AppUtils.INSTANCE.urlEncodeOrDecode(messages.get(getAdapterPosition()).getModData(), false),
                            messages.get(getAdapterPosition()).getModMediaFrom());
                }
            } else if (id != null && id == R.id.messageDetailMyRowReSendButtonView) {
                // The status changes to 3 and the row is redrawn before the upload is requested,
                // so the loader appears and the resend button is hidden straight away. The row's
                // UId, decoded name, type, source and duration are then passed on so the host can
                // upload again.
                messages.get(getAdapterPosition()).setModStatus((byte) 3);
                callback.onAdapterNotifyChanged(getAdapterPosition());
                callback.onMediaReUpload(messages.get(getAdapterPosition()).getModUId(),
                        AppUtils.INSTANCE.urlEncodeOrDecode(messages.get(getAdapterPosition()).getModData(), false),
                        messages.get(getAdapterPosition()).getModDataType(),
                        messages.get(getAdapterPosition()).getModMediaFrom(),
                        messages.get(getAdapterPosition()).getModMediaDuration());
            } else if (id != null && id == R.id.messageDetailMyRowVoiceAreaActionButtonView) {
                // Own voice rows share the same player and toggle as received ones.
                togglePlayback(MessageDetailAdapter.this, messages.get(getAdapterPosition()).getModUId());
            }
        }
    }

}
