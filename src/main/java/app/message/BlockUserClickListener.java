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

/**
 * Runs when the block dialog is confirmed. It posts the block, then records it locally and tells
 * the host.
 */
public final class BlockUserClickListener implements DialogInterface.OnClickListener {
    public final MessageFragment owner;
    public final int targetId;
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
        // The loader is turned off only in the response handler, and only while the fragment still
        // has a view.
        this.owner.getAppCallback().onLoader(true);
        TreeMap dataPost = new TreeMap();
        dataPost.put("target_id", this.targetId);
        // An anonymous target sends an empty rnd_name and is_visible 1; otherwise it sends the
        // name and 0.
        dataPost.put("rnd_name", this.isAnonymous ? "" : this.name);
        dataPost.put("is_visible", this.isAnonymous ? 1 : 0);

        // Handles the server response of the block request
        final class BlockResultListener extends Lambda implements Function2 {
            BlockResultListener() {
                super(2);
            }

            @Override
            public Object invoke(Object codeValue, Object bodyValue) {
                int code = ((Number)codeValue).intValue();
                String body = (String)bodyValue;
                if(body == null) {
                    Intrinsics.checkNotNullParameter(body, "<anonymous parameter 1>");
                    throw null;
                } else {
                    // Skipped once the fragment's view is gone, so nothing touches a destroyed
                    // screen. Every non-null body is handled the same way; the code value is not
                    // read.
                    if(BlockUserClickListener.this.owner.getView() != null) {
                        BlockUserClickListener.this.owner.getAppCallback().onLoader(false);
                        AppState appState = AppState.INSTANCE;
                        // The id is recorded in AppState before onBlockUser runs.
                        AppState.blockIds.add(Integer.valueOf(BlockUserClickListener.this.targetId));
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
        request.execute(new String[]{"AppBlock/setBlock"});
    }
}
