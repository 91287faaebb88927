/*
 * Lists one user's gallery image names in a RecyclerView and loads each through Glide from a
 * server URL built from the user id and the name. Each row's image view passes a tap to
 * onImageClick with the name at that row's current adapter position. The list passed in is kept as
 * the same reference, so changes to it show only after the adapter is notified.
 */
package app.ui.userdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.eltenia.android.R;

import app.config.AppUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ImageGalleryAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final int userId;
    /**
     * Image file names, one per row; the row count is this list's size.
     */
    public final List<String> imageList;
    /**
     * Receives the tapped image's name.
     */
    public final Function1<String, Unit> onImageClick;

    public ImageGalleryAdapter(Context context, int userId, List<String> mList, Function1<? super String, Unit> onImageClick) {
        super();
        if (mList == null) {
            Intrinsics.checkNotNullParameter(mList, "mList");
            throw null;
        }
        this.context = context;
        this.userId = userId;
        this.imageList = mList;
        this.onImageClick = (Function1<String, Unit>) onImageClick;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageViewHolder imageViewHolder;
        String imageUrl;
        if (viewHolder != null) {
            imageViewHolder = (ImageViewHolder) viewHolder;
            String imagePath = this.imageList.get(position);
            AppUtils appUtils = AppUtils.INSTANCE;
            StringBuilder builder = new StringBuilder();
            // For user 42 and name a.jpg, the URL is serverUrl, then
            // AppImage/getImageFromGallery/, then getMd5 of the text "42", then ?img=a.jpg. The
            // name is appended as it stands.
            imageUrl = builder.append(AppUtils.serverUrl)
                    .append("AppImage/getImageFromGallery/")
                    .append(appUtils.getMd5(String.valueOf(this.userId)))
                    .append("?img=").append(imagePath).toString();

            Context context = this.context;
            ImageView imageView = imageViewHolder.imageView;
            // A null context or image view throws before any load starts.
            if (context == null) {
                Intrinsics.checkNotNullParameter(context, "mContext");
                throw null;
            }
            if (imageView == null) {
                Intrinsics.checkNotNullParameter(imageView, "mImageView");
                throw null;
            }
            int userId = this.userId;
            if (imageUrl == null) {
                Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
                throw null;
            }
            // The ObjectKey of the user id is mixed into Glide's cache key, and image_error is
            // shown when the load fails.
            Glide.with(context).load(imageUrl).signature(new ObjectKey(userId)).error(R.drawable.image_error).into(imageView);
        } else {
            Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
            throw null;
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view;
        if (viewGroup != null) {
            // Rows are inflated against the parent without being attached, because RecyclerView
            // attaches them itself.
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_user_detail_image_gallery_row, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(view, "itemLayoutView");
            return new ImageViewHolder(view);
        } else {
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            throw null;
        }
    }

    public int getItemCount() {
        return imageList.size();
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            View mediaView = view.findViewById(R.id.imageGalleryMediaView);
            Intrinsics.checkNotNullExpressionValue(mediaView, "itemLayoutView.findViewB\u2026id.imageGalleryMediaView)");
            this.imageView = (ImageView) mediaView;
            // The listener is set once per holder and reads the position at click time, so a
            // recycled holder reports the row it currently shows.
            this.imageView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    Function1<String, Unit> onClick = ImageGalleryAdapter.this.onImageClick;
                    String image = ImageGalleryAdapter.this.imageList.get(getAdapterPosition());
                    onClick.invoke(image);
                }
            });
        }
    }
}
