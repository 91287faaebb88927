/*
 * Handles the answer to one username availability check; a new handler is made per check, holding
 * the name that was sent. It writes the result into RegisterFragment's status and username, then
 * has updateCompleteButton re-evaluate. As a result, the fragment's username holds a name only
 * after the server accepted it.
 */
package app.register;

import android.view.View;
import android.widget.EditText;

import app.main.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Applies a username check response to the register fragment. payload is the username that was
 * checked.
 */
public final class UsernameCheckHandler extends Lambda<Unit> implements Function2<Integer, String, Unit> {
    public final RegisterFragment presenter;
    public final String payload;

    @Override
    public Unit invoke(Integer status, String response) {
        int statusCode = status;
        String data = response;
        // A null body throws before the view is even checked.
        if (data==null) { Intrinsics.checkNotNullParameter(data, "data"); throw null; }
        View v = this.presenter.getView();
        // If the view is gone, or the field no longer holds the checked name (a newer check is due),
        // a late response changes nothing, not even the loading state.
        if (v!=null && payload.equals(((EditText) v.findViewById(ViewIds.registerUsernameEditTextView)).getText().toString())) {
            RegisterFragment.Companion.setLoaderVisible(this.presenter, false);
            // On 200, status 2 is set and the name is kept. Any other status sets status 1 and an
            // empty name.
            if (statusCode==200) {
                this.presenter.setUsernameStatus((byte) 2);
                RegisterFragment p1 = presenter;
                p1.username = payload;
            } else {
                this.presenter.setUsernameStatus((byte) 1);
                this.presenter.username = "";
            }
            // Runs after either outcome, so the button always reflects the new username.
            this.presenter.updateCompleteButton();
        }
        return Unit.INSTANCE;
    }

    public UsernameCheckHandler(RegisterFragment presenter, String payload) {
        super(2);
        this.presenter = presenter;
        this.payload = payload;
    }
}
