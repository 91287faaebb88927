/*
 * Shows the signed-in user's profile screen from values held in AppState, and turns its buttons
 * into navigation, sharing and image uploads. After the view is inflated, onActivityCreated takes
 * the host context as the AppCallback and builds the image gallery with a callback that passes
 * loaders, messages and fragment changes on to it. It then wires the click listeners and fills in
 * the texts, counts and picture. Both picture actions open the same camera screen under different
 * request codes, and onActivityResult uses that code to send the returned file to either the
 * profile-image upload or the gallery upload.
 */
package app.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.main.ViewIds
import app.profile.gallery.DeleteImageClickListener
import app.profile.gallery.ImageUploadCallback
import app.edit.EditProfileFragment
import app.imageviewer.ImageViewerFragment
import app.settings.SettingFragment
import app.config.AppUtils
import app.state.AppState
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.eltenia.android.Api.HttpMultiPartPostMain
import com.eltenia.android.AppCallback
import com.eltenia.android.Background.Enums.ActivityResultEnum
import com.eltenia.android.Background.Enums.AnimEnum
import com.eltenia.android.Background.Enums.CameraCropEnum
import com.eltenia.android.Background.Enums.CameraOutDirectoryEnum
import com.eltenia.android.Background.Enums.FragmentEnum
import com.eltenia.android.Background.Enums.PostFileTypeEnum
import com.eltenia.android.Background.Models.ModelFilePost
import com.eltenia.android.Foreground.CameraPack.CameraPackMain
import com.eltenia.android.Foreground.Profile.ImageGallery.ImageGalleryMain
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R
import java.io.File
import java.util.TreeMap

internal class ProfileFragment : Fragment(), View.OnClickListener {

    /**
     * Set from the host context in onActivityCreated; because it is lateinit, reading it before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: AppCallback
    private lateinit var galleryMain: ImageGalleryMain

    // Views looked up by id, kept until the view is destroyed
    private val viewCache = HashMap<Int, View>()

    /**
     * Returns null while the fragment has no view.
     */
    fun findCachedView(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    /**
     * Gives other code the AppCallback held by a fragment; it throws if that fragment has not yet
     * reached onActivityCreated.
     */
    companion object {
        @JvmStatic
        fun callbackOf(fragment: ProfileFragment): AppCallback = fragment.callback
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.layout_profile, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cached views of the destroyed hierarchy makes findCachedView look them up
        // again in the next view instead of returning views that are no longer on screen.
        viewCache.clear()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast requires the hosting activity to implement AppCallback; any other host fails
        // here with a ClassCastException.
        callback = context as AppCallback
        // The gallery owns no UI plumbing of its own: errors, loaders and fragment changes from it
        // are all sent on through callback, so callback must be assigned first.
        galleryMain = ImageGalleryMain(context!!, object : ImageGalleryMain.ImageGalleryMainCallback {
            override fun onErrorMessage() {
                callback.onPopupMessage(false, getString(R.string.later_error_text))
            }

            override fun onLoader(show: Boolean) {
                callback.onLoader(show)
            }

            override fun onAddImage() {
                // Builds the same camera intent as the profile picture button; only the request
                // code differs, and that code is what lets onActivityResult route the returned
                // image to the gallery upload.
                val intent = Intent(context!!, CameraPackMain::class.java)
                intent.putExtra("bitmap_compress", 90)
                intent.putExtra("video_mod", false)
                intent.putExtra("aspect_type", CameraCropEnum.CROP_ASPECT_SQUARE)
                intent.putExtra("directory_type", CameraOutDirectoryEnum.BASE_DIRECTORY)
                @Suppress("DEPRECATION")
                startActivityForResult(intent, ActivityResultEnum.GALLERY_IMAGE_CALLBACK.code)
                activity?.overridePendingTransition(
                    AnimEnum.ENTER_RIGHT.value,
                    AnimEnum.EXIT_LEFT.value
                )
            }

            override fun onUpdatePostCount() {
                showGalleryCount()
            }

            // Opens the viewer with the current user's own id, name and picture, using bottom
            // enter and exit animations.
            override fun onShowLargeImage(imageName: String) {
                callback.onShowFragment(
                    ImageViewerFragment(
                        AppState.userId,
                        AppState.username,
                        AppState.userImage,
                        -1,
                        -1,
                        imageName
                    ), true, false,
                    AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM, FragmentEnum.IMAGE_VIEWER_FRAGMENT
                )
            }

            override fun onRemoveImage(position: Int, imageName: String) {
                // Asks for confirmation first: only the positive button hands the image name and
                // position to DeleteImageClickListener, while the negative button has no listener,
                // so the dialog just closes.
                val builder = AlertDialog.Builder(galleryMain.context)
                builder.setCancelable(true)
                builder.setMessage(galleryMain.context.getString(R.string.wall_image_delete_confirm_text))
                builder.setPositiveButton(
                    galleryMain.context.getString(R.string.done_text),
                    DeleteImageClickListener(galleryMain, imageName, position)
                )
                builder.setNegativeButton(galleryMain.context.getString(R.string.cancel_text), null)
                builder.show()
            }
        })

        requireView().findViewById<NestedScrollView>(ViewIds.profileScrollView).requestFocus()
        requireView().findViewById<TextViewWithFont>(ViewIds.profileSettingButtonView).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(ViewIds.profileImageButtonView).setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.profileShareButtonView).setOnClickListener(this)
        requireView().findViewById<CardView>(ViewIds.profileEditButtonView).setOnClickListener(this)
        requireView().findViewById<TextViewWithFont>(ViewIds.profileUsernameTextView).text = AppState.username
        requireView().findViewById<TextViewWithFont>(ViewIds.profileRegDateTextView).text =
            getString(R.string.registered_text) + " " + AppState.registeredDate
        requireView().findViewById<TextViewWithFont>(ViewIds.profileLikeCountTextView).text =
            AppUtils.formatCount(AppState.likeCount)
        requireView().findViewById<TextViewWithFont>(ViewIds.profileFollowerCountTextView).text =
            AppUtils.formatCount(AppState.followerCount)

        // These read the inflated view and AppState, so they must run after the view exists;
        // loadProfileImage also needs an attached context.
        showGalleryCount()
        showProfileInfo()
        loadProfileImage()
    }

    fun loadProfileImage() {
        val url =
            AppUtils.serverUrl + "AppImage/getImageFromProfil/" + AppUtils.getMd5(AppState.userId.toString())
        Glide.with(context!!)
            .load(url)
            .signature(ObjectKey(AppState.userImage))
            .circleCrop()
            .placeholder(R.drawable.default_user)
            .into(requireView().findViewById<ImageView>(ViewIds.profileImageView))
    }

    private fun showProfileInfo() {
        val infoText = AppUtils.urlEncodeOrDecode(AppState.info, false)
        requireView().findViewById<TextViewWithFont>(ViewIds.profileInfoTextView).text = infoText
    }

    private fun showGalleryCount() {
        // The last entry is only counted when the gallery is full and that entry is not empty
        val size = if (AppState.images.size == AppUtils.maxGalleryImages)
            if (AppState.images[AppState.images.size - 1].isNotEmpty())
                AppState.images.size else AppState.images.size - 1
        else
            AppState.images.size - 1
        requireView().findViewById<TextViewWithFont>(ViewIds.profileImageGalleryCountTextView).text =
            size.toString()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored, and so is a result that lacks
        // the image_data path extra.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val imagePath = data.getStringExtra("image_data")
            if (imagePath != null) {
                val file = File(imagePath)
                if (requestCode == ActivityResultEnum.PROFIL_IMAGE_CALLBACK.code) {
                    // The whole picture is read into memory and becomes the multipart body.
                    val imageFile = file.readBytes()
                    // The cache-clearing work is wrapped in a lambda and handed to the upload
                    // callback rather than run here.
                    val clearCacheTask = { Thread(CacheClearTask(this)).run() }
                    callback.onLoader(true)
                    // The range 1 to 30000 fits within Short, whose maximum is 32767, so toShort
                    // keeps the value unchanged, e.g. 12345 stays 12345. The same number is sent
                    // as the signature field and given to UploadCallback.
                    val signature = (1..30000).random().toShort()
                    val uploadCallback = UploadCallback(this, signature, clearCacheTask)
                    val postModels = ArrayList<ModelFilePost>()
                    postModels.add(
                        ModelFilePost(
                            "image_file",
                            imageFile,
                            PostFileTypeEnum.FILE_JPG
                        )
                    )
                    val postValues = TreeMap<String, Any?>()
                    postValues["signature"] = signature
                    // Posts the JPG bytes under the part name image_file, together with the
                    // signature field, to the profile image endpoint.
                    HttpMultiPartPostMain(postModels, postValues, uploadCallback).execute("AppProfile/uploadProfileImage")
                } else if (requestCode == ActivityResultEnum.GALLERY_IMAGE_CALLBACK.code) {
                    val imageFile = file.readBytes()
                    val clearCacheTask = { Thread(CacheClearTask(this)).run() }
                    // Unlike the profile path, this upload sends no form fields and no signature,
                    // and its result goes to the gallery through ImageUploadCallback.
                    val uploadCallback = ImageUploadCallback(galleryMain, clearCacheTask)
                    // The gallery's callback passes the loader on to the AppCallback.
                    galleryMain.callback.onLoader(true)
                    val postModels = ArrayList<ModelFilePost>()
                    postModels.add(
                        ModelFilePost(
                            "image_file",
                            imageFile,
                            PostFileTypeEnum.FILE_JPG
                        )
                    )
                    val postValues = TreeMap<String, Any?>()
                    HttpMultiPartPostMain(postModels, postValues, uploadCallback).execute("AppProfile/uploadImageToGallery")
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.profileSettingButtonView -> callback.onShowFragment(
                SettingFragment(),
                true,
                true,
                AnimEnum.ENTER_BOTTOM,
                AnimEnum.EXIT_BOTTOM,
                FragmentEnum.SETTING_FRAGMENT
            )
            R.id.profileImageButtonView -> {
                val intent = Intent(context!!, CameraPackMain::class.java)
                intent.putExtra("bitmap_compress", 90)
                intent.putExtra("video_mod", false)
                intent.putExtra("aspect_type", CameraCropEnum.CROP_ASPECT_SQUARE)
                intent.putExtra("directory_type", CameraOutDirectoryEnum.BASE_DIRECTORY)
                @Suppress("DEPRECATION")
                startActivityForResult(intent, ActivityResultEnum.PROFIL_IMAGE_CALLBACK.code)
                activity?.overridePendingTransition(
                    AnimEnum.ENTER_RIGHT.value,
                    AnimEnum.EXIT_LEFT.value
                )
            }
            R.id.profileShareButtonView -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // The shared text is shareUrl followed directly by the username, so a user named
                // abc shares shareUrl plus abc with no separator.
                intent.putExtra(Intent.EXTRA_TEXT, AppUtils.shareUrl + AppState.username)
                // Wrapping the intent in a chooser lets the user pick the target app each time.
                startActivity(Intent.createChooser(intent, getString(R.string.share_header_text)))
            }
            R.id.profileEditButtonView -> {
                // Handed to EditProfileFragment as its result hook: it shows or hides the loader
                // through callback and redraws the info text from AppState only when showInfo is
                // true.
                val onEditResult = { loading: Boolean, showInfo: Boolean ->
                    callback.onLoader(loading)
                    if (showInfo)
                        showProfileInfo()
                }
                callback.onShowFragment(
                    EditProfileFragment(onEditResult),
                    true,
                    true,
                    AnimEnum.ENTER_BOTTOM,
                    AnimEnum.EXIT_BOTTOM,
                    FragmentEnum.EDIT_FRAGMENT
                )
            }
        }
    }
}
