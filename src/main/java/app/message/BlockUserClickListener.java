/*
 * Handles a dialog confirmation that blocks a user. onClick shows the loader and posts the target
 * id and name fields to AppBlock/setBlock through ApiRequest. The nested result listener then
 * hides the loader and records a granted block in AppState.blockIds. While the owner fragment
 * still has a view, it also reports the outcome through the owner's AppCallback.
 */
package app.message;

import android.content.DialogInterface;

import com.eltenia.android.AppCallback;
import com.eltenia.android.R;

import java.util.TreeMap;

import app.network.api.ApiRequest;
import app.state.AppState;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BlockUserClickListener implements DialogInterface.OnClickListener {
    public final MessageFragment owner;
    /**
     * Sent as target_id and added to AppState.blockIds when the response code is 200.
     */
    public final int targetId;
    /**
     * When true, the name is withheld and rnd_name goes out as an empty string.
     */
    public final boolean isAnonymous;
    public final String name;

    public BlockUserClickListener(MessageFragment owner, int targetId, boolean isAnonymous, String name) {
        super();
        this.owner = owner;
        this.targetId = targetId;
        this.isAnonymous = isAnonymous;
        this.name = name;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int it) {
        // The loader is turned off in the response handler.
        this.owner.getAppCallback().onLoader(true);
        // A TreeMap keeps the post fields ordered by key.
        TreeMap dataPost = new TreeMap();
        dataPost.put("target_id", this.targetId);
        dataPost.put("rnd_name", this.isAnonymous ? "" : this.name);
        dataPost.put("is_visible", this.isAnonymous ? 1 : 0);

        // Handles the server response of the block request
        final class BlockResultListener extends Lambda implements Function2 {
            BlockResultListener() {
                super(2);
            }

            @Override
            public Object invoke(Object codeValue, Object bodyValue) {
                // Only code 200 counts as success; every other code is treated as refused.
                int code = ((Number)codeValue).intValue();
                String body = (String)bodyValue;
                // A null body throws NullPointerException through checkNotNullParameter before the
                // loader is switched off.
                if(body == null) {
                    Intrinsics.checkNotNullParameter(body, "<anonymous parameter 1>");
                    throw null;
                } else {
                    // The loader goes off and a granted block is recorded even once the
                    // fragment's view is gone; only the screen updates below need the view.
                    BlockUserClickListener.this.owner.getAppCallback().onLoader(false);
                    if(code == 200) AppState.blockIds.add(Integer.valueOf(BlockUserClickListener.this.targetId));
                    if(BlockUserClickListener.this.owner.getView() != null) {
                        // A refused block shows an error and changes nothing.
                        if(code != 200) {
                            BlockUserClickListener.this.owner.getAppCallback().onPopupMessage(false, BlockUserClickListener.this.owner.getString(R.string.later_error_text));
                            return Unit.INSTANCE;
                        }
                        // Only a granted block reaches here: the host is told which user was
                        // blocked, then a success popup is shown.
                        BlockUserClickListener.this.owner.getAppCallback().onBlockUser(BlockUserClickListener.this.targetId);
                        AppCallback callback = BlockUserClickListener.this.owner.getAppCallback();
                        String successText = BlockUserClickListener.this.owner.getString(R.string.block_success_text);
                        Intrinsics.checkExpressionValueIsNotNull(successText, "getString(R.string.block_success_text)");
                        callback.onPopupMessage(true, successText);
                    }

                    return Unit.INSTANCE;
                }
            }
        }

        ApiRequest request = new ApiRequest(dataPost, new BlockResultListener());
        // The endpoint path is passed as the single request argument.
        request.execute(new String[]{"AppBlock/setBlock"});
    }
}
