/*
 * Reads and writes message rows and user rows through the SQLiteOpenHelper it is given. Message
 * rows get an autoincrement id and are grouped by an owner id; user rows pair an id with a name
 * and an image number. Each method opens the readable or writable database itself, so the methods
 * can be called in any order, and no transaction spans several statements. saveUser returns its
 * result through a Kotlin callback that runs on the calling thread before the method returns.
 * getMessageList joins the two tables to build one summary per owner.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltenia.android.Background.Models.ModelMessage;
import com.eltenia.android.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class MessageDao {
    public final Context context;
    public final SQLiteOpenHelper dbHelper;

    /**
     * Stores booleans as 1/0 and returns the new row id, or -1 if SQLite rejects the insert.
     */
    public final long insertMessage(int owner, boolean me, String data, byte dataType, byte mediaFrom, int mediaDuration, boolean mediaIsLocal, byte status, String modDateTime) {
        // A null data or modDateTime throws a NullPointerException before the database is opened.
        if (data == null) {
            Intrinsics.checkNotNullParameter(data, "modData");
            throw null;
        }
        if (modDateTime == null) {
            Intrinsics.checkNotNullParameter(modDateTime, "modDateTime");
            throw null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The id column is not set here, so AUTOINCREMENT assigns it; for example me=true and
        // mediaIsLocal=false store 1 and 0.
        values.put("me", me ? 1 : 0);
        values.put("data", data);
        values.put("data_type", dataType);
        values.put("media_from", mediaFrom);
        values.put("media_duration", mediaDuration);
        values.put("media_is_local", mediaIsLocal ? 1 : 0);
        values.put("owner", owner);
        values.put("status", status);
        values.put("event_datetime", modDateTime);

        // The id returned here is the value that updateMessageData matches on.
        long id = db.insert("tbl_messages", null, values);
        return id;
    }
    /**
     * With updateStored, updates the row for modId and passes the given name and image to the
     * callback, even if no row matched. Otherwise reads the stored user, or inserts one if none
     * exists.
     */
    public final void saveUser(boolean updateStored, boolean isChannel, int modId, String modUserName, short modImage, Function2<? super String, ? super Short, Unit> callback) {
        String username;
        if (modUserName == null) {
            Intrinsics.checkNotNullParameter(modUserName, "modUserName");
            throw null;
        }
        // The update path never inserts, and the count of changed rows is ignored, so a user
        // missing from the table is still missing afterwards.
        if (updateStored) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", modUserName);
            values.put("image", modImage);
            db.update("tbl_users", values, "id = ? ", new String[]{String.valueOf(modId)});
            if (callback != null) {
                Unit unit = callback.invoke(modUserName, modImage);
            }
        } else {

            // If several rows share the id, only the first one the cursor returns is used.
            String selectQuery = "select username,image from tbl_users where id=" + modId;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                username = cursor.getString(0);
                Intrinsics.checkExpressionValueIsNotNull(username, "cursor.getString(0)");
                // A row stored without an image reads as the column default, -1.
                short image = cursor.getShort(1);
                if (callback != null) {
                    Unit unit = callback.invoke(username, image);
                }
            } else {

                // No stored user yet: insert one, anonymous for channels
                SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // The name is built on every insert but stored only for channels; the millisecond
                // suffix keeps names apart for channels created at different moments.
                username = context.getString(R.string.anonymous_text) + "-" + System.currentTimeMillis();
                values.put("id", modId);
                // Channel rows drop the given name and image and store -1, and updateImage then
                // leaves that image unchanged on later calls.
                if (isChannel) {
                    values.put("username", username);
                    values.put("image", -1);
                } else {
                    values.put("username", modUserName);
                    values.put("image", modImage);
                }
                writableDb.insert("tbl_users", null, values);
                if (isChannel) {
                    if (callback != null) {
                        // For channels the callback receives exactly the generated name and -1
                        // that were stored.
                        Unit unit = callback.invoke(username, (short) -1);
                    }
                } else {
                    if (callback != null) {
                        Unit unit = callback.invoke(modUserName, modImage);
                    }
                }

            }
            // The cursor is closed only after the optional insert.
            cursor.close();
        }
    }

    /**
     * The row is matched by the id that insertMessage returned, and an unknown id changes nothing;
     * media_is_local is always reset to 0 along with the new data and status.
     */
    public final void updateMessageData(long modId, String modData, byte modStatus) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("data", modData);
        values.put("media_is_local", 0);
        values.put("status", modStatus);
        db.update("tbl_messages", values, "id = ? ", new String[]{String.valueOf(modId)});
    }


    /**
     * Only messages of this owner change. With ownMessages: own messages (me=1) whose status is 1 or
     * 2. Otherwise: received messages (me=0) whose status is 1.
     */
    public final void updateMessageStatus(boolean ownMessages, int modId, byte modStatus) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", modStatus);
        if (ownMessages) {
            // Example: with modStatus 3, own rows of this owner with status 1 or 2 become 3, while
            // rows with status 0, or 3 and above, keep their value.
            db.update("tbl_messages", values, "me=1 and status !=0 and status < 3 and owner = ? ", new String[]{String.valueOf(modId)});
        } else {
            // Example: with modStatus 2, received rows of this owner with status 1 become 2, and
            // rows with any other status are left alone.
            db.update("tbl_messages", values, "me=0 and status =1  and owner = ? ", new String[]{String.valueOf(modId)});
        }
    }

    /**
     * A user with no row is left without one, since this method only updates and never inserts.
     */
    public final void updateImage(int modId, short modImage) {

        String selectUser = "select username,image from tbl_users where id=" + modId;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectUser, null);
        if (cursor.moveToFirst()) {
            String grpName = cursor.getString(0);
            Intrinsics.checkExpressionValueIsNotNull(grpName, "cursor.getString(0)");
            short dbImage = cursor.getShort(1);
            // Only a stored, different image is replaced
            if (dbImage != -1 && dbImage != modImage) {
                SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("image", modImage);
                writableDb.update("tbl_users", values, "id = ? ", new String[]{String.valueOf(modId)});
            }
        }
        cursor.close();
    }


    /**
     * Messages of the owner are removed first, then the user row, as two separate statements; the
     * result is true whatever number of rows was deleted.
     */
    public final boolean deleteUserData(int modUserId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("tbl_messages", "owner = ?", new String[]{String.valueOf(modUserId)});
        db.delete("tbl_users", "id = ?", new String[]{String.valueOf(modUserId)});
        return true;
    }

    /**
     * One row per conversation partner, built from the partner's newest message (data still
     * URL-encoded). The conversation with the newest message comes first.
     */
    public final List<ModelMessage> getMessageList() {
        List<ModelMessage> messageList = new ArrayList<>();
        // The inner join drops users that have no messages; the subquery picks each owner's
        // message with the latest datetime(event_datetime), and the highest id breaks ties.
        String selectQuery = "select u.id,u.username,u.image,m.data,m.data_type,m.status,m.me,m.event_datetime"
                + " from tbl_users u join tbl_messages m on m.owner=u.id"
                + " where m.id=(select id from tbl_messages where owner=u.id order by datetime(event_datetime) desc,id desc limit 1)"
                + " order by datetime(m.event_datetime) desc,m.id desc";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            // data_type and status are narrowed to byte, and me becomes true only when the stored
            // value is exactly 1.
            messageList.add(new ModelMessage(cursor.getInt(0), cursor.getString(1), cursor.getShort(2), cursor.getString(3),
                    (byte) cursor.getInt(4), (byte) cursor.getInt(5), cursor.getInt(6) == 1, cursor.getString(7)));
        }
        cursor.close();
        return messageList;
    }

    public boolean dateGroupStarted;
    public String previousDate;
    public String groupDate;
    public int messageCount;
    public int rowsRead;

    /**
     * previousDate and groupDate start as empty strings instead of null.
     */
    public MessageDao(Context context, SQLiteOpenHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.previousDate = "";
        this.groupDate = "";
    }
}
