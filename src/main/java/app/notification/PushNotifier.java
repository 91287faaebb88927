/*
 * Posts a high-priority chat notification for each incoming message. On Android 8 and later the
 * channel is created on every call. The tap intent carries the sender's id, username and image
 * back to AppMain. The body text is the decoded message for text and a fixed string for other
 * types. Both the pending intent's request code and the notification id are the sender id, so a
 * new message from the same sender replaces the one shown.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.eltenia.android.AppMain;
import com.eltenia.android.Background.Enums.BundleEnum;
import com.eltenia.android.R;

import app.config.AppUtils;

/**
 * Shows one notification per conversation for an incoming message. Tapping it opens AppMain with
 * the extras its handleIntent reads, which opens that conversation.
 */
public final class PushNotifier {
    /**
     * The system keys the user's channel settings by this id. Creating a channel whose id already
     * exists only updates its name, so repeated calls are harmless.
     */
    private static final String CHANNEL_ID = "messages";

    private final Context context;

    public PushNotifier(Context context) {
        this.context = context;
    }

    /**
     * id and username are the sender's, image its picture number, data the message as sent
     * (URL-encoded text for type 1) and type the message type.
     */
    public void showNotification(int id, String username, short image, String data, byte type) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; below it NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name_text), NotificationManager.IMPORTANCE_HIGH));
        }

        Intent intent = new Intent(context, AppMain.class);
        // CLEAR_TOP with SINGLE_TOP hands the intent to a running AppMain's onNewIntent instead of
        // stacking a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bundle_id", BundleEnum.PUSH_NOTIFICATION_CALLBACK);
        intent.putExtra("id", id);
        intent.putExtra("username", username);
        intent.putExtra("image", image);
        // The sender's id as request code keeps one pending intent, with its own extras, per
        // conversation.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setAutoCancel removes the notification on tap. PRIORITY_HIGH covers devices before
        // Android 8, where channel importance does not apply.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(username)
                .setContentText(getMessageText(data, type))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        manager.notify(id, builder.build());
    }

    // Type 1 is text, 2 an image, 3 a voice message, 4 a contact card, 5 a story reply, 6 a call.
    private String getMessageText(String data, byte type) {
        switch (type) {
            case 1:
                return AppUtils.INSTANCE.urlEncodeOrDecode(data, false);
            case 2:
                return context.getString(R.string.push_image_text);
            case 3:
                return context.getString(R.string.push_voice_text);
            case 4:
                return context.getString(R.string.push_card_text);
            case 5:
                return context.getString(R.string.push_story_text);
            case 6:
                return context.getString(R.string.push_call_text);
            // Unknown types, 0 included, fall back to the generic message text.
            default:
                return context.getString(R.string.push_message_text);
        }
    }
}
