/*
 * Receives Firebase data messages and writes what they carry to the local message database. The
 * r_process field selects the action: 0 stores the sender through saveUser, whose callback then
 * inserts the message and shows a notification; 1 updates the status of a stored message. Each
 * field this code reads must be present: a missing one throws a NullPointerException, and text
 * that does not parse as the expected number throws a NumberFormatException. An empty data map, or
 * an r_process other than 0 or 1, is ignored.
 */
package com.eltenia.android.Background.GCMService;

import android.annotation.SuppressLint;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.eltenia.android.Libs.DateTimeCalculator;

import app.database.DatabaseHelper;
import app.database.MessageDao;
import app.notification.PushNotifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * The lint check is suppressed because this service overrides only onMessageReceived and not
 * onNewToken.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public final class GCMServiceMain extends FirebaseMessagingService {

    /**
     * Runs for each incoming message. Nothing here catches the exceptions that the field checks
     * and parses throw.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!remoteMessage.getData().isEmpty()) {
            Object r_process = remoteMessage.getData().get("r_process");
            if (r_process == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // r_process is parsed as a byte, so text outside -128..127, for example "300", throws
            // before any case is chosen.
            switch (Byte.parseByte((String) r_process)) {
                case (byte) 0:
                    MessageDao messageDao = DatabaseHelper.getInstance(this).dao;
                    Object r_type = remoteMessage.getData().get("r_type");
                    if (r_type == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // Only an r_type of exactly 4 sets the first saveUser argument: "4" gives
                    // true, "1" gives false.
                    boolean isContactCard = Byte.parseByte((String) r_type) == ((byte) 4);
                    Object r_id = remoteMessage.getData().get("id");
                    if (r_id == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    int parseInt = Integer.parseInt((String) r_id);
                    Object modUsername2 = remoteMessage.getData().get("username");
                    if (modUsername2 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    String str = (String) modUsername2;
                    Object modImage2 = remoteMessage.getData().get("image");
                    if (modImage2 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // The image field is parsed as a short, so it must lie in -32768..32767.
                    // Inserting the message and notifying happen in the callback, so they run only
                    // if saveUser invokes it.
                    messageDao.saveUser(isContactCard, true, parseInt, str, Short.parseShort((String) modImage2), new Function2() {
                        // Gets a username and a short from saveUser. A null username throws at the
                        // end; otherwise every message field is read and parsed again from
                        // remoteMessage instead of reusing the values parsed above.
                        public Object invoke(Object obj, Object obj2) {
                            String str = (String) obj;
                            short shortValue = ((Number) obj2).shortValue();
                            if (str != null) {
                                MessageDao messageDao = DatabaseHelper.getInstance(GCMServiceMain.this).dao;
                                Object r_id = remoteMessage.getData().get("id");
                                if (r_id != null) {
                                    int parseInt = Integer.parseInt((String) r_id);
                                    Object r_data = remoteMessage.getData().get("r_data");
                                    if (r_data == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    String str2 = (String) r_data;
                                    Object r_type = remoteMessage.getData().get("r_type");
                                    if (r_type == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    byte parseByte = Byte.parseByte((String) r_type);
                                    Object r_from = remoteMessage.getData().get("r_from");
                                    if (r_from == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    byte parseByte2 = Byte.parseByte((String) r_from);
                                    Object r_duration = remoteMessage.getData().get("r_duration");
                                    if (r_duration == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    // Stores the parsed id, data, type, source and duration, the
                                    // two fixed false flags, status byte 1 and the current
                                    // date-time.
                                    messageDao.insertMessage(parseInt, false, str2, parseByte, parseByte2, Integer.parseInt((String) r_duration), false, (byte) 1, DateTimeCalculator.Companion.get(GCMServiceMain.this).getCurrentDateTime());
                                    // The notification uses the username and short value that
                                    // saveUser passed in, together with the message id, data and
                                    // type.
                                    PushNotifier pushNotifier = new PushNotifier(GCMServiceMain.this);
                                    Object r_id2 = remoteMessage.getData().get("id");
                                    if (r_id2 == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    int parseInt2 = Integer.parseInt((String) r_id2);
                                    Object r_data2 = remoteMessage.getData().get("r_data");
                                    if (r_data2 == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    String str3 = (String) r_data2;
                                    Object r_type2 = remoteMessage.getData().get("r_type");
                                    if (r_type2 != null) {
                                        pushNotifier.showNotification(parseInt2, str, shortValue, str3, Byte.parseByte((String) r_type2));
                                        // Function2 must return a value, so the callback returns
                                        // Unit.
                                        return Unit.INSTANCE;
                                    }
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            // Reached only when the username is null; the check throws a
                            // NullPointerException.
                            Intrinsics.checkNotNullParameter(str, "f_username");
                            throw null;
                        }
                    });
                    return;
                // Status update: the message id and r_status are both required, and r_status must
                // fit in a byte.
                case (byte) 1:
                    MessageDao statusDao = DatabaseHelper.getInstance(this).dao;
                    Object r_id3 = remoteMessage.getData().get("id");
                    if (r_id3 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    int parseInt2 = Integer.parseInt((String) r_id3);
                    Object r_status = remoteMessage.getData().get("r_status");
                    if (r_status != null) {
                        // The first argument is always true on this path.
                        statusDao.updateMessageStatus(true, parseInt2, Byte.parseByte((String) r_status));
                        return;
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
            }
        }
    }
}
