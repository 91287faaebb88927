/*
 * Shows one user's profile: username, avatar, a three-column image grid, and buttons to follow or
 * unfollow, message, block, report and open the user's current story. The constructor values are
 * stored in the arguments bundle and read back in onCreate, so a fragment the framework recreates
 * keeps the same user. onActivityCreated wires the views, loads the avatar, sets the follow
 * buttons from AppState and then queues a UserDetailRequest whose callback is handed this
 * fragment. Actions that need the loaded detail check canInteract and userDetail, which start
 * false and null and are public fields.
 */
package app.ui.userdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds.userDetailBlockButtonView
import app.main.ViewIds.userDetailCloseButtonView
import app.main.ViewIds.userDetailFollowButtonView
import app.main.ViewIds.userDetailImageBaseView
import app.main.ViewIds.userDetailImageGalleryRecyclerView
import app.main.ViewIds.userDetailImageView
import app.main.ViewIds.userDetailLikeCountTextView
import app.main.ViewIds.userDetailMessageButtonView
import app.main.ViewIds.userDetailPullDonwBaseView
import app.main.ViewIds.userDetailPullbackView
import app.main.ViewIds.userDetailReportButtonView
import app.main.ViewIds.userDetailScrollView
import app.main.ViewIds.userDetailUnFollowButtonView
import app.main.ViewIds.userDetailUsernameTextView
import app.state.AppState
import app.config.AppUtils
import app.imageviewer.ImageViewerFragment
import app.messagedetail.MessageDetailFragment
import app.network.api.ApiRequest
import app.network.request.UserDetailCallback
import app.network.request.UserDetailRequest
import app.story.shower.StoryShowerFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.eltenia.android.AppCallback
import com.eltenia.android.Background.Enums.AnimEnum
import com.eltenia.android.Background.Enums.FragmentEnum
import com.eltenia.android.Background.Models.ModelStoryWall
import com.eltenia.android.Background.Models.ModelUserDetail
import com.eltenia.android.Libs.PullDownLayout
import com.eltenia.android.Libs.TextViewWithFont
import com.eltenia.android.R
import java.util.ArrayList
import java.util.HashMap
import java.util.TreeMap

/**
 * The fragment is its own click listener, so one onClick serves all seven buttons and tells them
 * apart by view id.
 */
class UserDetailFragment: Fragment, View.OnClickListener {

    /**
     * Set by the constructor, then replaced in onCreate by the value stored in arguments.
     */
    @JvmField var userId:Int
    var userName:String

    // Invoked on stop when the user is not followed
    val onStopCallback:(()->Unit)?
    lateinit var appCallback:AppCallback
    /**
     * Starts empty, and this same list object is passed to ImageGalleryAdapter in
     * onActivityCreated.
     */
    @JvmField var imageNames:MutableList<String> = ArrayList()
    lateinit var imageAdapter:ImageGalleryAdapter

    /**
     * Null until the detail has been loaded; onClick and updateLikeCountText dereference it with
     * !!.
     */
    @JvmField var userDetail:ModelUserDetail? = null
    /**
     * Gates opening the story and the follow, block and report buttons; the message and close
     * buttons ignore it.
     */
    @JvmField var canInteract = false
    /**
     * Changed in this file only through setFollowState; it picks the follow endpoint in onClick
     * and decides whether onStop runs the callback.
     */
    @JvmField var isFollowing = false

    // Caches views looked up by id until the view is destroyed
    var viewCache:HashMap<Int, View>? = null
    /**
     * Creates the map on first use, then on a miss looks the id up in the fragment's current view
     * and stores the result.
     */
    fun findCachedView(id:Int):View?{
        if(viewCache == null) viewCache = HashMap()
        val view = viewCache!![id]
        return if(view == null){
            // A missing view or id returns null without caching, so a later call looks it up
            // again.
            val newView = this.view?.findViewById<View>(id) ?: return null
            viewCache!![id] = newView
            newView
        }else view
    }

    /**
     * Passed on to the story, image and message fragments, and used as the avatar's Glide
     * signature; stored in arguments under the key "userType".
     */
    var userImage:Short

    constructor(userId: Int, userName: String, userImage: Short, onStopCallback:(()->Unit)?){
        this.userId = userId
        this.userName = userName
        this.userImage = userImage
        this.onStopCallback = onStopCallback
        // These three keys must match the ones onCreate reads back.
        arguments = Bundle().apply { putInt("userId", userId); putString("userName", userName); putShort("userType", userImage) }
    }

    // The no-argument constructor that every fragment is to have; onCreate takes the user from the
    // arguments. The callback of the opening screen is not kept.
    constructor() : this(0, "", 0, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString is forced with !!; both constructors put "userName" into the arguments.
        requireArguments().let { userId = it.getInt("userId"); userName = it.getString("userName")!!; userImage = it.getShort("userType") }
    }

    /**
     * Not attached here (attachToRoot false); the fragment manager adds the view to its container.
     */
    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_user_detail, container, false)
    }

    /**
     * Runs after onCreateView, so findCachedView can find views here. appCallback is set first
     * because the gallery click lambda and every button handler use it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws ClassCastException unless the hosting context implements AppCallback.
        appCallback = requireContext() as AppCallback

        (findCachedView(userDetailScrollView) as NestedScrollView).setOnScrollChangeListener((findCachedView(userDetailPullbackView) as PullDownLayout).ViewScrollCallback())
        (findCachedView(userDetailPullbackView) as PullDownLayout).setOnProgressListener{
            // While a pull is active the base view fades as progress rises, e.g. progress 0.25
            // gives alpha 0.75; otherwise its alpha is set to 0.
            status, progress ->
            if(status)
                (findCachedView(userDetailPullDonwBaseView) as RelativeLayout).alpha = 1 - progress
            else
                (findCachedView(userDetailPullDonwBaseView) as RelativeLayout).alpha = 0.0f
        }

        // Tapping a gallery image opens ImageViewerFragment for that image name, entering and
        // exiting from the bottom.
        imageAdapter = ImageGalleryAdapter(requireContext(), userId, imageNames, {
            imageName: String ->
            appCallback.onShowFragment(
                ImageViewerFragment(
                    userId, userName, userImage,
                    -1, -1, imageName
                ), true, false,
                AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM,
                FragmentEnum.IMAGE_VIEWER_FRAGMENT
            )
        })
        (findCachedView(userDetailImageGalleryRecyclerView) as RecyclerView).layoutManager = GridLayoutManager(requireContext(), 3)
        (findCachedView(userDetailImageGalleryRecyclerView) as RecyclerView).itemAnimator = DefaultItemAnimator()
        (findCachedView(userDetailImageGalleryRecyclerView) as RecyclerView).adapter = imageAdapter
        (findCachedView(userDetailImageGalleryRecyclerView) as RecyclerView).isFocusable = false
        (findCachedView(userDetailScrollView) as NestedScrollView).requestFocus()

        (findCachedView(userDetailCloseButtonView) as TextViewWithFont).setOnClickListener(this)
        (findCachedView(userDetailImageBaseView) as FrameLayout).setOnClickListener(this)
        (findCachedView(userDetailFollowButtonView) as CardView).setOnClickListener(this)
        (findCachedView(userDetailUnFollowButtonView) as CardView).setOnClickListener(this)
        (findCachedView(userDetailMessageButtonView) as CardView).setOnClickListener(this)
        (findCachedView(userDetailBlockButtonView) as CardView).setOnClickListener(this)
        (findCachedView(userDetailReportButtonView) as CardView).setOnClickListener(this)

        (findCachedView(userDetailUsernameTextView) as TextViewWithFont).text = userName
        // The path ends with the MD5 of the user id as a decimal string, e.g. id 42 hashes "42".
        val avatarUrl = AppUtils.serverUrl + "AppImage/getImageFromProfil/" + AppUtils.getMd5(userId.toString())
        // The userImage signature becomes part of Glide's cache key, so a different userImage loads
        // the avatar afresh instead of reusing a cached bitmap for the same URL.
        Glide.with(requireContext()).load(avatarUrl).signature(ObjectKey(userImage)).centerCrop()
            .placeholder(R.drawable.default_user).into(findCachedView(userDetailImageView) as ImageView)
        // The buttons first show the follow state held locally in AppState, before the detail
        // request is queued.
        setFollowState(AppState.isFollowing(userId))

        // enqueue sends the request asynchronously, so its response arrives on a later callback,
        // not before this method returns.
        val call = UserDetailRequest(userId, UserDetailLoadedCallback(this))
        call.call.enqueue(UserDetailCallback(call))
    }

    /**
     * Listeners are attached by ViewIds constants but matched here against R.id values, so a
     * branch fires only when both name the same id.
     */
    override fun onClick(view: View?) {
        when(view?.id){

            // Goes through the activity's back handling, so closing behaves like pressing back.
            R.id.userDetailCloseButtonView -> (requireActivity() as ComponentActivity).onBackPressed()
            // Every userDetail!! here relies on userDetail being set whenever canInteract is true.
            // Stories that have ended by the clock (currentTime, seconds) do not open.
            R.id.userDetailImageBaseView -> if(canInteract && userDetail!!.modStoryDateTimeStamp!! > AppState.currentTime)
                appCallback.onShowFragment(
                    StoryShowerFragment(true, false, initialStory = ModelStoryWall(
                        modId = userId, modUsername = userName, modImage = userImage,
                        modInformation = userDetail!!.modInfo!!, modOnline = userDetail!!.modOnline!!,
                        modStoryLikeCount = userDetail!!.modStoryLikeCount!!, modStoryFrom = userDetail!!.modStoryFrom!!,
                        modStoryType = userDetail!!.modStoryType!!, modIsPremium = userDetail!!.modIsPremium!!, modStoryDateTimeStamp = userDetail!!.modStoryDateTimeStamp!!
                    ), onLikeChanged = { like ->
                    if(like) { userDetail!!.modStoryLikeCount++; userDetail!!.modLikeCount++ }
                    else { userDetail!!.modStoryLikeCount--; userDetail!!.modLikeCount-- }
                    appCallback.setUpdateStoryListLikeCount(like, userId)
                    (findCachedView(userDetailLikeCountTextView) as TextViewWithFont).text = AppUtils.formatCount(userDetail!!.modLikeCount)
                    })
                    , true, false,
                    AnimEnum.ENTER_BOTTOM, AnimEnum.EXIT_BOTTOM,
                    FragmentEnum.STORY_SHOWER_FRAGMENT)
                .also { if(!AppState.isSeen(userId)) AppState.seenIds.add(userId) }

            // Both buttons run the same request, and isFollowing chooses the endpoint: "setDelete"
            // when following, "setFollow" otherwise.
            R.id.userDetailFollowButtonView,
            R.id.userDetailUnFollowButtonView -> if(canInteract){
                // The loader is turned on here and nothing in this method turns it off.
                appCallback.onLoader(true)
                val link = if(isFollowing) "setDelete" else "setFollow"
                // The request body carries only target_id; FollowResultCallback receives this
                // fragment to handle the result.
                ApiRequest(params = TreeMap<String, Any>().also { it["target_id"] = userId }, onResult = FollowResultCallback(this)).execute(*arrayOf("AppFollower/" + link))
            }

            // Opens even before the detail has loaded, because it needs only the id, name and
            // userImage.
            R.id.userDetailMessageButtonView -> appCallback.onShowFragment(
                MessageDetailFragment(userId, userName, userImage), true, true,
                AnimEnum.ENTER_RIGHT, AnimEnum.EXIT_RIGHT, FragmentEnum.MESSAGE_DETAIL_FRAGMENT)

            // Blocking runs only after confirmation; the cancel button has no listener and just
            // closes the dialog.
            R.id.userDetailBlockButtonView -> if(canInteract){
                val dialog = AlertDialog.Builder(requireContext())
                dialog.setCancelable(true)
                dialog.setMessage(getString(R.string.block_add_confirm_text))
                dialog.setPositiveButton(getString(R.string.done_text), BlockUserClickListener(this))
                dialog.setNegativeButton(getString(R.string.cancel_text), null)
                dialog.show()
            }

            // Reporting follows the same confirm-first pattern, with ReportClickListener on the
            // positive button.
            R.id.userDetailReportButtonView -> if(canInteract){
                val dialog = AlertDialog.Builder(requireContext())
                dialog.setCancelable(true)
                dialog.setMessage(getString(R.string.user_detail_report_confirm_text))
                dialog.setPositiveButton(getString(R.string.done_text), ReportClickListener(this))
                dialog.setNegativeButton(getString(R.string.cancel_text), null)
                dialog.show()
            }
        }
    }

    /**
     * Keeps isFollowing and the visibility of the two buttons in step, so exactly one of the pair
     * shows; change the follow state through here rather than setting the field alone.
     */
    fun setFollowState(status:Boolean){
        if(status){
            isFollowing = true
            (findCachedView(userDetailFollowButtonView) as CardView).visibility = View.GONE
            (findCachedView(userDetailUnFollowButtonView) as CardView).visibility = View.VISIBLE
        }else{
            isFollowing = false
            (findCachedView(userDetailUnFollowButtonView) as CardView).visibility = View.GONE
            (findCachedView(userDetailFollowButtonView) as CardView).visibility = View.VISIBLE
        }
    }

    /**
     * onStop also runs when the app goes to the background, not only when the screen closes. A
     * recreated fragment has a null callback, because the no-argument constructor passes null.
     */
    override fun onStop() {
        super.onStop()
        if(!isFollowing) onStopCallback?.invoke()
    }

    /**
     * The cached views belong to the destroyed hierarchy; the map is cleared but kept for the next
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    companion object {
        /**
         * Throws UninitializedPropertyAccessException if called before onActivityCreated has set
         * the lateinit appCallback.
         */
        @JvmStatic
        fun requireAppCallback(fragment: UserDetailFragment): AppCallback = fragment.appCallback

        // Shows the like count of the loaded detail
        @JvmStatic
        fun updateLikeCountText(fragment: UserDetailFragment) {
            (fragment.findCachedView(userDetailLikeCountTextView) as TextViewWithFont).text = AppUtils.formatCount(fragment.userDetail!!.modLikeCount)
        }
    }

}
