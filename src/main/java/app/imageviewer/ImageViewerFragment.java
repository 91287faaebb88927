/*
 * Shows one image full screen together with the poster's avatar and name. When mediaSource isn't
 * -1 it also shows a row naming where the media came from. The constructor stores its inputs both
 * in fields and in the argument bundle, and onCreate reloads the fields from that bundle.
 * onActivityCreated runs once the view from onCreateView exists; it builds the Glide image
 * addresses from those fields and wires the pull-down, photo-tap and close listeners. Every view
 * lookup goes through findViewCached, whose id-to-view map onDestroyView empties, and the tap
 * listener keeps the header state in isHeaderHidden.
 */
package app.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.eltenia.android.Libs.PullDownLayout;
import com.eltenia.android.Libs.TextViewWithFont;
import com.eltenia.android.R;

import app.main.ViewIds;
import app.config.AppUtils;
import app.state.AppState;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Full-screen viewer for one image, showing the poster's avatar and name. A pull-down gesture and
 * a tap on the photo control the surrounding chrome. All inputs come through the constructor and
 * stay fixed for the fragment's life; they are kept in the arguments, which onCreate reads.
 */
public final class ImageViewerFragment extends Fragment {
    /**
     * The six input fields mirror the bundle keys of the same names; onCreate overwrites them from
     * the bundle, so code running after onCreate sees the bundle's values.
     */
    public int userId;
    /**
     * -1 means the poster has no profile picture, and the default avatar is shown without any
     * request; any other value serves as the Glide cache signature, so a changed value fetches the
     * same address again instead of reusing the cached avatar.
     */
    public short userImage;
    public String username;
    /**
     * Read only when mediaSource isn't -1, where it selects which address form the first switch in
     * onActivityCreated builds.
     */
    public byte imageType;
    public String imageName;
    /**
     * -1 selects the gallery address and never makes the media-origin row visible; 0 and 1 give
     * the camera icon with the front or back camera text, and any other value gives the gallery
     * icon and text.
     */
    public byte mediaSource;

    /**
     * Starts false with the header shown; each photo tap flips it together with the header
     * visibility and the window's fullscreen flag.
     */
    public boolean isHeaderHidden = false;
    /**
     * Raw map from autoboxed Integer ids to views, created lazily by findViewCached and emptied in
     * onDestroyView.
     */
    public HashMap viewCache;
    
    public ImageViewerFragment(int userId, final String modUsername, short userImage, byte imageType, byte mediaSource, final String modImageName) {
        super();
        // A null string is refused at once: checkNotNullParameter throws a NullPointerException
        // naming the parameter, so the throw null after it is never reached.
        if(modUsername == null) {
            Intrinsics.checkNotNullParameter(modUsername, "modUsername");
            throw null;
        }
        if(modImageName == null) {
            Intrinsics.checkNotNullParameter(modImageName, "modImageName");
            throw null;
        }
        this.userId = userId;
        this.username = modUsername;
        this.userImage = userImage;
        this.imageType = imageType;
        this.mediaSource = mediaSource;
        this.imageName = modImageName;
        // The same values also go into the arguments, because onCreate takes the inputs from the
        // bundle rather than from these fields.
        Bundle arguments = new Bundle();
        arguments.putInt("userId", userId);
        arguments.putString("username", modUsername);
        arguments.putShort("userImage", userImage);
        arguments.putByte("imageType", imageType);
        arguments.putByte("mediaSource", mediaSource);
        arguments.putString("imageName", modImageName);
        setArguments(arguments);
    }

    /**
     * The no-argument constructor that every fragment is to have; onCreate takes the inputs from
     * the arguments.
     */
    public ImageViewerFragment() {
        // The (short) -1 and (byte) -1 are the same no-avatar and gallery values tested in
        // onActivityCreated, and the empty strings pass the constructor's null checks.
        this(0, "", (short) -1, (byte) 0, (byte) -1, "");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requireArguments throws IllegalStateException when no bundle was set, so this relies on
        // a constructor having called setArguments.
        Bundle arguments = requireArguments();
        this.userId = arguments.getInt("userId");
        this.username = arguments.getString("username");
        this.userImage = arguments.getShort("userImage");
        this.imageType = arguments.getByte("imageType");
        this.mediaSource = arguments.getByte("mediaSource");
        // Bundle.getString returns null for a missing key; the constructor puts both strings in.
        this.imageName = arguments.getString("imageName");
    }
    
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Fades the background while the image is pulled down
        final class PullDownProgressListener extends Lambda implements Function2 {
            /**
             * super(2) gives the Lambda its arity: the listener takes two arguments, the pulling
             * flag and the progress.
             */
            PullDownProgressListener() {
                super(2);
            }

            @Override
            public Object invoke(Object pullingValue, Object progressValue) {
                // The PullDownLayout passes boxed values; the progress is read as a float whatever
                // Number type arrives.
                Boolean pulling = (Boolean)pullingValue;
                float progressOffset = ((Number)progressValue).floatValue();
                if(pulling) {
                    RelativeLayout pullingBaseView = (RelativeLayout) ImageViewerFragment.this.findViewCached(ViewIds.imageViewerPullDonwBaseView);
                    Intrinsics.checkExpressionValueIsNotNull(pullingBaseView, "imageViewerPullDonwBaseView");
                    // Opacity falls as the pull grows: a progress of 0.25 gives alpha 0.75, and a
                    // progress of 1 makes the background fully transparent.
                    pullingBaseView.setAlpha(1 - progressOffset);
                } else {
                    RelativeLayout releasedBaseView = (RelativeLayout) ImageViewerFragment.this.findViewCached(ViewIds.imageViewerPullDonwBaseView);
                    Intrinsics.checkExpressionValueIsNotNull(releasedBaseView, "imageViewerPullDonwBaseView");
                    // When the layout reports that pulling has stopped, the background drops to
                    // alpha 0 at once, whatever the last progress was.
                    releasedBaseView.setAlpha(0.0F);
                }

                // Function2 must return a value; Unit carries no result.
                return Unit.INSTANCE;
            }
        }

        ((PullDownLayout) findViewCached(ViewIds.imageViewerPullDonwView)).setOnProgressListener(new PullDownProgressListener());

        if(this.userImage != (short) -1) {
            AppUtils appUtils = AppUtils.INSTANCE;
            // The avatar address ends in the getMd5 result of the user id as text, so each user
            // has one avatar address, and userImage as signature decides whether Glide reuses its
            // cached copy.
            String imageUrl = AppUtils.serverUrl + "AppImage/getImageFromProfil/" + appUtils.getMd5(String.valueOf(this.userId));
            Context context = this.getContext();
            // getContext is null only while the fragment isn't attached; Intrinsics.throwNpe then
            // throws a NullPointerException.
            if(context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
            ImageView imageView = (ImageView)this.findViewCached(ViewIds.imageViewerUserImageView);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "imageViewerUserImageView");
            RequestBuilder<Drawable> profileRequest = Glide.with(context).load(imageUrl).signature(new ObjectKey(this.userImage));
            // circleCrop rounds the avatar, and default_user is shown while the download is in
            // progress.
            profileRequest.circleCrop().placeholder(R.drawable.default_user).into(imageView);
        } else {
            ImageView userImageView = (ImageView)this.findViewCached(ViewIds.imageViewerUserImageView);
            // Without a profile picture the default avatar is set as the view's background, not as
            // its image drawable.
            userImageView.setBackgroundResource(R.drawable.default_user);
        }

        TextViewWithFont usernameView = (TextViewWithFont)this.findViewCached(ViewIds.imageViewerUsernameTextView);
        Intrinsics.checkExpressionValueIsNotNull(usernameView, "imageViewerUsernameTextView");
        usernameView.setText(this.username);
        String imageUrl;
        Context context;
        PhotoView imageView;
        // For the gallery the address carries the poster's getMd5 value and the image name as the
        // img query value, and the userId is the cache signature.
        if(this.mediaSource == (byte) -1) {
            AppUtils appUtils = AppUtils.INSTANCE;
            imageUrl = AppUtils.serverUrl + "AppImage/getImageFromGallery/" + appUtils.getMd5(String.valueOf(this.userId)) + "?img=" + this.imageName;
            context = this.getContext();
            if(context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
            imageView = (PhotoView)this.findViewCached(ViewIds.imageViewerImageView);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "imageViewerImageView");
            Glide.with(context).load(imageUrl).signature(new ObjectKey(this.userId)).placeholder(R.drawable.image_error).into(imageView);
        } else {
            String imageUrl2;

            // imageType picks where the image comes from: 0 uses imageName itself as the URL, 1
            // the signed-in user's sent images, 2 uses message detail keyed by this userId. Any other
            // value loads nothing and leaves the photo empty.
            switch(this.imageType) {
                case 0:
                    Context localContext = this.getContext();
                    if(localContext == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    Intrinsics.checkExpressionValueIsNotNull(localContext, "context!!");
                    PhotoView localImageView = (PhotoView)this.findViewCached(ViewIds.imageViewerImageView);
                    Intrinsics.checkExpressionValueIsNotNull(localImageView, "imageViewerImageView");
                    // Type 0 passes imageName through urlEncodeOrDecode and loads the result
                    // directly as the address, with no server prefix.
                    imageUrl2 = AppUtils.INSTANCE.urlEncodeOrDecode(this.imageName, false);

                    // Message images use the constant signature 0, so Glide's cache for them is
                    // keyed by the address alone.
                    Glide.with(localContext).load(imageUrl2).signature(new ObjectKey(0)).placeholder(R.drawable.image_error).into(localImageView);
                    break;
                case 1:
                    AppUtils appUtils = AppUtils.INSTANCE;
                    String serverUrl = AppUtils.serverUrl;
                    AppState appState = AppState.INSTANCE;
                    // The user's own sent image: it is kept under the sender, the signed-in user.
                    imageUrl2 = serverUrl + "AppImage/getImageFromMessageDetail/" + appUtils.getMd5(String.valueOf(AppState.userId)) + "?img=" + this.imageName;
                    context = this.getContext();
                    if(context == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
                    imageView = (PhotoView)this.findViewCached(ViewIds.imageViewerImageView);
                    Intrinsics.checkExpressionValueIsNotNull(imageView, "imageViewerImageView");
                    Glide.with(context).load(imageUrl2).signature(new ObjectKey(0)).placeholder(R.drawable.image_error).into(imageView);
                    break;
                case 2:
                    AppUtils appUtils2 = AppUtils.INSTANCE;
                    // The folder key here comes from this fragment's userId, where type 1 uses
                    // AppState.userId.
                    imageUrl2 = AppUtils.serverUrl + "AppImage/getImageFromMessageDetail/" + appUtils2.getMd5(String.valueOf(this.userId)) + "?img=" + this.imageName;
                    Context context2 = this.getContext();
                    if(context2 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    Intrinsics.checkExpressionValueIsNotNull(context2, "context!!");
                    PhotoView photoView = (PhotoView)this.findViewCached(ViewIds.imageViewerImageView);
                    Intrinsics.checkExpressionValueIsNotNull(photoView, "imageViewerImageView");
                    Glide.with(context2).load(imageUrl2).signature(new ObjectKey(0)).placeholder(R.drawable.image_error).into(photoView);
            }

            ImageView mediaIconView;
            TextView mediaTextView;
            // Values 0 and 1 get the cam_icon with the front or back camera text. Any other value
            // gets gallery_icon and the gallery text, including values no case names.
            switch(this.mediaSource) {
                case 0:
                    mediaIconView = (ImageView)this.findViewCached(ViewIds.imageViewermediaFromIconView);
                    context = this.getContext();
                    if(context == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    mediaIconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cam_icon));
                    mediaTextView = (TextView)this.findViewCached(ViewIds.imageViewermediaFromTextView);
                    Intrinsics.checkExpressionValueIsNotNull(mediaTextView, "imageViewermediaFromTextView");
                    mediaTextView.setText(this.getString(R.string.story_shower_story_from_front_camera_text));
                    break;
                case 1:
                    mediaIconView = (ImageView)this.findViewCached(ViewIds.imageViewermediaFromIconView);
                    context = this.getContext();
                    if(context == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    mediaIconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cam_icon));
                    mediaTextView = (TextView)this.findViewCached(ViewIds.imageViewermediaFromTextView);
                    Intrinsics.checkExpressionValueIsNotNull(mediaTextView, "imageViewermediaFromTextView");
                    mediaTextView.setText(this.getString(R.string.story_shower_story_from_back_camera_text));
                    break;
                default:
                    mediaIconView = (ImageView)this.findViewCached(ViewIds.imageViewermediaFromIconView);
                    context = this.getContext();
                    if(context == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    mediaIconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gallery_icon));
                    mediaTextView = (TextView)this.findViewCached(ViewIds.imageViewermediaFromTextView);
                    Intrinsics.checkExpressionValueIsNotNull(mediaTextView, "imageViewermediaFromTextView");
                    mediaTextView.setText(this.getString(R.string.story_shower_story_from_gallery_text));
            }

            LinearLayout mediaBaseView = (LinearLayout)this.findViewCached(ViewIds.imageViewermediaFromBaseView);
            Intrinsics.checkExpressionValueIsNotNull(mediaBaseView, "imageViewermediaFromBaseView");
            // The origin row is made visible only on this branch; the gallery branch above leaves
            // its visibility untouched.
            mediaBaseView.setVisibility(View.VISIBLE);
        }

        PhotoView photoImageView = (PhotoView)this.findViewCached(ViewIds.imageViewerImageView);
        photoImageView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public final void onPhotoTap(ImageView view, float x, float y) {
                Activity activity;
                // Each tap toggles. A hidden header comes back and the window leaves fullscreen,
                // while a shown header goes and the window enters fullscreen. Because
                // isHeaderHidden starts false, the first tap hides the header.
                if(ImageViewerFragment.this.isHeaderHidden) {
                    ImageViewerFragment.this.isHeaderHidden = false;
                    LinearLayout shownHeaderView = (LinearLayout)ImageViewerFragment.this.findViewCached(ViewIds.imageViewerHeaderView);
                    Intrinsics.checkExpressionValueIsNotNull(shownHeaderView, "imageViewerHeaderView");
                    shownHeaderView.setVisibility(View.VISIBLE);
                    activity = ImageViewerFragment.this.getActivity();
                    if(activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    // A null activity, which happens when the fragment is detached, throws before
                    // the window flag is touched.
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    ImageViewerFragment.this.isHeaderHidden = true;
                    LinearLayout hiddenHeaderView = (LinearLayout)ImageViewerFragment.this.findViewCached(ViewIds.imageViewerHeaderView);
                    Intrinsics.checkExpressionValueIsNotNull(hiddenHeaderView, "imageViewerHeaderView");
                    hiddenHeaderView.setVisibility(View.GONE);
                    activity = ImageViewerFragment.this.getActivity();
                    if(activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

            }
        });
        TextViewWithFont closeButtonView = (TextViewWithFont)this.findViewCached(ViewIds.imageViewerCloseButtonView);
        closeButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // getActivity returns a FragmentActivity, which is a ComponentActivity, so no cast
                // is needed.
                ComponentActivity activity = ImageViewerFragment.this.getActivity();
                if(activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                // Closing goes through the activity's back handling, so whatever the activity and
                // its back stack do on back decides the result.
                activity.onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A null inflater throws NullPointerException through checkNotNullParameter.
        if(inflater == null) {
            Intrinsics.checkNotNullParameter(inflater, "inflater");
            throw null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_image_viewer, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap viewCache = this.viewCache;
        if(viewCache != null) {
            // The cached views belong to the hierarchy being destroyed; clearing them makes
            // findViewCached look them up again in any view created later.
            viewCache.clear();
        }
    }

    /**
     * Returns the view with this id from the fragment's current root and remembers each lookup, so
     * later calls skip findViewById. While the fragment has no view it returns null and caches
     * nothing. An id missing from the layout is stored as null, which the next call treats as a
     * miss and looks up again.
     */
    public View findViewCached(int id) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }

        // get with an int autoboxes to Integer, matching the keys put below.
        View view = (View)viewCache.get(id);
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }
}
