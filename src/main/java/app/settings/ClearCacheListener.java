/*
 * Dialog click handler that deletes every row from the message and user tables of the app database
 * while the loader is shown. The deletes run synchronously on the click thread between
 * onLoader(true) and onLoader(false).
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ClearCacheListener implements DialogInterface.OnClickListener {
    public final SettingFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.getAppCallback().onLoader(true);
        Context context = this.fragment.getContext();
        // A fragment that is no longer attached has no context; this throws instead of touching
        // the database.
        if (context==null) { Intrinsics.throwNpe(); throw null; }
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        DatabaseHelper database = DatabaseHelper.getInstance(context);
        SQLiteDatabase sqLite = database.dao.dbHelper.getWritableDatabase();
        // A null where clause deletes all rows of the table.
        sqLite.delete("tbl_messages", null, null);
        sqLite.delete("tbl_users", null, null);
        sqLite.close();
        this.fragment.getAppCallback().onLoader(false);
    }

    public ClearCacheListener(SettingFragment fragment) {
        this.fragment = fragment;
    }
}
