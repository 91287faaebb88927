/*
 * Feeds a RecyclerView with the ModelStoryWall entries held in stories and draws each one as a
 * story tile or a search result row, depending on isSearchMode. getItemViewType turns that flag
 * into view type 0 or 1, and onCreateViewHolder inflates the matching layout and holder.
 * onBindViewHolder casts the holder by the same flag and fills it, loading images from the server
 * with Glide. Taps reach the owner through onItemClick as an action code plus the adapter
 * position, so the owner decides what each tap does. The list starts empty and is only read here.
 */
package app.story.execute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.eltenia.android.Background.Models.ModelStoryWall;
import com.eltenia.android.R;

import java.util.ArrayList;
import java.util.List;

import app.config.AppUtils;
import app.state.AppState;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class StoryWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Called with an action code (0, 1 or 2, set by the holders below) and the tapped row's
     * adapter position.
     */
    public final Function2<Byte, Integer, Unit> onItemClick;
    public final List<ModelStoryWall> stories;
    /**
     * Chooses the layout for every row at once. It is read both when views are created and when
     * they are bound, so both steps must see the same value for a given row.
     */
    public boolean isSearchMode;

    public StoryWallAdapter(Context context, Function2<? super Byte, ? super Integer, Unit> onItemClick) {
        this.context = context;
        this.onItemClick = (Function2<Byte, Integer, Unit>) onItemClick;
        stories = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // check if search mode is enabled
        if (isSearchMode) {
            // Every row gets the same type, so the mode applies to the whole list and never to a
            // single item.
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            throw null;
        }
        if (viewType == 0) {
            View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.layout_story_wall_row, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(itemLayoutView, "itemLayoutView");
            return new StoryRowHolder(itemLayoutView);
        } else {
            View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.layout_story_wall_search_row, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(itemLayoutView, "itemLayoutView");
            return new SearchRowHolder(itemLayoutView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
            throw null;
        }
        // All fields are read up front from the same entry; the position comes from RecyclerView
        // and must lie within stories.
        final int modId = stories.get(position).getModId();
        final String modUsername = stories.get(position).getModUsername();
        final short modImage = stories.get(position).getModImage();
        final String modInformation = stories.get(position).getModInformation();
        final boolean modOnline = stories.get(position).getModOnline();
        final byte modStoryType = stories.get(position).getModStoryType();
        final boolean modIsPremium = stories.get(position).getModIsPremium();
        final long modStoryDateTimeStamp = stories.get(position).getModStoryDateTimeStamp();
        if (!isSearchMode) {
            // This cast relies on the holder having been created while isSearchMode was false.
            // After the flag flips, every row must be rebound, or an old holder reaches the wrong
            // cast and throws ClassCastException.
            final StoryRowHolder storyRowHolder = (StoryRowHolder) viewHolder;
            // pick the image or gif endpoint by story type
            String type = (modStoryType == (byte) 0) ? "getImageFromStory" : "getGifFromStory";
            // set story image
            String picUrl = AppUtils.serverUrl + "AppImage/" + type + "/" + AppUtils.INSTANCE.getMd5(String.valueOf(modId));
            // Story type 0 loads from getImageFromStory and any other value loads from
            // getGifFromStory. The timestamp signature changes the Glide cache key, so a newer
            // story at the same URL is fetched again instead of served from cache. Both URLs end
            // in the MD5 of the user id as decimal text; for example, id 42 hashes the text "42".
            Glide.with(context).load(picUrl).signature(new ObjectKey(modStoryDateTimeStamp))
                    .placeholder(R.drawable.placeholder_story).into(storyRowHolder.storyImage);
            // set user image
            picUrl = AppUtils.serverUrl + "AppImage/getImageFromProfil/" + AppUtils.INSTANCE.getMd5(String.valueOf(modId));
            // The profile picture is keyed by modImage, so a changed value forces a reload of the
            // same URL; circleCrop draws it round.
            Glide.with(context).load(picUrl).signature(new ObjectKey(modImage)).circleCrop()
                    .placeholder(R.drawable.default_user).into(storyRowHolder.userImage);
            // set username
            storyRowHolder.usernameView.setText(modUsername);
            // set premium view
            storyRowHolder.premiumIcon.setVisibility(View.GONE);
            // Holders are recycled, so the icon is hidden first and shown again only when this
            // entry is premium. Without the reset, a previous row's icon would stay visible.
            if (modIsPremium) {
                storyRowHolder.premiumIcon.setVisibility(View.VISIBLE);
            }
            // set online view
            storyRowHolder.onlineStatus.setVisibility(View.GONE);
            // set online status
            if (modOnline) {
                storyRowHolder.onlineStatus.setVisibility(View.VISIBLE);
            }
        } else {
            // Search rows show the profile picture, the name and an information line. An empty
            // modInformation falls back to the app_info_text string; otherwise the text is passed
            // through urlEncodeOrDecode with false. The cast follows the same rule as in the story
            // branch.
            final SearchRowHolder searchRowHolder = (SearchRowHolder) viewHolder;
            // set picture image
            String picUrl = AppUtils.serverUrl + "AppImage/getImageFromProfil/" + AppUtils.INSTANCE.getMd5(String.valueOf(modId));
            Glide.with(context).load(picUrl).signature(new ObjectKey(modImage)).circleCrop()
                    .placeholder(R.drawable.default_user).into(searchRowHolder.image);
            // set user name
            searchRowHolder.usernameView.setText(modUsername);
            // set information view
            searchRowHolder.informationView.setText((modInformation.length() > 0) ? AppUtils.INSTANCE.urlEncodeOrDecode(modInformation, false) : context.getString(R.string.app_info_text));
            // set premium icon
            searchRowHolder.premiumIconView.setVisibility(View.GONE);
            if (modIsPremium) {
                searchRowHolder.premiumIconView.setVisibility(View.VISIBLE);
            }
            // set online icon
            searchRowHolder.onlineView.setVisibility(View.GONE);
            if (modOnline) {
                searchRowHolder.onlineView.setVisibility(View.VISIBLE);
            }
            // set corner view
            searchRowHolder.image.setBackgroundResource(R.drawable.image_corner_disabled);
            // The picture frame is highlighted only when the story timestamp is later than
            // AppState.currentTime and the user id is not marked as seen. With currentTime 1000,
            // an unseen story stamped 1500 gets the enabled corner; a story stamped 900, or one
            // already seen, keeps the disabled corner.
            if (modStoryDateTimeStamp > AppState.currentTime && !AppState.isSeen(modId)) {
                searchRowHolder.image.setBackgroundResource(R.drawable.image_corner_enabled);
            }
        }
    }

    /**
     * Holds a story tile's views, looked up once at creation; a tap anywhere on the tile reports
     * action 0.
     */
    public final class StoryRowHolder extends RecyclerView.ViewHolder {
        public final ImageView storyImage;
        public final ImageView userImage;
        public final TextView usernameView;
        public final TextView premiumIcon;
        public final RelativeLayout onlineStatus;

        public StoryRowHolder(View itemLayoutView) {
            super(itemLayoutView);
            View mView = itemLayoutView.findViewById(R.id.storyWallRowImageView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026id.storyWallRowImageView)");
            storyImage = (ImageView) mView;
            mView = itemLayoutView.findViewById(R.id.storyWallRowUserImageView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026toryWallRowUserImageView)");
            userImage = (ImageView) mView;
            mView = itemLayoutView.findViewById(R.id.storyWallRowUsernameView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026storyWallRowUsernameView)");
            usernameView = (TextView) mView;
            mView = itemLayoutView.findViewById(R.id.storyWallRowPremiumIconView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026ryWallRowPremiumIconView)");
            premiumIcon = (TextView) mView;
            mView = itemLayoutView.findViewById(R.id.storyWallRowOnlineStatusIconView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026lRowOnlineStatusIconView)");
            onlineStatus = (RelativeLayout) mView;
            itemLayoutView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or before layout; such a tap is ignored.
                    if (StoryRowHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The position is read again at tap time instead of being stored, so it
                    // follows inserts and removals made after binding.
                    onItemClick.invoke((byte) 0, StoryRowHolder.this.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Holds a search row and acts as the click listener for both the whole row and its picture
     * frame, telling the two apart by view id.
     */
    public final class SearchRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final FrameLayout imageBase;
        public final ImageView image;
        public final TextView premiumIconView;
        public final RelativeLayout onlineView;
        public final TextView usernameView;
        public final TextView informationView;

        @Override
        public final void onClick(View view) {
            // A tap on a row being removed or not yet laid out (position -1) is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Integer viewId = null;
            if (view != null) {
                viewId = view.getId();
            }
            byte b;
            // Action codes are 2 for a tap anywhere outside the picture frame, 0 for a frame tap
            // while the story timestamp is still ahead of AppState.currentTime, and 1 for a frame
            // tap when it is not. For example, with currentTime 1000, a frame tap on a row stamped
            // 1200 gives 0 and on one stamped 800 gives 1.
            if (viewId == null || viewId != R.id.storyWallSearchRowImageBaseView) {
                b = 2;
            } else if (stories.get(getAdapterPosition()).getModStoryDateTimeStamp() > AppState.currentTime) {
                b = 0;
            } else {
                b = 1; // story is not created or expired
            }
            onItemClick.invoke(b, getAdapterPosition());
        }

        public SearchRowHolder(View itemLayoutView) {
            super(itemLayoutView);
            // Find image base view
            View mView = itemLayoutView.findViewById(R.id.storyWallSearchRowImageBaseView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026llSearchRowImageBaseView)");
            imageBase = (FrameLayout) mView;
            // Find image view
            mView = itemLayoutView.findViewById(R.id.storyWallSearchRowImageView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026ryWallSearchRowImageView)");
            image = (ImageView) mView;
            // Find premium icon view
            mView = itemLayoutView.findViewById(R.id.storyWallSearchRowPremiumIconView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026SearchRowPremiumIconView)");
            premiumIconView = (TextView) mView;
            // Find online view
            mView = itemLayoutView.findViewById(R.id.storyWallSearchRowOnlineView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026yWallSearchRowOnlineView)");
            onlineView = (RelativeLayout) mView;
            // Find username view
            mView = itemLayoutView.findViewById(R.id.storyWallSearchRowUsernameView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026allSearchRowUsernameView)");
            usernameView = (TextView) mView;
            // Find info view
            mView = itemLayoutView.findViewById(R.id.storyWallSearchRowInformationView);
            Intrinsics.checkExpressionValueIsNotNull(mView, "itemLayoutView.findViewB\u2026SearchRowInformationView)");
            informationView = (TextView) mView;
            // Set click listener
            itemLayoutView.setOnClickListener(this);
            // The frame gets its own listener so its taps arrive with its own id rather than the
            // row's, which is how onClick picks code 0 or 1.
            imageBase.setOnClickListener(this);
        }
    }
}
