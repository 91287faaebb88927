/*
 * Shows a grid of emojis, five per row, and passes the one the user taps to the callback given at
 * construction, then leaves the screen through the activity's back handling. onCreateView inflates
 * the layout, and onActivityCreated wires the list and the close button. Both look their views up
 * through getCachedView, whose map lives until onDestroyView empties it. The wiring needs the
 * view, so it has to run after onCreateView has returned a layout.
 */
package app.story.maker.emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.Libs.TextViewWithFont;
import com.eltenia.android.R;

import app.main.ViewIds;
import app.story.color.EmojiAdapter;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EmojiContentFragment extends Fragment {
    /**
     * Receives the chosen emoji text before the screen closes; it is called once per tap and never
     * for the close button.
     */
    public final Function1<String, Unit> onEmojiSelected;
    /**
     * Maps a view id to the view found in the current layout; it is created on the first lookup,
     * so it stays null until then.
     */
    public HashMap viewCache;

    public EmojiContentFragment(Function1<? super String, Unit> onEmojiSelected) {
        this.onEmojiSelected = (Function1<String, Unit>) onEmojiSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {

            // Passing false lets the fragment framework attach the view itself, so the container
            // only supplies layout parameters. A null inflater throws instead.
            return inflater.inflate(R.layout.layout_story_maker_emoji_content, container, false);
        } else {
            Intrinsics.checkNotNullParameter(inflater, "inflater");
            throw null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Emptying the map drops views of the old layout, so a view recreated later is looked up
        // afresh rather than served stale.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Finds a view of the fragment's layout by id and caches it until the view is destroyed
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            // Before onCreateView or after onDestroyView there is no root, so null is returned and
            // nothing is cached.
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            // A missing id is stored as null, which the next call treats as a miss and looks up
            // again.
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        // Adapts the adapter's one-argument callback. A null emoji throws; otherwise the emoji is
        // forwarded first and the screen is closed second, so the receiver gets it before the
        // fragment goes away. A missing activity throws.
        final class EmojiSelectListener extends Lambda<Unit> implements Function1<String, Unit> {
            EmojiSelectListener() {
                super(1);
            }

            public final Unit invoke(String it) {
                if (it != null) {
                    onEmojiSelected.invoke(it);
                    ComponentActivity activity = EmojiContentFragment.this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    activity.onBackPressed();
                    return Unit.INSTANCE;
                } else {
                    Intrinsics.checkNotNullParameter(it, "it");
                    throw null;
                }
            }
        }
        EmojiSelectListener emojiSelectListener = new EmojiSelectListener();

        EmojiAdapter emojiAdapter;
        GridLayoutManager gridLayoutManager;

        emojiAdapter = new EmojiAdapter(context, emojiSelectListener);
        // Five columns per row; the animator and the adapter are set on the same list view after
        // this layout manager.
        gridLayoutManager = new GridLayoutManager(getContext(), 5);

        RecyclerView talriVoEmojiContentRecyclerView = (RecyclerView) this.getCachedView(ViewIds.talriVoEmojiContentRecyclerView);
        Intrinsics.checkNotNullExpressionValue(talriVoEmojiContentRecyclerView, "talriVoEmojiContentRecyclerView");
        talriVoEmojiContentRecyclerView.setLayoutManager(gridLayoutManager);

        RecyclerView talriVoEmojiContentRecyclerView1 = (RecyclerView) this.getCachedView(ViewIds.talriVoEmojiContentRecyclerView);
        Intrinsics.checkNotNullExpressionValue(talriVoEmojiContentRecyclerView1, "talriVoEmojiContentRecyclerView");
        talriVoEmojiContentRecyclerView1.setItemAnimator(new DefaultItemAnimator());

        RecyclerView talriVoEmojiContentRecyclerView2 = (RecyclerView) this.getCachedView(ViewIds.talriVoEmojiContentRecyclerView);
        Intrinsics.checkNotNullExpressionValue(talriVoEmojiContentRecyclerView2, "talriVoEmojiContentRecyclerView");
        talriVoEmojiContentRecyclerView2.setAdapter(emojiAdapter);

        TextViewWithFont talriVoEmojiContentCloseButtonView = (TextViewWithFont) this.getCachedView(ViewIds.talriVoEmojiContentCloseButtonView);
        // The close button only goes back and never calls onEmojiSelected.
        talriVoEmojiContentCloseButtonView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                ComponentActivity activity = EmojiContentFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                activity.onBackPressed();
            }
        }));
    }
}
