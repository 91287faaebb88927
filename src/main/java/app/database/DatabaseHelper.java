/*
 * Keeps one shared SQLite helper per process for a version-1 database holding a users table and a
 * messages table, and gives it a MessageDao bound to itself. getInstance builds the helper on its
 * first call and returns it afterwards, ignoring any later Context. onCreate runs both CREATE
 * statements when SQLiteOpenHelper first creates the database file.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper instance;
    /**
     * The first caller's context builds the helper, and every later call gets that same object; a
     * null context throws before anything is created.
     */
    public static final DatabaseHelper getInstance(Context context) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (instance == null) {
            instance = new DatabaseHelper(context, "ELTENIA_DATA.db", 1);
        }
        DatabaseHelper databaseHelper = instance;
        if (databaseHelper != null) {
            return databaseHelper;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * The id column has no key, so saveUser looks a user up first and inserts only when none is
     * found; an image of -1 is the default, and updateImage never replaces it.
     */
    public final String createUsersSql = "CREATE TABLE tbl_users (id INTEGER,username TEXT,image INTEGER DEFAULT -1)";
    /**
     * me and media_is_local hold 1 or 0, owner matches tbl_users.id in getMessageList's join, and
     * event_datetime is text that queries sort through datetime().
     */
    public final String createMessagesSql =
            "CREATE TABLE tbl_messages (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "me INTEGER," +
                    "data TEXT," +
                    "data_type INTEGER," +
                    "media_from INTEGER," +
                    "media_duration INTEGER," +
                    "media_is_local INTEGER," +
                    "owner INTEGER," +
                    "status INTEGER," +
                    "event_datetime TEXT)";
    public final Context context;

    public final MessageDao dao;

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null)
            db.execSQL(createUsersSql);

        if (db != null)
            db.execSQL(createMessagesSql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A null factory selects SQLite's default cursor factory; the dao only stores this helper and
     * opens databases later, when its methods run.
     */
    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        dao = new MessageDao(context, this);
    }

}
