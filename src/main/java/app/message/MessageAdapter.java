/*
 * Binds conversation rows in a RecyclerView: each ModelMessage in messages becomes one
 * layout_message_row. A row shows the user's avatar, name, a preview of the message data, a
 * delivery or unread state and a formatted time. The adapter creates the list empty and owns it;
 * callers fill and change it and send the matching notify calls, as the delete listener does. Taps
 * and long presses on a row or on its avatar become action codes 0 to 3 and go, with the adapter
 * position, to the caller's onItemActionListener.
 */
package app.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.Background.Models.ModelMessage;
import com.eltenia.android.Libs.DateTimeCalculator;
import com.eltenia.android.R;

import app.config.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class MessageAdapter extends RecyclerView.Adapter {
    /**
     * getItemCount and every bind read this list directly, so each change must be followed by the
     * matching notify call.
     */
    public final List<ModelMessage> messages;
    public final Context context;
    /**
     * Receives an action code and a position: 0 is a row tap, 1 an avatar tap, 2 a row long press
     * and 3 an avatar long press.
     */
    public final Function2<Byte, Integer, Unit> onItemActionListener;
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder == null) {
            Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
            throw null;
        }

        MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
        AppUtils appUtils = AppUtils.INSTANCE;
        // The avatar address key is the getMd5 result of the row's modId as text.
        String modIdMd5 = appUtils.getMd5(String.valueOf(this.messages.get(position).getModId()));
        String modUsername = this.messages.get(position).getModUsername();
        short modImage = this.messages.get(position).getModImage();
        boolean modIsMe = this.messages.get(position).getModIsMe();
        String modData = this.messages.get(position).getModData();
        // The payload is decoded once up front. Type 1 shows it as is, and type 6 runs it through
        // urlEncodeOrDecode a second time before parsing it.
        String decodedData = appUtils.urlEncodeOrDecode(modData, false);
        byte modDataType = this.messages.get(position).getModDataType();
        byte modStatus = this.messages.get(position).getModStatus();
        String modDateTime = this.messages.get(position).getModDateTime();
        messageViewHolder.usernameView.setText(modUsername);
        // Starts as GONE and is applied before the type switch, so only branches that set VISIBLE
        // show the icon.
        byte iconVisibility = View.GONE;
        String url;
        // modImage -1 means no profile picture. Any other value is the Glide signature, so a
        // changed value fetches the same address again instead of reusing the cached avatar.
        if(modImage != (short)-1) {
            StringBuilder builder = new StringBuilder();
            url = builder.append(AppUtils.serverUrl).append("AppImage/getImageFromProfil/").append(modIdMd5).toString();
            Context context = this.context;
            ImageView imageView = messageViewHolder.imageView;
            // A null context or image view ends the bind with a NullPointerException from
            // checkNotNullParameter.
            if(context == null) {
                Intrinsics.checkNotNullParameter(context, "mContext");
                throw null;
            }

            if(imageView == null) {
                Intrinsics.checkNotNullParameter(imageView, "mImageView");
                throw null;
            }

            if(url == null) {
                Intrinsics.checkNotNullParameter(url, "imageUrl");
                throw null;
            }

            RequestBuilder<Drawable> profileRequest = Glide.with(context).load(url).signature(new ObjectKey(modImage));
            profileRequest.circleCrop().placeholder(R.drawable.default_user).into(imageView);
        } else {
            // setImageResource replaces whatever drawable the recycled view kept from its last
            // binding.
            messageViewHolder.imageView.setImageResource(R.drawable.default_user);
        }

        // Holders are recycled, so the preview colour is reset here; otherwise an earlier unread
        // row's black text could show on a read row.
        messageViewHolder.dataView.setTextColor(ContextCompat.getColor(this.context, R.color.black_70));
        messageViewHolder.dataIconView.setVisibility(iconVisibility);
        // Type 1 is text, types 2 to 5 show a fixed label with an icon, and type 6 is a call.
        // Unknown types leave the label empty and the icon hidden.
        messageViewHolder.dataView.setText("");
        switch(modDataType) {
            case 1:
                messageViewHolder.dataView.setText(decodedData);
                break;
            case 2:
                messageViewHolder.dataView.setText(this.context.getString(R.string.message_image_text));
                messageViewHolder.dataIconView.setText(this.context.getString(R.string.image_icon));
                iconVisibility = View.VISIBLE;
                messageViewHolder.dataIconView.setVisibility(iconVisibility);
                break;
            case 3:
                messageViewHolder.dataView.setText(this.context.getString(R.string.message_voice_text));
                messageViewHolder.dataIconView.setText(this.context.getString(R.string.mic_icon));
                iconVisibility = View.VISIBLE;
                messageViewHolder.dataIconView.setVisibility(iconVisibility);
                break;
            case 4:
                messageViewHolder.dataView.setText(this.context.getString(R.string.message_detail_id_card_header_text));
                messageViewHolder.dataIconView.setText(this.context.getString(R.string.address_card_icon));
                iconVisibility = View.VISIBLE;
                messageViewHolder.dataIconView.setVisibility(iconVisibility);
                break;
            case 5:
                messageViewHolder.dataView.setText(this.context.getString(R.string.message_story_text));
                messageViewHolder.dataIconView.setText(this.context.getString(R.string.story_icon));
                iconVisibility = View.VISIBLE;
                messageViewHolder.dataIconView.setVisibility(iconVisibility);
                break;
            case 6:
                messageViewHolder.dataIconView.setText(this.context.getString(R.string.phone_bg_right_icon));
                // An empty payload keeps only the phone icon and an empty label.
                if(decodedData.length() > 0) {
                    // Call rows carry an encoded call type
                    byte callType = Byte.parseByte(appUtils.urlEncodeOrDecode(decodedData, false));
                    String callText;
                    switch(callType) {
                        case 0:
                            callText = this.context.getString(R.string.call_main_outgoing_call_text);
                            break;
                        case 1:
                            callText = this.context.getString(R.string.call_main_outgoing_failed_call_text);
                            break;
                        case 2:
                            callText = this.context.getString(R.string.call_main_incoming_call_text);
                            break;
                        case 3:
                            callText = this.context.getString(R.string.call_main_incoming_failed_call_text);
                            break;
                        default:
                            callText = "";
                    }
                    messageViewHolder.dataView.setText((CharSequence)callText);
                }

                // Type 6 shows the icon whether or not the payload produced a label.
                messageViewHolder.dataIconView.setVisibility(View.VISIBLE);
        }

        // Both status markers start hidden for each bind; only own messages below type 6, or
        // incoming messages with status 1, turn one on.
        messageViewHolder.unreadStatusView.setVisibility(View.GONE);
        messageViewHolder.statusView.setVisibility(View.GONE);
        if(modIsMe) {
            // Own messages below type 6 show a delivery mark: status 0 gives a double check in
            // app_color, 1 a double check in black_25, and 2 a single check in black_25. Types 6
            // and above show no mark.
            if(modDataType < (byte)6) {
                messageViewHolder.statusView.setTextColor(ContextCompat.getColor(this.context, R.color.black_25));
                switch(modStatus) {
                    case 0:
                        messageViewHolder.statusView.setTextColor(ContextCompat.getColor(this.context, R.color.app_color));
                        messageViewHolder.statusView.setText(this.context.getString(R.string.check_double_icon));
                        break;
                    case 1:
                        messageViewHolder.statusView.setText(this.context.getString(R.string.check_double_icon));
                        break;
                    case 2:
                        messageViewHolder.statusView.setText(this.context.getString(R.string.check_icon));
                }

                messageViewHolder.statusView.setVisibility(View.VISIBLE);
            }
        } else if(modStatus == (byte)1) {
            messageViewHolder.dataView.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            messageViewHolder.unreadStatusView.setVisibility(View.VISIBLE);
        }

        // The stored date string is formatted through DateTimeCalculator for this context.
        messageViewHolder.dateTimeView.setText((CharSequence)DateTimeCalculator.Companion.get(this.context).getCalculateDateTime(modDateTime));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(parent == null) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }

        // Inflating against parent gives the row its layout params, and false leaves attaching the
        // row to the RecyclerView.
        View itemLayoutView = LayoutInflater.from(this.context).inflate(R.layout.layout_message_row, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(itemLayoutView, "itemLayoutView");
        return new MessageAdapter.MessageViewHolder(itemLayoutView);
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    public MessageAdapter(Context context, Function2<? super Byte, ? super Integer, Unit> onItemActionListener) {
        this.context = context;
        // The cast lets the wildcard-typed listener fit the field's exact Function2 type.
        this.onItemActionListener = (Function2)onItemActionListener;
        this.messages = (List)(new ArrayList());
    }

    /**
     * Finds the row's views once and routes input. The avatar frame and the whole row both use
     * this holder as click and long-click listener, and the handlers tell them apart by view id.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final FrameLayout imageBaseView;
        public final ImageView imageView;
        public final TextView usernameView;
        public final TextView dateTimeView;
        public final TextView dataIconView;
        public final EmojiTextView dataView;
        public final TextView unreadStatusView;
        public final TextView statusView;

        @Override
        public void onClick(View view) {
            byte action;
            if(view != null) {
                // An avatar tap does nothing when the row has no profile picture (modImage -1);
                // otherwise it reports action 1.
                if(view.getId() == R.id.messageRowImageBaseView) {
                    if(MessageAdapter.this.messages.get(this.getAdapterPosition()).getModImage() == (short)-1) {
                        return;
                    }

                    action = 1;
                    MessageAdapter.this.onItemActionListener.invoke(action, this.getAdapterPosition());
                    return;
                }
            }

            // A row tap on an incoming message sets its status to 0 in the model, which the bind
            // shows as read. The row is then rebound before action 0 is reported; own messages
            // keep their status.
            ModelMessage message = (ModelMessage)MessageAdapter.this.messages.get(this.getAdapterPosition());
            if(!message.getModIsMe()) {
                message.setModStatus((byte)0);
            }

            MessageAdapter.this.notifyItemChanged(this.getAdapterPosition());
            action = 0;
            MessageAdapter.this.onItemActionListener.invoke(action, this.getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            byte action;
            if(view != null) {
                // Long presses report 3 on the avatar and 2 elsewhere, and return true so the
                // press isn't also handled as a tap.
                if(view.getId() == R.id.messageRowImageBaseView) {
                    action = 3;
                    MessageAdapter.this.onItemActionListener.invoke(action, this.getAdapterPosition());
                    return true;
                }
            }

            action = 2;
            MessageAdapter.this.onItemActionListener.invoke(action, this.getAdapterPosition());
            return true;
        }

        /**
         * Each lookup is checked for null, so a layout missing any of these ids makes the
         * constructor throw.
         */
        public MessageViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            View child = itemLayoutView.findViewById(R.id.messageRowImageBaseView);
            Intrinsics.checkExpressionValueIsNotNull(child, "itemLayoutView.findViewB….messageRowImageBaseView)");
            this.imageBaseView = (FrameLayout)child;
            child = itemLayoutView.findViewById(R.id.messageRowImageView);
            Intrinsics.checkExpressionValueIsNotNull(child, "itemLayoutView.findViewB…R.id.messageRowImageView)");
            this.imageView = (ImageView)child;
            child = itemLayoutView.findViewById(R.id.messageRowUsernameView);
            Intrinsics.checkExpressionValueIsNotNull(child, "itemLayoutView.findViewB…d.messageRowUsernameView)");
            this.usernameView = (TextView)child;
            child = itemLayoutView.findViewById(R.id.messageRowDateTimeView);
            Intrinsics.checkExpressionValueIsNotNull(child, "itemLayoutView.findViewB…d.messageRowDateTimeView)");
            this.dateTimeView = (TextView)child;
            child = itemLayoutView.findViewById(R.id.messageRowDataIconView);
            Intrinsics.checkExpressionValueIsNotNull(child, "itemLayoutView.findViewB…d.messageRowDataIconView)");
            this.dataIconView = (TextView)child;
            child = itemLayoutView.findViewById(R.id.messageRowDataView);
            Intrinsics.checkExpressionValueIsNotNull(child, "itemLayoutView.findViewB…(R.id.messageRowDataView)");
            this.dataView = (EmojiTextView)child;
            child = itemLayoutView.findViewById(R.id.messageRowUnreadStatusView);
            Intrinsics.checkExpressionValueIsNotNull(child, "itemLayoutView.findViewB…ssageRowUnreadStatusView)");
            this.unreadStatusView = (TextView)child;
            child = itemLayoutView.findViewById(R.id.messageRowStatusView);
            Intrinsics.checkExpressionValueIsNotNull(child, "itemLayoutView.findViewB….id.messageRowStatusView)");
            this.statusView = (TextView)child;
            // The avatar frame gets its own listeners, so its taps reach the handlers with its id
            // rather than the row's.
            this.imageBaseView.setOnClickListener((View.OnClickListener)this);
            this.imageBaseView.setOnLongClickListener((View.OnLongClickListener)this);
            itemLayoutView.setOnClickListener((View.OnClickListener)this);
            itemLayoutView.setOnLongClickListener((View.OnLongClickListener)this);
        }
    }
}
