/*
 * Confirms deleting one conversation row. onClick removes the stored data for the row's modId
 * through DatabaseHelper's dao, then drops the row from the adapter's list, notifies the removal
 * and refreshes the empty view.
 */
package app.message;

import android.content.Context;
import android.content.DialogInterface;

import app.database.DatabaseHelper;
import kotlin.jvm.internal.Intrinsics;

public final class DeleteMessageClickListener implements DialogInterface.OnClickListener {
    public final MessageFragment owner;
    /**
     * Adapter index of the row chosen when the dialog was built.
     */
    public final int position;

    public DeleteMessageClickListener(MessageFragment owner, int position) {
        super();
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int it) {
        Context context = this.owner.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            // The modId is read before the list removal; removing first would shift the next row
            // into this index and delete that row's data instead.
            dbHelper.dao.deleteUserData(this.owner.getAdapter().messages.get(this.position).getModId());
            this.owner.getAdapter().messages.remove(this.position);
            this.owner.getAdapter().notifyItemRemoved(this.position);
            this.owner.updateEmptyView();
        }
    }
}
