/*
 * Shows the profile gallery as a three-column grid backed by the shared AppState.images list. The
 * constructor finds the RecyclerView in the Activity's window and attaches one
 * ImageGalleryAdapter, which also gets the callback. The two static methods change AppState.images
 * first, then tell that adapter which index changed, then call onUpdatePostCount.
 */
package com.eltenia.android.Foreground.Profile.ImageGallery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.ViewIds;
import app.config.AppUtils;
import app.profile.gallery.ImageGalleryAdapter;
import app.state.AppState;

/**
 * Binds the profile image grid to AppState.images. That list keeps an empty string as its last
 * entry unless it holds AppUtils.maxGalleryImages entries.
 */
public final class ImageGalleryMain {


    public ImageGalleryAdapter adapter;

    public final Context context;
    public final View rootView;
    public final ImageGalleryMainCallback callback;


    public interface ImageGalleryMainCallback {
        void onShowLargeImage(String image);
        void onRemoveImage(int position, String image);
        void onAddImage();
        void onLoader(boolean show);
        void onUpdatePostCount();
        void onErrorMessage();
    }


    public ImageGalleryMain(Context context, ImageGalleryMainCallback callback) {
        this.context = context;
        this.callback = callback;
        this.adapter = new ImageGalleryAdapter(context,callback);

        // The context must be an Activity, or this cast throws ClassCastException, and its layout
        // must already contain the gallery RecyclerView.
        Window w = ((Activity)this.context).getWindow();
        View view = w.getDecorView();
        rootView = view.getRootView();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.profileImageGalleryRecyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);
    }


    // When the list is full, the last slot is replaced instead of inserting before it.
    public static final void insertImage(ImageGalleryMain main, String image) {
        if(AppState.images.size() == AppUtils.maxGalleryImages) {
            AppState.images.set(AppState.images.size()-1, image);
            main.adapter.notifyItemChanged(AppState.images.size()-1);
        } else {
            // Inserting at size-1 keeps the empty slot last, so the new image ends up at size-2;
            // for example ["a",""] becomes ["a","b",""] and index 1 is notified.
            AppState.images.add(AppState.images.size()-1, image);
            main.adapter.notifyItemInserted(AppState.images.size()-2);
        }
        main.callback.onUpdatePostCount();
    }


    // A full list gets an empty slot back before an image is removed.
    public static final void removeImageAt(ImageGalleryMain main, int position) {
        // Only a full list whose last entry is a real image gets "" appended first; with a maximum
        // of 6, six images become seven entries, and the removal below leaves six with "" last.
        if(AppState.images.size() == AppUtils.maxGalleryImages && AppState.images.get(AppUtils.maxGalleryImages-1).length() > 0) {
            AppState.images.add("");
            main.adapter.notifyItemInserted(AppState.images.size()-1);
        }
        AppState.images.remove(position);
        main.adapter.notifyItemRemoved(position);
        main.callback.onUpdatePostCount();
    }

}
