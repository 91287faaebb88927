/*
 * Shows a fixed list of emoji in a RecyclerView and reports the one the user taps. The constructor
 * loads integer code points from a resource array once. Each bound row turns its code point into a
 * string for display. Each row's click listener turns the same code point into a string and hands
 * it to the onEmojiSelected callback. Display and click index the same emojis list, so the text
 * shown and the string passed on come from the same entry.
 */
package app.story.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.R;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EmojiAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final Function1<String, Unit> onEmojiSelected;
    /**
     * Unicode code points in resource order. Its size is the row count, and it is not changed
     * after construction.
     */
    public final List<Integer> emojis;

    public EmojiAdapter(Context context, Function1<? super String, Unit> onEmojiSelected) {
        this.context = context;
        this.onEmojiSelected = (Function1<String, Unit>) onEmojiSelected;
        int[] array = context.getResources().getIntArray(R.array.emoji_list);
        Intrinsics.checkNotNullExpressionValue(array, "mContext.resources.getIntArray(R.array.emoji_list)");
        emojis = ArraysKt.toList(array);
    }

    public int getItemCount() {
        return emojis.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EmojiViewHolder emojiViewHolder = (EmojiViewHolder) viewHolder;
        if (emojiViewHolder == null) {
            Intrinsics.checkNotNullParameter(emojiViewHolder, "viewHolder");
            throw null;
        }

        TextView textView = emojiViewHolder.emojiText;

        // Character.toChars handles supplementary code points, so a value above U+FFFF becomes a
        // two-char surrogate pair instead of being cut to one char.
        char[] emoji = Character.toChars(emojis.get(position));
        textView.setText(new String(emoji));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent != null) {
            // Inflating with attachToRoot false leaves attaching the row to RecyclerView.
            View itemLayoutView = LayoutInflater.from(context)
                .inflate(R.layout.layout_story_maker_emoji_row, parent, false);

            Intrinsics.checkNotNullExpressionValue(itemLayoutView, "itemLayoutView");
            return new EmojiViewHolder(itemLayoutView);
        } else {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }
    }

    /**
     * Inner rather than static, so the click listener can reach this adapter's list and callback
     * through outerAdapter.
     */
    public final class EmojiViewHolder extends RecyclerView.ViewHolder {

        public final TextView emojiText;

        public EmojiViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            View itemView = itemLayoutView.findViewById(R.id.talriVoEmojiContentRowTextView);
            Intrinsics.checkNotNullExpressionValue(itemView, "itemLayoutView.findViewB\u2026rEmojiContentRowTextView)");
            emojiText = (TextView) itemView;

            itemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    EmojiAdapter adapter = outerAdapter();

                    Function1<String, Unit> function = adapter.onEmojiSelected;
                    // getAdapterPosition gives the row's index at click time, not the index it was
                    // bound with.
                    char[] emoji = Character.toChars(adapter.emojis.get(getAdapterPosition()));

                    Intrinsics.checkNotNullExpressionValue(emoji, "Character.toChars(emojiList[adapterPosition])");
                    function.invoke(new String(emoji));
                }
            });
        }

        final EmojiAdapter outerAdapter() {
            return EmojiAdapter.this;
        }
    }
}
