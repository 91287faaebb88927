/*
 * RecyclerView adapter for the profile image gallery, sized and filled from the shared
 * AppState.images list at bind time. Each row shows either a server image loaded through Glide or,
 * for an empty name, the add-image card. Taps and long presses go back to the gallery callback: a
 * tap shows a large image or asks to add one, and a long press plays a shrink-and-restore
 * animation before asking to remove the image.
 */
package app.profile.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltenia.android.Foreground.Profile.ImageGallery.ImageGalleryMain;
import com.eltenia.android.R;

import app.config.AppUtils;
import app.state.AppState;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import kotlin.jvm.internal.Intrinsics;

/**
 * One row per entry in AppState.images. An empty name is the slot that shows the add-image
 * card instead of a picture.
 */
public final class ImageGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows and as the Glide context, and it must be non-null whenever a named
     * image is bound.
     */
    public final Context context;
    public final ImageGalleryMain.ImageGalleryMainCallback callback;

    public int getItemCount() {
        return AppState.images.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder == null) {
            Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
            throw null;
        }
        String imgName = AppState.images.get(position);
        ImageGalleryAdapter.ImageViewHolder imageViewHolder = (ImageGalleryAdapter.ImageViewHolder)viewHolder;
        // Both views are hidden first because a recycled holder keeps the visibility from its last
        // row; exactly one of them is shown again below.
        imageViewHolder.addIconCard.setVisibility(View.GONE);
        imageViewHolder.imageView.setVisibility(View.GONE);
        if(imgName.length() > 0) {

            // The URL joins the server base, the gallery path, the MD5 of the user id written as
            // decimal text, and the name as the img parameter. For example, user 42 with name
            // a.jpg gives getImageFromGallery/ followed by the MD5 of "42", then ?img=a.jpg.
            String imageUrl = AppUtils.serverUrl + "AppImage/getImageFromGallery/" + AppUtils.INSTANCE.getMd5(String.valueOf(AppState.userId)) + "?img="+imgName;
            Context mContext = this.context;
            ImageView mImageView = imageViewHolder.imageView;
            if(mContext == null) {
                Intrinsics.checkParameterIsNotNull(mContext, "mContext");
                throw null;
            }
            if(mImageView == null) {
                Intrinsics.checkParameterIsNotNull(mImageView, "mImageView");
                throw null;
            }
            int userId=AppState.userId;


            if(imageUrl == null) {
                Intrinsics.checkParameterIsNotNull(imageUrl, "imageUrl");
                throw null;
            }

            // The user id's ObjectKey is mixed into Glide's cache key, so each user's cached
            // images are kept apart. R.drawable.image_error is shown if the load fails.
            Glide.with(mContext).load(imageUrl).signature(new ObjectKey(userId)).error(R.drawable.image_error).into(mImageView);
            imageViewHolder.imageView.setVisibility(View.VISIBLE);
        }
        else {
            imageViewHolder.addIconCard.setVisibility(View.VISIBLE);
        }

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(parent == null) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            throw null;
        }
        else {
            View itemLayoutView = LayoutInflater.from(this.context).inflate(R.layout.layout_profile_image_gallery_row, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(itemLayoutView, "itemLayoutView");
            return new ImageGalleryAdapter.ImageViewHolder(itemLayoutView);
        }
    }

    public ImageGalleryAdapter(Context context, ImageGalleryMain.ImageGalleryMainCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final ImageView imageView;
        public final CardView addIconCard;

        public void onClick(View view) {
            // A null view gets id -1, which matches neither branch, so that click is ignored.
            int viewId = view != null ? view.getId() : -1;
            if(viewId == R.id.imageGalleryMediaView) {
                ImageGalleryAdapter.this.callback.onShowLargeImage(AppState.images.get(getAdapterPosition()));
            }
            else if(viewId == R.id.imageGalleryAddIconView) {
                ImageGalleryAdapter.this.callback.onAddImage();
            }
        }

        // Scales the view to the given size; once back at its default scale, asks to remove the image
        public final void animateScale(final View view, final int position, float scale, final float defaultScale, final boolean finished) {
            // Each step lasts 100 ms. The first call, with finished false, animates to scale, and
            // its end action starts a second step back to defaultScale with finished true. That
            // second step's end action asks for removal. From a long press the scale goes 1.0 to
            // 0.9 to 1.0, and the request follows about 200 ms after the press.
            view.animate().scaleX(scale).scaleY(scale).setDuration(100L).withEndAction(new Runnable() {
                @Override
                public final void run() {
                    if(!finished) {
                        animateScale(view, position, defaultScale, defaultScale, true);
                    }
                    else {
                        // The position argument is the one captured when the press began, but the
                        // name is read at the holder's adapter position when the animation ends.
                        ImageGalleryAdapter.this.callback.onRemoveImage(position, AppState.images.get(getAdapterPosition()));
                    }

                }
            });
        }

        public boolean onLongClick(View view) {
            this.animateScale(this.imageView, this.getAdapterPosition(), 0.9F, 1.0F, false);
            return true;
        }

        public ImageViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            View viewId = itemLayoutView.findViewById(R.id.imageGalleryMediaView);
            Intrinsics.checkExpressionValueIsNotNull(viewId, "itemLayoutView.findViewB\u2026id.imageGalleryMediaView)");
            this.imageView = (ImageView)viewId;
            viewId = itemLayoutView.findViewById(R.id.imageGalleryAddIconView);
            Intrinsics.checkExpressionValueIsNotNull(viewId, "itemLayoutView.findViewB\u2026.imageGalleryAddIconView)");
            this.addIconCard = (CardView)viewId;
            // Only the image view takes long presses; the add card responds to taps only.
            this.imageView.setOnClickListener(this);
            this.imageView.setOnLongClickListener(this);
            this.addIconCard.setOnClickListener(this);
        }
    }
}
