/*
 * Feeds a RecyclerView from the public blocks list, inflating one row layout per holder and
 * binding an avatar and a name for each position. When a row's visibility flag is set, Glide loads
 * the profile image from a server path built from the MD5 of the row's id. Otherwise the row shows
 * the default image and the row's random name. Callers fill and edit blocks themselves and must
 * send the matching notify calls. Each row's delete button reports its adapter position through
 * onItemClick.
 */
package app.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.Background.Models.ModelBlock;
import com.eltenia.android.R;

import app.config.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BlockListAdapter extends RecyclerView.Adapter {
  /**
   * Receives the adapter position of the row whose delete button was tapped. This can be
   * RecyclerView.NO_POSITION if the holder is not bound at click time.
   */
  public final Function1<Integer, Unit> onItemClick;
  public final Context context;

  public BlockListAdapter(Context context, Function1<? super Integer, Unit> onItemClick) {
    this.context = context;
    this.onItemClick = (Function1<Integer, Unit>) onItemClick;
    blocks = new ArrayList<>();
  }

  /**
   * Backing list, whose order is the display order. Every edit made from outside needs a matching
   * notify call on this adapter.
   */
  public final List<ModelBlock> blocks;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // attachToRoot is false because RecyclerView attaches the row to the parent itself.
    View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.layout_block_row, parent, false);

    return new BlockViewHolder(itemLayoutView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    BlockViewHolder viewHolder = (BlockViewHolder) holder;
    // The numeric id is hashed with AppUtils.getMd5 and the hash forms the last segment of the
    // profile image path.
    String idString = String.valueOf(blocks.get(position).getModId());
    String username = blocks.get(position).getModUsername();
    short userImage = blocks.get(position).getModImage();
    String userRandomName = blocks.get(position).getModRandomName();
    String path = "AppImage/getImageFromProfil/";
    byte isVisible = blocks.get(position).getModIsVisible();
    String idHash = AppUtils.INSTANCE.getMd5(idString);
    // Only a value of exactly 1 shows the username and the server image. Any other value,
    // including 0, falls back to the random name and the default drawable.
    if (isVisible == (byte) 1) {
      String imageUrl = new StringBuilder().append(AppUtils.serverUrl).append(path).append(idHash).toString();
      // modImage serves only as Glide's cache signature. A changed value makes Glide fetch the
      // same URL again instead of reusing the cached avatar.
      Glide.with(context).load(imageUrl).signature(new ObjectKey(userImage)).circleCrop()
          .placeholder(R.drawable.default_user).into(viewHolder.avatarView);
      viewHolder.usernameView.setText(username);
    } else {
      // Both branches set both views, so a recycled holder never shows the previous row's name or
      // static image.
      viewHolder.avatarView.setImageResource(R.drawable.default_user);
      viewHolder.usernameView.setText(userRandomName);
    }
  }

  @Override
  public int getItemCount() {
    return blocks.size();
  }

  /* Inner class to hold a reference to each item */
  public final class BlockViewHolder extends RecyclerView.ViewHolder {
    public final ImageView avatarView;
    public final TextView usernameView;
    public final TextView deleteButton;

    public BlockViewHolder(View itemLayoutView) {
      super(itemLayoutView);

      avatarView = itemLayoutView.findViewById(R.id.blockRowImageView);
      usernameView = itemLayoutView.findViewById(R.id.blockRowUsernameView);
      deleteButton = itemLayoutView.findViewById(R.id.blockRowDeleteButtonView);

      // The position is read at click time, not bind time, so it stays correct after rows above
      // are removed or inserted.
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          BlockListAdapter.this.onItemClick.invoke(BlockViewHolder.this.getAdapterPosition());
        }
      });
    }
  }
}
