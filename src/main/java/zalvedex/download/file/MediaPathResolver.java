/*
 * Reads one text column from the first row that a ContentResolver query returns for a uri, and
 * gives "" when there is no row or the read fails. query wraps ContentResolver.query and passes no
 * sort order. getPathFromColumn asks only for the requested column and closes the cursor before
 * returning.
 */
package zalvedex.download.file;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.util.Log;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MediaPathResolver {

    public static final MediaPathResolver INSTANCE;

    @Nullable
    public final Cursor query(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Explicit checks for parameters marked NonNull; Intrinsics throws with the parameter name
        // before throw null is reached.
        if (contentResolver == null) {
            Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
            throw null;
        } else if (uri == null) {
            Intrinsics.checkNotNullParameter(uri, "uri");
            throw null;
        }
        return contentResolver.query(uri, projection, selection, selectionArgs, null);
    }

    @NonNull
    public final String getPathFromColumn(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @NonNull final String column, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (contentResolver == null) {
            Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
            throw null;
        } else if (uri == null) {
            Intrinsics.checkNotNullParameter(uri, "uri");
            throw null;
        } else if (column == null) {
            Intrinsics.checkNotNullParameter(column, "column");
            throw null;
        }
        String filePath = "";
        try {
            // selection and selectionArgs go straight into the query, so null for both applies no
            // filter.
            Cursor cursor = this.query(contentResolver, uri, new String[]{column}, selection, selectionArgs);
            if (cursor != null) {
                Throwable cursorError = null;
                try {
                    Cursor it = cursor;
                    // Only the first row is read; an empty cursor leaves filePath as "".
                    if (it.moveToFirst()) {
                        // getColumnIndexOrThrow throws when the provider lacks the column, the
                        // case the catch below logs.
                        String string = it.getString(it.getColumnIndexOrThrow(column));
                        // A null cell value makes this check throw, which also ends with "" being
                        // returned.
                        Intrinsics.checkNotNullExpressionValue(string, "it.getString(index)");
                        filePath = string;
                    }
                } catch (Throwable t) {
                    cursorError = t;
                    // Recorded so that closeFinally keeps it as the main error if closing also
                    // fails.
                    throw t;
                } finally {
                    CloseableKt.closeFinally(cursor, cursorError);
                }
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            // A null message, or one naming the missing column, is only logged; any other error is
            // rethrown toward the finally block.
            if (msg == null || StringsKt.contains(msg, "column '" + column + "' does not exist", false)) {
                Log.w(getClass().getSimpleName(), "Error on gePathFromColumn: " + column + " - " + e.getMessage());
            } else {
                throw e;
            }
        } finally {
            // Any error thrown above is dropped and the path found so far is returned
            return filePath;
        }
    }

    static {
        INSTANCE = new MediaPathResolver();
    }
}
