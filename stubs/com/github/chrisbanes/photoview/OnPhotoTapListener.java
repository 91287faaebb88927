// Stand-in for PhotoView's tap listener, which no registry serves.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** Told of a tap on the shown photo; x and y are the tap's place in it, from 0 to 1. */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
