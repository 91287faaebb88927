/*
 * Binds follower rows for a RecyclerView. Each row shows a circular avatar loaded from the server
 * by a hash of the user id, the username, an online dot, a premium icon, and a highlighted avatar
 * frame while the user has an unexpired, unseen story. Taps and long presses go out through
 * onItemAction as an action code plus the row position, and the caller decides what to do.
 */
package app.follower;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.Background.Models.ModelFollower;
import com.eltenia.android.R;

import app.config.AppUtils;
import app.state.AppState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.FollowerViewHolder> {

  public final Context context;
  /**
   * Action codes: 0 for a tap on a row with an unexpired, unseen story, 1 for any other tap, 2 for
   * a long press.
   */
  public final Function2<Byte, Integer, Unit> onItemAction;
  /**
   * Rows are read by index on every bind and click, so positions here must match the positions the
   * adapter reports.
   */
  public final List<ModelFollower> followers;

  @SuppressWarnings("unchecked")
  public FollowerAdapter(Context context, Function2<? super Byte, ? super Integer, Unit> onItemAction) {
    this.context = context;
    this.onItemAction = (Function2<Byte, Integer, Unit>) onItemAction;
    followers = new ArrayList<>();
  }

  @Override
  public int getItemCount() {
    return followers.size();
  }

  @Override
  public FollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.layout_follower_row, parent, false);
    return new FollowerViewHolder(itemLayoutView);
  }

  @Override
  public void onBindViewHolder(FollowerViewHolder viewHolder, int position) {

    AppUtils appUtils = AppUtils.INSTANCE;
    AppState appState = AppState.INSTANCE;

    int userId = followers.get(position).getModId();

    String username = followers.get(position).getModUsername();
    short userImage = followers.get(position).getModImage();

    boolean isOnline = followers.get(position).getModOnline();

    boolean isPremium = followers.get(position).getModIsPremium();

    // Story timestamps come in seconds
    long lastStoryTimestamp = followers.get(position).getModStoryDateTimeStamp();

    // The URL depends only on the MD5 of the id, so the same user always maps to the same address.
    String imageUrl = AppUtils.serverUrl + "AppImage/getImageFromProfil/" + appUtils.getMd5(String.valueOf(userId));

    // Keying the cache on the image number makes Glide reload the avatar when that number changes,
    // even though the URL stays the same.
    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imageUrl).signature(new ObjectKey(userImage));
    requestBuilder.circleCrop()
      .placeholder(R.drawable.default_user)
      .into(viewHolder.avatarView);

    viewHolder.usernameView.setText(username);

    // Holders are recycled, so every indicator is reset to its default before it is set for this
    // row, or a previous row's state would show through.
    viewHolder.onlineIndicator.setVisibility(View.GONE);
    if (isOnline) {
      viewHolder.onlineIndicator.setVisibility(View.VISIBLE);
    }

    viewHolder.premiumTextView.setVisibility(View.GONE);
    if (isPremium) {
      viewHolder.premiumTextView.setText(context.getString(R.string.premium_icon));
      viewHolder.premiumTextView.setVisibility(View.VISIBLE);
    }

    viewHolder.avatarView.setBackgroundResource(R.drawable.image_corner_disabled);
    // The frame is highlighted only when the story ends after AppState.currentTime and the user is
    // not yet marked seen. For example, a timestamp of 1000 against a current time of 900 with an
    // unseen story gives the enabled frame, while 900 against 1000 does not.
    if (lastStoryTimestamp > AppState.currentTime && !appState.isSeen(userId)) {
      viewHolder.avatarView.setBackgroundResource(R.drawable.image_corner_enabled);
    }
  }

  public final class FollowerViewHolder extends RecyclerView.ViewHolder {

    public final ImageView avatarView;
    public final TextView usernameView;
    public final RelativeLayout onlineIndicator;
    public final TextView premiumTextView;

    public FollowerViewHolder(View itemLayoutView) {
      super(itemLayoutView);
      avatarView = itemLayoutView.findViewById(R.id.followerRowImageView);
      usernameView = itemLayoutView.findViewById(R.id.followerRowUsernameView);
      onlineIndicator = itemLayoutView.findViewById(R.id.followerRowOnlineView);
      premiumTextView = itemLayoutView.findViewById(R.id.followerRowTypeIconView);

      itemLayoutView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Position is read at click time through getAdapterPosition, and the same story test as
          // in binding picks code 0 or 1.
          long lastStoryTimestamp = FollowerAdapter.this.followers.get(getAdapterPosition()).getModStoryDateTimeStamp();
          AppState appState = AppState.INSTANCE;

          if (lastStoryTimestamp > AppState.currentTime && !appState.isSeen(FollowerAdapter.this.followers.get(getAdapterPosition()).getModId())) {
            FollowerAdapter.this.onItemAction.invoke((byte) 0, getAdapterPosition());
          } else {
            FollowerAdapter.this.onItemAction.invoke((byte) 1, getAdapterPosition());
          }
        }
      });

      itemLayoutView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          // Returning true consumes the long press, so no ordinary click follows it.
          FollowerAdapter.this.onItemAction.invoke((byte) 2, getAdapterPosition());
          return true;
        }
      });
    }
  }

}
